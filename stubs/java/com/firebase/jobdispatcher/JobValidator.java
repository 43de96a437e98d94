/*
 * Stand-in for firebase-jobdispatcher's JobValidator (the library is not served): lists what is
 * wrong with a job, empty when nothing is.
 */
package com.firebase.jobdispatcher;

import java.util.List;

public interface JobValidator {
    List<String> validate(Job job);
}
