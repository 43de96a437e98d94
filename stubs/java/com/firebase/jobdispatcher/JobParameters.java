/*
 * Stand-in for firebase-jobdispatcher's JobParameters (the library is not served): the tag of the
 * job being run.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String tag;

    public JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
