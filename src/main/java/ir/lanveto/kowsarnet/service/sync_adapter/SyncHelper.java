/*
 * Wraps ContentResolver sync calls for the app's content authority and sets up an hourly
 * connection-testing alarm through the scheduler.
 */
package ir.lanveto.kowsarnet.service.sync_adapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import java.util.Calendar;

import ir.lanveto.schedule.RepeatType;
import ir.lanveto.schedule.Schedule;
import ir.lanveto.schedule.Scheduler;

public class SyncHelper {

    public static void requestSync(Account account, boolean force) {

        Bundle settingsBundle = new Bundle();
        if (force) {
            // Marking the request manual makes the framework run it even when automatic sync is
            // off.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        }

        ContentResolver.requestSync(account, "ir.lanveto.kowsarnet.provider", settingsBundle);
    }

    public static void setupSync(Account account) {
        ContentResolver.setIsSyncable(account, "ir.lanveto.kowsarnet.provider", 1);

        ContentResolver.setSyncAutomatically(account, "ir.lanveto.kowsarnet.provider", true);

        // The period is in seconds, so 86400 means once a day.
        ContentResolver.addPeriodicSync(account, "ir.lanveto.kowsarnet.provider", Bundle.EMPTY,
                86400L);

        // Connection testing
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.HOUR, 1);
        // Any schedule already tagged "ConnectionTesting" is deleted first, so calling setupSync
        // again replaces it rather than adding another. The new schedule first fires an hour from
        // now and then repeats hourly.
        Schedule schedule = Scheduler.getInstance().findByTag("ConnectionTesting");
        if (schedule != null)
            Scheduler.getInstance().deleteSchedule(schedule.getId());

        Schedule s = Scheduler.getInstance().createSchedule(cal1.getTime(), null, RepeatType.HOURLY, "ConnectionTesting");
        Scheduler.getInstance().scheduleAlarm(s);
    }

}
