/*
 * Stand-in for firebase-jobdispatcher's Trigger (the library is not served): when a job may run,
 * as a window in seconds from now.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    public static final class ExecutionWindow {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindow(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }

    private Trigger() { }

    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Invalid execution window");
        }
        return new ExecutionWindow(windowStart, windowEnd);
    }
}
