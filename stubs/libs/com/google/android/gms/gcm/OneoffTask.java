/*
 * Stand-in for com.google.android.gms.gcm.OneoffTask (play-services-gcm, not served here): a task
 * that runs once, at the start of its execution window (seconds from now).
 */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private final long windowStartDelaySeconds;

    private OneoffTask(Builder builder) {
        super(builder);
        this.windowStartDelaySeconds = builder.windowStart;
    }

    @Override
    long getDelaySeconds() {
        // The task fires at the window's start and windowEnd is never used, whereas GCM may run a
        // one-off task at any time inside its window.
        return windowStartDelaySeconds;
    }

    @Override
    long getPeriodSeconds() {
        return 0;
    }

    public static class Builder extends Task.Builder {
        long windowStart;
        long windowEnd;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            this.windowStart = windowStartDelaySeconds;
            this.windowEnd = windowEndDelaySeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        /** Accepted and not applied (see Task). */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /** Accepted and not applied (see Task). */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        @Override
        public OneoffTask build() {
            if (windowEnd < windowStart) {
                throw new IllegalArgumentException("The execution window ends before it starts");
            }
            return new OneoffTask(this);
        }
    }
}
