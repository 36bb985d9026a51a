/*
 * Stand-in for com.google.android.gms.gcm.GcmNetworkManager (play-services-gcm, not served here).
 * Scheduling is a device service: this stand-in sets an AlarmManager alarm per task that starts the
 * task's GcmTaskService with the task's tag when it is due, and keeps the tags of each service in
 * SharedPreferences so that cancelAllTasks can cancel them.
 */
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        // made again for another application (a new process or test)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A task whose tag is already pending for the same service replaces it, unless the new task
     * says not to update the current one.
     */
    public synchronized void schedule(Task task) {
        String service = task.getServiceName();
        String tag = task.getTag();
        boolean periodic = task.getPeriodSeconds() > 0;
        if (!task.isUpdateCurrent() && pendingIntent(service, tag, periodic, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        Set<String> tags = new HashSet<>(tags().getStringSet(service, Collections.<String>emptySet()));
        tags.add(tag);
        tags().edit().putStringSet(service, tags).apply();

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = pendingIntent(service, tag, periodic, PendingIntent.FLAG_UPDATE_CURRENT);
        long due = System.currentTimeMillis() + task.getDelaySeconds() * 1000;
        if (periodic) {
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, due, task.getPeriodSeconds() * 1000, operation);
        } else {
            alarms.set(AlarmManager.RTC_WAKEUP, due, operation);
        }
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> gcmTaskService) {
        String service = gcmTaskService.getName();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String tag : tags().getStringSet(service, Collections.<String>emptySet())) {
            for (boolean periodic : new boolean[]{false, true}) {
                PendingIntent operation = pendingIntent(service, tag, periodic, PendingIntent.FLAG_NO_CREATE);
                if (operation != null) {
                    alarms.cancel(operation);
                    operation.cancel();
                }
            }
        }
        tags().edit().remove(service).apply();
    }

    private SharedPreferences tags() {
        return context.getSharedPreferences("gcm_network_manager_tasks", Context.MODE_PRIVATE);
    }

    /** One PendingIntent per service and tag (the tag is part of the intent's data); a one-off
     * task's intent is sent once only, so it no longer counts as pending after it fired. */
    private PendingIntent pendingIntent(String service, String tag, boolean periodic, int flags) {
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClassName(context, service)
                .setData(Uri.fromParts(periodic ? "periodic-task" : "oneoff-task", tag, null))
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        if (!periodic) {
            flags |= PendingIntent.FLAG_ONE_SHOT;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, intent, flags);
    }
}
