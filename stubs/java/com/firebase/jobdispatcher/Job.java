/*
 * Stand-in for firebase-jobdispatcher's Job (the library is not served): a job service to run
 * with a tag, trigger, constraints and retry strategy.
 */
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder's default trigger is a window of 0 to 30 seconds, where the library's default is to
 * run now. Lifetime, replace-current and retry strategy are kept but have no getters here, unlike
 * the library's Job.
 */
public final class Job {
    private final String service;
    private final String tag;
    private final boolean recurring;
    private final int lifetime;
    private final Trigger.ExecutionWindow trigger;
    private final boolean replaceCurrent;
    private final RetryStrategy retryStrategy;
    private final List<Integer> constraints;

    private Job(Builder b) {
        this.service = b.service;
        this.tag = b.tag;
        this.recurring = b.recurring;
        this.lifetime = b.lifetime;
        this.trigger = b.trigger;
        this.replaceCurrent = b.replaceCurrent;
        this.retryStrategy = b.retryStrategy;
        this.constraints = b.constraints;
    }

    public String getService() { return service; }

    public String getTag() { return tag; }

    public boolean isRecurring() { return recurring; }

    public Trigger.ExecutionWindow getTrigger() { return trigger; }

    public List<Integer> getConstraints() { return constraints; }

    public static final class Builder {
        private final ValidationEnforcer validator;
        private String service;
        private String tag;
        private boolean recurring;
        private int lifetime;
        private Trigger.ExecutionWindow trigger = Trigger.executionWindow(0, 30);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private final List<Integer> constraints = new ArrayList<>();

        public Builder(ValidationEnforcer validator) {
            this.validator = validator;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service == null ? null : service.getName();
            return this;
        }

        public Builder setTag(String tag) { this.tag = tag; return this; }

        public Builder setRecurring(boolean recurring) { this.recurring = recurring; return this; }

        public Builder setLifetime(int lifetime) { this.lifetime = lifetime; return this; }

        public Builder setTrigger(Trigger.ExecutionWindow trigger) { this.trigger = trigger; return this; }

        public Builder setReplaceCurrent(boolean replaceCurrent) { this.replaceCurrent = replaceCurrent; return this; }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) { this.retryStrategy = retryStrategy; return this; }

        public Builder setConstraints(int... constraints) {
            this.constraints.clear();
            for (int c : constraints) this.constraints.add(c);
            return this;
        }

        public Job build() {
            Job job = new Job(this);
            validator.ensureValid(job);
            return job;
        }
    }
}
