/*
 * Stand-in for firebase-jobdispatcher's Constraint values (the library is not served).
 */
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() { }
}
