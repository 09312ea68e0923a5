/*
 * Compares the calendar day of a timestamp with today's.
 */
package com.wa.sdk.wa.common.utils;

import java.util.Calendar;

/**
 * Date helpers for the SDK's once-a-day rules.
 */
public class TimeUtils {

    /**
     * True when the time falls on the current calendar day in the device's time zone.
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        // Year and day of year together identify a day; DAY_OF_YEAR alone would match the same
        // date one year apart.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
