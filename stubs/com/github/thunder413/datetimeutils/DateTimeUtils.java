/*
 * Stand-in for the datetimeutils library, which is not served here: the two calls the app makes.
 */
package com.github.thunder413.datetimeutils;

import java.util.Date;

public class DateTimeUtils {

    /** A time counted in unit since the epoch, as a Date. */
    public static Date formatDate(long time, DateTimeUnits unit) {
        return new Date(time * unit.millis);
    }

    /** The first date less the second, in whole units (cut toward zero). */
    public static int getDateDiff(Date first, Date second, DateTimeUnits unit) {
        return (int) ((first.getTime() - second.getTime()) / unit.millis);
    }
}
