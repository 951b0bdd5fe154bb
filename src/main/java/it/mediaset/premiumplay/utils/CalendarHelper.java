/*
 * Hands out Calendar instances fixed to the GMT time zone instead of the device default,
 * optionally already set to a given epoch time in milliseconds.
 */
package it.mediaset.premiumplay.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {
    public static Calendar getInstance() {
        return CalendarHelper.getGMTInstance();
    }

    public static Calendar getInstance(long time) {
        Calendar calendar = getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static Calendar getGMTInstance() {
        TimeZone t = TimeZone.getTimeZone("GMT");
        return Calendar.getInstance(t);
    }
}
