/*
 * Repeat intervals for schedules, stored by ordinal, so keep this order.
 */
package ir.lanveto.schedule;

public enum RepeatType {
    NONE,

    HOURLY,
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
}
