/*
 * Represents one repeating or one-time pickup schedule, stored in raw device time and converted to
 * local time through a TimeZone when read. The zone-aware constructor turns a local hour, minute
 * and day set into device time by subtracting the zone offset, and getHour, getMinute and getDays
 * add the same offset back. Both sides must use the same zone and DST choice, or the times shift.
 * The other constructor takes device values as they are, as PB1Helper decodes them.
 */
package com.zalsavo.link.model;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;

import java.util.EnumSet;
import java.util.TimeZone;

public class PickupTime implements Comparable<PickupTime> {
    public final boolean activated;
    public final boolean cancelled;
    public final EnumSet<CalendarDay> days;
    public final boolean enabled;
    public final EnumSet<PB1Heater> heaters;
    public final int hour;
    public final int minute;
    public final boolean oversleeping;
    public final int preheating;

    /**
     * Range checks apply to the local values before conversion. Days may be empty for a one-time
     * pickup, but heaters may not. Both sets are stored as passed in, or as the shifted day set,
     * and all three status flags start false.
     */
    public PickupTime(TimeZone tz, boolean useDSTOffset, boolean enabled, int hour, int minute, EnumSet<CalendarDay> days, EnumSet<PB1Heater> heaters, int preheating) {
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("The hour must be between 0 and 23 inclusive.");
        } else if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("The minute must be between 0 and 59 inclusive.");
        } else if (preheating < 0 || preheating > 4) {
            throw new IllegalArgumentException("Preheating must be 0 (automatic) or between 1 and 4 inclusive (hours).");
        } else if (heaters.isEmpty()) {
            throw new IllegalArgumentException("At least one heater must be selected.");
        } else {
            // Device time is local time minus the offset. With UTC+1 (offset 60), local 00:30
            // gives minute -30; the loops turn this into hour -1 and minute 30, then hour 23, with
            // the days shifted by -1.
            int offset = -getOffset(tz, useDSTOffset);
            minute += offset;
            while (minute >= 60) {
                hour++;
                minute -= 60;
            }
            while (minute < 0) {
                hour--;
                minute += 60;
            }
            // Hour wrapping runs after the minute carry, so a carry that pushes the hour past 23
            // also shifts the days.
            while (hour >= 24) {
                hour -= 24;
                days = CalendarDay.shiftSet(days, 1);
            }
            while (hour < 0) {
                hour += 24;
                days = CalendarDay.shiftSet(days, -1);
            }
            this.enabled = enabled;
            this.hour = hour;
            this.minute = minute;
            this.preheating = preheating;
            this.days = days;
            this.heaters = heaters;
            this.oversleeping = false;
            this.activated = false;
            this.cancelled = false;
        }
    }

    /**
     * Does no range checks, so out-of-range values decoded by PB1Helper are stored unchanged.
     */
    public PickupTime(boolean enabled, int hour, int minute, EnumSet<CalendarDay> days, EnumSet<PB1Heater> heaters, int preheating, boolean activated, boolean oversleeping, boolean cancelled) {
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        this.preheating = preheating;
        this.days = days;
        this.heaters = heaters;
        this.oversleeping = oversleeping;
        this.activated = activated;
        this.cancelled = cancelled;
    }

    /**
     * Returns the zone offset in whole minutes; for example a raw offset of 19800000 ms gives 330.
     * DST savings are added whenever useDSTOffset is set and the zone has daylight time,
     * regardless of date.
     */
    public static int getOffset(TimeZone tz, boolean useDSTOffset) {
        long offsetLong = (long) tz.getRawOffset();
        if (useDSTOffset && tz.useDaylightTime()) {
            offsetLong += (long) tz.getDSTSavings();
        }
        return (int) (offsetLong / 60000);
    }

    /**
     * Compares every field, including both sets and all three status flags.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PickupTime)) {
            return false;
        }
        PickupTime pt2 = (PickupTime) o;
        if (!(pt2.enabled == this.enabled && pt2.hour == this.hour && pt2.minute == this.minute && pt2.preheating == this.preheating && pt2.days.equals(this.days) && pt2.heaters.equals(this.heaters) && pt2.oversleeping == this.oversleeping && pt2.activated == this.activated && pt2.cancelled == this.cancelled)) {
            return false;
        }
        return true;
    }

    public EnumSet<CalendarDay> getDays(TimeZone tz, boolean checkDST) {
        // Uses the same conversion as getHour but carries it into the day set: raw 23:30 with
        // offset +60 gives 1470 minutes, so the days shift by +1 and the time wraps to 00:30.
        int ret = (this.hour * 60) + this.minute + getOffset(tz, checkDST);
        EnumSet<CalendarDay> retDays = this.days.clone();
        while (ret < 0) {
            ret += 1440;
            retDays = CalendarDay.shiftSet(retDays, -1);
        }
        while (ret >= 1440) {
            ret -= 1440;
            retDays = CalendarDay.shiftSet(retDays, 1);
        }
        return retDays;
    }

    /**
     * Returns a copy, so changes to it don't reach this object's heaters; getRawDays works the
     * same way.
     */
    public EnumSet<PB1Heater> getHeaters() {
        return this.heaters.clone();
    }

    public int getHour(TimeZone tz, boolean checkDST) {
        // A full day is added so the division never sees a negative total of minutes
        int ret = ((this.hour * 60 + this.minute + getOffset(tz, checkDST) + 1440) / 60) % 24;
        // For example, raw 23:30 with offset +60 gives (1410 + 60 + 1440) / 60 = 48, and 48 % 24 =
        // 0. This guard covers totals that are still negative after the added day.
        if (ret < 0) {
            return ret + 24;
        }
        return ret;
    }

    public int getMinute(TimeZone tz, boolean checkDST) {
        // Applies the offset to the minute alone, because getHour handles the hour carry. With
        // offset -330 and raw minute 10, (10 - 330) % 60 is -20, which is corrected to 40.
        int ret = (this.minute + getOffset(tz, checkDST)) % 60;
        if (ret < 0) {
            return ret + 60;
        }
        return ret;
    }

    public int getPreheating() {
        return this.preheating;
    }

    public EnumSet<CalendarDay> getRawDays() {
        return this.days.clone();
    }

    public int getRawHour() {
        return this.hour;
    }

    public int getRawMinute() {
        return this.minute;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * A pickup time with no repeat days happens once.
     */
    public boolean isOneTime() {
        return days.isEmpty();
    }

    public boolean isOversleeping() {
        return this.oversleeping;
    }

    public String toString() {
        // Prints raw device time; an empty day set is shown as a one-time pickup.
        return "Pickup (" + (this.enabled ? "✓" : "✗") + ") at " + String.format("%02d:%02d ", new Object[]{Integer.valueOf(this.hour), Integer.valueOf(this.minute)}) + (this.days.isEmpty() ? "[once]" : this.days.toString()) + " (" + this.preheating + " hours preheating)";
    }

    /**
     * Orders by raw hour, minute and preheating, then by the days' toString text. Enabled, heaters
     * and status flags are not compared, so entries that differ under equals can still compare as
     * 0.
     */
    public int compareTo(PickupTime other) {
        if (this.hour < other.hour) {
            return -1;
        }
        if (this.hour > other.hour) {
            return 1;
        }
        if (this.minute < other.minute) {
            return -1;
        }
        if (this.minute > other.minute) {
            return 1;
        }
        if (this.preheating < other.preheating) {
            return -1;
        }
        if (this.preheating > other.preheating) {
            return 1;
        }
        return this.days.toString().compareTo(other.days.toString());
    }
}
