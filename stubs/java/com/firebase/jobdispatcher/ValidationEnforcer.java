/*
 * Stand-in for firebase-jobdispatcher's ValidationEnforcer (the library is not served): refuses a
 * job its validator finds errors in.
 */
package com.firebase.jobdispatcher;

import java.util.List;

public class ValidationEnforcer {
    private final JobValidator validator;

    public ValidationEnforcer(JobValidator validator) {
        this.validator = validator;
    }

    public void ensureValid(Job job) {
        List<String> errors = validator.validate(job);
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException("Invalid job: " + errors);
        }
    }
}
