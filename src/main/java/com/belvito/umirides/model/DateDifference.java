package com.belvito.umirides.model;

/**
 * The time from one date to another split into whole days, hours and minutes. The parts are
 * negative when the second date is before the first.
 */
public class DateDifference {

    int days;

    int hours;

    int minutes;

    public DateDifference(int days, int hours, int minutes) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
