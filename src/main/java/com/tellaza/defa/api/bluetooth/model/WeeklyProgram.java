/*
 * Parcelable schedule entry holding a start hour and minute, int enabled and pre-heating values,
 * and a list of day numbers, with bean-style accessors. The day list starts empty. getDays and
 * setDays hand over the list reference itself, so callers share it with the object. Parcel fields
 * are written and read in the same order.
 */
package com.tellaza.defa.api.bluetooth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WeeklyProgram implements Parcelable {
    public int hour;
    public int minute;
    public int isEnabled;
    public int preHeating;
    public ArrayList<Integer> days = new ArrayList<>();

    public WeeklyProgram() {
    }

    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    /**
     * Returns the raw int value, not a boolean.
     */
    public int isEnabled() { return isEnabled; }
    public void setEnabled(int isEnabled) { this.isEnabled = isEnabled; }
    public int getPreHeating() { return preHeating; }
    public void setPreHeating(int preHeating) { this.preHeating = preHeating; }
    public ArrayList<Integer> getDays() { return days; }
    public void setDays(ArrayList<Integer> days) { this.days = days; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(isEnabled);
        dest.writeInt(preHeating);
        // The list goes through Java serialization, so reading it creates a new ArrayList, and a
        // null list comes back as null.
        dest.writeSerializable(days);
    }

    private WeeklyProgram(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
        isEnabled = in.readInt();
        preHeating = in.readInt();
        days = (ArrayList<Integer>) in.readSerializable();
    }

    public static final Parcelable.Creator<WeeklyProgram> CREATOR = new Parcelable.Creator<WeeklyProgram>() {
        @Override
        public WeeklyProgram createFromParcel(Parcel in) {
            return new WeeklyProgram(in);
        }

        @Override
        public WeeklyProgram[] newArray(int size) {
            return new WeeklyProgram[size];
        }
    };
}
