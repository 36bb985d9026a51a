/*
 * Stand-in for com.google.android.gms.gcm.Task (play-services-gcm, not served here): what every
 * scheduled task carries. This stand-in's scheduler (GcmNetworkManager on AlarmManager) has no
 * network, charging or across-reboot conditions: the builders accept those settings and leave them.
 */
package com.google.android.gms.gcm;

public abstract class Task {

    private final String serviceName;
    private final String tag;
    private final boolean updateCurrent;

    Task(Builder builder) {
        if (builder.serviceName == null || builder.tag == null) {
            throw new IllegalArgumentException("A task needs a service and a tag");
        }
        this.serviceName = builder.serviceName;
        this.tag = builder.tag;
        this.updateCurrent = builder.updateCurrent;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    /** When the task is first due, in seconds from now. */
    abstract long getDelaySeconds();

    /** The repeat interval in seconds, or 0 for a one-off task. */
    abstract long getPeriodSeconds();

    public abstract static class Builder {
        String serviceName;
        String tag;
        boolean updateCurrent;

        public abstract Task build();
    }
}
