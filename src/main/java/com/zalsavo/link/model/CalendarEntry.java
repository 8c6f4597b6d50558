/*
 * Pairs a date-time with an on/off state, and defines equality and ordering by both values; the
 * copy constructor shares the source's Date object.
 */
package com.zalsavo.link.model;

import java.util.Date;

public class CalendarEntry implements Comparable<CalendarEntry> {
    public Date dateTime;
    public boolean onOff;

    public CalendarEntry(Date dateTime, boolean onOff) {
        this.dateTime = dateTime;
        this.onOff = onOff;
    }

    public CalendarEntry(CalendarEntry other) {
        this(other.dateTime, other.onOff);
    }

    /**
     * Two entries are equal when their dates are equal and their on/off states match, and a null
     * or non-CalendarEntry argument gives false.
     */
    public boolean equals(Object o) {
        boolean z = false;
        if (!(o instanceof CalendarEntry)) {
            return false;
        }
        CalendarEntry entry = (CalendarEntry) o;
        if (entry.dateTime.equals(this.dateTime) && entry.onOff == this.onOff) {
            z = true;
        }
        return z;
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public boolean isOnOff() {
        return this.onOff;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public String toString() {
        return this.dateTime.toString() + " " + Boolean.toString(this.onOff);
    }

    /**
     * Orders by date-time first, then off before on, because Boolean.FALSE compares below
     * Boolean.TRUE.
     */
    public int compareTo(CalendarEntry other) {
        int comparison = this.dateTime.compareTo(other.getDateTime());
        if (comparison != 0) {
            return comparison;
        }
        return Boolean.valueOf(this.onOff).compareTo(Boolean.valueOf(other.isOnOff()));
    }
}
