// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.calenderview;

import java.util.TimeZone;

public class CalendarUtil {

    /** Time zone id the calendar works in; empty or null means the device's zone. */
    public static String zone;

    static TimeZone timeZone() {
        return timeZone(zone);
    }

    private static TimeZone timeZone(String id) {
        return id == null || id.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    /** The day that contains the instant {@code millis} in the calendar's zone. */
    public static Calendar getCalendarByLong(long millis) {
        return dayOf(millis, timeZone());
    }

    /** Today in the zone {@code id}, or in the calendar's zone when {@code id} is empty. */
    static Calendar today(String id) {
        return dayOf(System.currentTimeMillis(), id == null || id.length() == 0 ? timeZone() : timeZone(id));
    }

    private static Calendar dayOf(long millis, TimeZone tz) {
        java.util.Calendar c = java.util.Calendar.getInstance(tz);
        c.setTimeInMillis(millis);
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance(timeZone());
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Column of the month's first day, 0 = Sunday. */
    static int firstWeekday(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance(timeZone());
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }
}
