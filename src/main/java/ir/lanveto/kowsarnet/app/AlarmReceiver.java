/*
 * Handles alarms from Scheduler. It looks up the schedule named in the intent, re-arms it if it
 * repeats, then runs the job chosen by its tag: showing pending push notifications or starting a
 * connection check. An unknown id or tag does nothing.
 */
package ir.lanveto.kowsarnet.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.lanveto.kowsarnet.service.push_service.ParseNotificationHandler;
import ir.lanveto.kowsarnet.service.sync_adapter.SyncCheckTask;
import ir.lanveto.schedule.RepeatType;
import ir.lanveto.schedule.Schedule;
import ir.lanveto.schedule.Scheduler;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is read as an int and widened to long; a missing extra gives -1.
        long scheduleId = intent.getIntExtra("schedule_id", -1);

        Schedule schedule = Scheduler.getInstance().getSchedule(scheduleId);


        if (schedule == null) return;

        if (schedule.getRepeatType() != RepeatType.NONE) {
            // Rescheduling happens before the job runs, so a repeating schedule is armed again
            // even if the job below throws.
            Scheduler.getInstance().scheduleById(scheduleId);
        }

        String tag = schedule.getTag();

        switch (tag) {
            case "ShowActivePushes":
                ParseNotificationHandler.showPendingNotifications();
                break;

            case "ConnectionTesting":
                (new SyncCheckTask()).execute();
                break;
        }
    }
}
