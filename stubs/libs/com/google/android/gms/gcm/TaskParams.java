/*
 * Stand-in for com.google.android.gms.gcm.TaskParams (play-services-gcm, not served here): what
 * GcmTaskService.onRunTask receives about the task that is due.
 */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
