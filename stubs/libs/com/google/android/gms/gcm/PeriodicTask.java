/*
 * Stand-in for com.google.android.gms.gcm.PeriodicTask (play-services-gcm, not served here): a
 * task that runs once every period (seconds) until it is cancelled.
 */
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private final long periodSeconds;

    private PeriodicTask(Builder builder) {
        super(builder);
        this.periodSeconds = builder.period;
    }

    @Override
    long getDelaySeconds() {
        // The first run comes one period from now, then one per period; GCM instead runs it within
        // a flex span before each period ends.
        return periodSeconds;
    }

    @Override
    long getPeriodSeconds() {
        return periodSeconds;
    }

    public static class Builder extends Task.Builder {
        long period = -1;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setPeriod(long periodInSeconds) {
            this.period = periodInSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Accepted and not applied (see Task). */
        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        @Override
        public PeriodicTask build() {
            if (period <= 0) {
                throw new IllegalArgumentException("A periodic task needs a period");
            }
            return new PeriodicTask(this);
        }
    }
}
