/*
 * Runs a chain of reminder tasks through GcmNetworkManager, where the tag picks the stage. Each
 * run cancels this service's pending tasks, schedules the next stage, and then starts
 * ParseNotificationHandler with a JSON push message naming how many days have passed. A run tagged
 * task_one_off_3_days schedules a 10-day one-off, that one schedules a 30-day one-off, and that
 * one schedules a 90-day one-off. The 90-day run switches to a persisted task that repeats every
 * 90 days under the same tag. A tag outside these four returns RESULT_FAILURE and schedules
 * nothing.
 */
package ir.lanveto.kowsarnet.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.google.gson.Gson;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.push_service.ParseNotificationHandler;
import ir.lanveto.kowsarnet.service.push_service.PushMessage;
import ir.lanveto.kowsarnet.service.push_service.PushType;

import app.api.ApiUrls;

public class GcmTaskServiceManager extends GcmTaskService {


    /**
     * Fills the remember_notif text with the day count, serialises the message with Gson and hands
     * it to ParseNotificationHandler under the PUSH_DATA extra. Any exception is only printed, so
     * a failed reminder never changes the task's result.
     */
    private void sendRememberNotification(Context context, int day) {

        try {

            if (ApiUrls.debugMode) {
                Log.e("LGO", "Remembering Notif pushNotif");
            }

            PushMessage pushNotif = new PushMessage();
            pushNotif.setPushType(PushType.NotificationMessageBox);
            pushNotif.setAlert(String.format(context.getString(R.string.remember_notif), day));
            pushNotif.setNotify(true);
            pushNotif.setUri("__notification_message_box://");

            Gson gson = new Gson();
            String json = gson.toJson(pushNotif);

            Intent pushNotificationIntent = new Intent(context, ParseNotificationHandler.class);
            pushNotificationIntent.putExtra("PUSH_DATA", json);

            context.startService(pushNotificationIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int onRunTask(TaskParams taskParams) {

        GcmNetworkManager gcm = GcmNetworkManager.getInstance(getApplicationContext());

        if (ApiUrls.debugMode) {
            Log.i("GcmTaskServiceManager", "onRunTask");
        }

        final String one_off_3_days = "task_one_off_3_days";
        final String one_off_10_days = "task_one_off_10_days";
        final String one_off_30_days = "task_one_off_30_days";
        final String periodic_90_days = "task_periodic_90_days";
        Context context = getApplicationContext();


        switch (taskParams.getTag()) {

            case one_off_3_days:

                // Cancelling this service's pending tasks first leaves only the stage scheduled
                // below queued.
                gcm.cancelAllTasks(GcmTaskServiceManager.class);

                OneoffTask.Builder task10Days = new OneoffTask.Builder();
                task10Days.setService(GcmTaskServiceManager.class);
                // Both window bounds are in seconds and equal, so the task is due at one fixed
                // point: 864000 s is 10 × 86400 s, ten days.
                task10Days.setExecutionWindow(864000, 864000);
                task10Days.setTag(one_off_10_days);
                task10Days.setUpdateCurrent(false);
                task10Days.setRequiredNetwork(0);
                task10Days.setRequiresCharging(false);

                gcm.schedule(task10Days.build());

                sendRememberNotification(context, 3);

                return GcmNetworkManager.RESULT_SUCCESS;


            case one_off_10_days:

                gcm.cancelAllTasks(GcmTaskServiceManager.class);

                OneoffTask.Builder task30Days = new OneoffTask.Builder();
                task30Days.setService(GcmTaskServiceManager.class);
                // 2592000 s is 30 × 86400 s, thirty days.
                task30Days.setExecutionWindow(2592000L, 2592000L);
                task30Days.setTag(one_off_30_days);
                task30Days.setUpdateCurrent(false);
                task30Days.setRequiredNetwork(0);
                task30Days.setRequiresCharging(false);

                gcm.schedule(task30Days.build());

                sendRememberNotification(context, 10);

                return GcmNetworkManager.RESULT_SUCCESS;


            case one_off_30_days:

                gcm.cancelAllTasks(GcmTaskServiceManager.class);

                OneoffTask.Builder taskPeriodic90 = new OneoffTask.Builder();
                taskPeriodic90.setService(GcmTaskServiceManager.class);
                // 7776000 s is 90 days, and because the tag is the periodic one, this one-off's
                // run enters the last case.
                taskPeriodic90.setExecutionWindow(7776000L, 7776000L);
                taskPeriodic90.setTag(periodic_90_days);
                taskPeriodic90.setUpdateCurrent(false);
                taskPeriodic90.setRequiredNetwork(0);
                taskPeriodic90.setRequiresCharging(false);

                gcm.schedule(taskPeriodic90.build());

                sendRememberNotification(context, 30);


                return GcmNetworkManager.RESULT_SUCCESS;


            case periodic_90_days:

                gcm.cancelAllTasks(GcmTaskServiceManager.class);

                PeriodicTask.Builder periodic = new PeriodicTask.Builder();
                periodic.setService(GcmTaskServiceManager.class);
                // The period is in seconds, 90 days, and setPersisted keeps the task across device
                // reboots. The tag stays periodic_90_days, so every later run comes back to this
                // case.
                periodic.setPeriod(7776000L);
                periodic.setTag(periodic_90_days);
                periodic.setPersisted(true);
                gcm.schedule(periodic.build());

                sendRememberNotification(context, 90);


                return GcmNetworkManager.RESULT_SUCCESS;


        }

        return GcmNetworkManager.RESULT_FAILURE;
    }
}
