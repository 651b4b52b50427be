/*
 * Stand-in for the datetimeutils library, which is not served here: the units the app uses.
 */
package com.github.thunder413.datetimeutils;

public enum DateTimeUnits {
    SECONDS(1000L), MINUTES(60000L), HOURS(3600000L);

    final long millis;

    DateTimeUnits(long millis) {
        this.millis = millis;
    }
}
