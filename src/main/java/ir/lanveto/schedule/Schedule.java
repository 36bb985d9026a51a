/*
 * Maps one row of the "schedule" table for ORMLite. Dates are stored as epoch-millisecond longs,
 * the repeat type as its enum ordinal, and the tag is indexed for lookup. Both constructors are
 * package-private, so only this package can create instances.
 */
package ir.lanveto.schedule;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "schedule")
public class Schedule {

    /**
     * Filled in by the database on insert; it is 0 on a new object until the DAO creates the row.
     */
    @DatabaseField(allowGeneratedIdInsert = true, canBeNull = false, generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "schedule_time", dataType = DataType.DATE_LONG)
    private Date scheduleTime;

    @DatabaseField(columnName = "expire_time", dataType = DataType.DATE_LONG)
    private Date expireTime;

    @DatabaseField(columnName = "repeat_time", dataType = DataType.ENUM_INTEGER)
    private RepeatType repeatType;

    @DatabaseField(columnName = "enabled")
    private boolean enabled;

    @DatabaseField(columnName = "tag", index = true)
    private String tag;

    /**
     * No-argument constructor that ORMLite uses to build objects from rows.
     */
    Schedule() {
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public int getId() {
        return id;
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public Date getScheduleTime() {
        return scheduleTime;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Schedule setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * New schedules start enabled, and nothing in this class clears the flag.
     */
    Schedule(Date scheduleTime, Date expireTime, RepeatType repeatType) {
        this.scheduleTime = scheduleTime;
        this.expireTime = expireTime;
        this.repeatType = repeatType;
        this.enabled = true;
    }
}
