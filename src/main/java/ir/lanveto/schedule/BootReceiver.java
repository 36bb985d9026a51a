/*
 * Re-arms an alarm for each enabled stored schedule whenever a broadcast arrives. The intent's
 * action is not checked, and scheduleAlarm skips expired schedules.
 */
package ir.lanveto.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        List<Schedule> activeSchedules = Scheduler.getInstance().listSchedules(true);

        for (Schedule schedule : activeSchedules) {
            Scheduler.getInstance().scheduleAlarm(schedule);
        }
    }
}
