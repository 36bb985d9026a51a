/*
 * Stores schedules in a local SQLite database through ORMLite and arms one-shot AlarmManager
 * broadcasts for them, all from a lazily created singleton. createSchedule only stores a row, so
 * scheduleAlarm or scheduleById must be called to arm it. Each alarm uses the schedule id as its
 * PendingIntent request code, which lets cancelAlarm rebuild a matching intent. Database errors
 * are printed and turned into null, false or an empty list instead of being thrown.
 */
package ir.lanveto.schedule;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Scheduler {
    private static Scheduler instance;
    private Context context;
    private AlarmManager alarmManager;
    private SchedulerDbHelper dbHelper;

    private Scheduler() {
        // getAppContext must already return a context when getInstance first runs, because
        // getSystemService is called on it straight away.
        context = KowsarnetApplication.getAppContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        dbHelper = new SchedulerDbHelper(context);
    }

    /**
     * Counts whole days between two instants, truncated and made positive: 30 hours apart gives 1.
     */
    private long daysBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return Math.abs((end - start) / (1000 * 60 * 60 * 24));
    }

    /**
     * NONE returns the stored time unchanged, even if it is in the past. Each repeating type
     * copies the stored time's fields onto the current date, then moves forward by whole periods
     * until the result is no longer before now.
     */
    private Calendar computeNextTrigger(Schedule schedule) {
        Calendar nextTrigger = Calendar.getInstance();
        nextTrigger.setTime(schedule.getScheduleTime());

        // This is an alias of the same Calendar. It keeps the stored time because every repeating
        // case gives nextTrigger a new instance before changing any field.
        Calendar scheduleTime = nextTrigger;
        Calendar currentTime = Calendar.getInstance();

        // A null repeat type throws NullPointerException at this switch.
        switch (schedule.getRepeatType()) {
            case NONE:
                break;
            case HOURLY:
                nextTrigger = Calendar.getInstance();
                nextTrigger.set(Calendar.MINUTE, scheduleTime.get(Calendar.MINUTE));
                nextTrigger.set(Calendar.SECOND, scheduleTime.get(Calendar.SECOND));

                // Example: stored 09:15:00, now 14:40:10. The candidate is 14:15:00 today, which
                // is before now; hoursBetween gives 0, so one hour is added, giving 15:15:00.
                if (nextTrigger.before(currentTime)) {
                    long hourDiff = hoursBetween(nextTrigger, currentTime);
                    nextTrigger.add(Calendar.MILLISECOND, (int) (3600 * (hourDiff + 1) * 1000));
                }

                break;
            case DAILY:
                nextTrigger = Calendar.getInstance();
                nextTrigger.set(Calendar.HOUR_OF_DAY, scheduleTime.get(Calendar.HOUR_OF_DAY));
                nextTrigger.set(Calendar.MINUTE, scheduleTime.get(Calendar.MINUTE));
                nextTrigger.set(Calendar.SECOND, scheduleTime.get(Calendar.SECOND));

                if (nextTrigger.before(currentTime)) {
                    long dayDiff = daysBetween(nextTrigger, currentTime);
                    // Adds a fixed count of milliseconds, not a calendar day. With stored 08:00
                    // and now 10:00, the candidate is today 08:00, dayDiff is 0, and adding
                    // 86,400,000 ms gives tomorrow 08:00.
                    nextTrigger.add(Calendar.MILLISECOND, (int) (86400 * (dayDiff + 1) * 1000));
                }
                break;
            case WEEKLY:

                nextTrigger = Calendar.getInstance();
                nextTrigger.set(Calendar.DAY_OF_WEEK, scheduleTime.get(Calendar.DAY_OF_WEEK));
                nextTrigger.set(Calendar.HOUR_OF_DAY, scheduleTime.get(Calendar.HOUR_OF_DAY));
                nextTrigger.set(Calendar.MINUTE, scheduleTime.get(Calendar.MINUTE));
                nextTrigger.set(Calendar.SECOND, scheduleTime.get(Calendar.SECOND));

                if (nextTrigger.before(currentTime)) {
                    long weekDiff = weeksBetween(nextTrigger, currentTime);
                    nextTrigger.add(Calendar.MILLISECOND, (int) (604800 * (weekDiff + 1) * 1000));
                }
                break;
            case MONTHLY:

                nextTrigger = Calendar.getInstance();
                // Calendar is lenient by default, so a stored day 31 in a 30-day month rolls over.
                // With now April 10, the 31st becomes May 1, which is after now and is returned.
                nextTrigger.set(Calendar.DAY_OF_MONTH, scheduleTime.get(Calendar.DAY_OF_MONTH));
                nextTrigger.set(Calendar.HOUR_OF_DAY, scheduleTime.get(Calendar.HOUR_OF_DAY));
                nextTrigger.set(Calendar.MINUTE, scheduleTime.get(Calendar.MINUTE));
                nextTrigger.set(Calendar.SECOND, scheduleTime.get(Calendar.SECOND));


                while (nextTrigger.before(currentTime)) {
                    // Adding a month clamps the day to the end of a shorter month, and later
                    // additions keep that clamped day.
                    nextTrigger.add(Calendar.MONTH, 1);
                }
                break;
            case YEARLY:

                nextTrigger = Calendar.getInstance();
                // Matching by DAY_OF_YEAR can move the date by one day between leap and common
                // years: day 61 is March 1 in a leap year but March 2 otherwise.
                nextTrigger.set(Calendar.DAY_OF_YEAR, scheduleTime.get(Calendar.DAY_OF_YEAR));
                nextTrigger.set(Calendar.HOUR_OF_DAY, scheduleTime.get(Calendar.HOUR_OF_DAY));
                nextTrigger.set(Calendar.MINUTE, scheduleTime.get(Calendar.MINUTE));
                nextTrigger.set(Calendar.SECOND, scheduleTime.get(Calendar.SECOND));

                while (nextTrigger.before(currentTime)) {
                    nextTrigger.add(Calendar.YEAR, 1);
                }
                break;
        }

        return nextTrigger;
    }

    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    private long hoursBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return Math.abs((end - start) / (1000 * 60 * 60));
    }

    private long weeksBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return Math.abs((end - start) / (1000 * 60 * 60 * 24 * 7));
    }

    /**
     * Rejects a tag already present with IllegalArgumentException. Otherwise it stores a new
     * enabled schedule and returns it with its generated id, or returns null if the insert fails;
     * no alarm is armed.
     */
    public Schedule createSchedule(Date scheduleTime, Date expireTime,
                                   RepeatType repeatType, String tag) {
        Schedule tagged = findByTag(tag);
        if (tagged != null)
            throw new IllegalArgumentException("Already There is an event with this tag!");

        Schedule schedule = new Schedule(scheduleTime, expireTime, repeatType);
        schedule.setTag(tag);

        try {
            // Persist the schedule into the database
            dbHelper.getDao(Schedule.class).create(schedule);
            return schedule;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds the PendingIntent from the same action, package and request code that scheduleAlarm
     * uses. PendingIntent matching ignores extras, so the long extra here still matches the int
     * one put there.
     */
    public void cancelAlarm(long scheduleId) {

        Intent intent = new Intent("ir.lanveto.kowsarnet.intent.ALARM_TRIGGER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("schedule_id", scheduleId);

        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, (int) scheduleId, intent, flags);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Deletes every schedule row, not only the alarms, so nothing is left to re-arm afterward.
     */
    public void cancelAllAlarms() {
        List<Schedule> schedules = listSchedules(false);

        for (Schedule schedule : schedules) {
            deleteSchedule(schedule.getId());
        }
    }

    public void deleteSchedule(long scheduleId) {
        // The alarm is cancelled first; if the delete then fails, the alarm stays cancelled and
        // the row remains.
        cancelAlarm(scheduleId);

        try {
            dbHelper.<Dao<Schedule, Integer>, Schedule>getDao(Schedule.class).deleteById((int) scheduleId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Schedule getSchedule(long scheduleId) {
        try {
            return dbHelper.<Dao<Schedule, Integer>, Schedule>getDao(Schedule.class).queryForId((int) scheduleId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Schedule findByTag(String tag) {
        try {
            // The "tag" string must match Schedule's tag columnName. The first matching row is
            // returned, or null if none matches.
            return dbHelper.getDao(Schedule.class).queryBuilder().where().eq("tag", tag).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With active true only enabled rows are returned; with false, all rows. A failed query yields
     * an immutable empty list.
     */
    public List<Schedule> listSchedules(boolean active) {
        try {
            QueryBuilder<Schedule, ?> queryBuilder = dbHelper.getDao(Schedule.class).queryBuilder();

            if (active) {
                queryBuilder.where().eq("enabled", true);
            }

            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * An unknown id makes queryForId return null, which scheduleAlarm turns into false.
     */
    public boolean scheduleById(long scheduleId) {
        try {
            Schedule schedule = dbHelper.<Dao<Schedule, Integer>, Schedule>getDao(Schedule.class).queryForId((int) scheduleId);
            return scheduleAlarm(schedule);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for a null or disabled schedule, or when the next trigger falls after the
     * expire time. Otherwise it sets one alarm and returns true; later repeats need another call.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public boolean scheduleAlarm(Schedule schedule) {
        if (schedule != null && schedule.isEnabled()) {
            Intent intent = new Intent("ir.lanveto.kowsarnet.intent.ALARM_TRIGGER");
            // Addressed to this app: from Android 8 an alarm's implicit broadcast no longer
            // reaches a receiver declared in the manifest.
            intent.setPackage(context.getPackageName());
            intent.putExtra("schedule_id", schedule.getId());
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The schedule id as request code keeps each schedule's PendingIntent distinct,
                // and setting an alarm with an equal PendingIntent replaces the earlier alarm.
                pendingIntent = PendingIntent.getBroadcast(context, schedule.getId(),
                        intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context,
                        schedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Calendar nextTrigger = computeNextTrigger(schedule);

            if (schedule.getExpireTime() != null) {
                Calendar expireCalendar = Calendar.getInstance();
                expireCalendar.setTime(schedule.getExpireTime());

                // Example: expiring at 12:00 with a next trigger at 12:30 returns false without
                // setting anything; a trigger exactly at 12:00 still arms.
                if (nextTrigger.after(expireCalendar)) {
                    return false;
                }
            }

            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTrigger.getTimeInMillis(), pendingIntent);
            return true;
        }
        return false;
    }

    private class SchedulerDbHelper extends OrmLiteSqliteOpenHelper {
        public SchedulerDbHelper(Context context) {
            super(context, "scheduler.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
            try {
                TableUtils.createTable(connectionSource, Schedule.class);
            } catch (SQLException e) {
                Log.e(SchedulerDbHelper.class.getName(), "Can't create database", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // Raising the version passed to super drops this table, losing every stored
                // schedule without re-arming any.
                TableUtils.dropTable(connectionSource, Schedule.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                Log.e(SchedulerDbHelper.class.getName(), "Can't create database", e);
            }
        }
    }
}
