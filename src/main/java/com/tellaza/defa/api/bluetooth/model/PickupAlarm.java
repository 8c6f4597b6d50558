/*
 * Parcelable record of one triggered pickup alarm: its type code, local trigger time, device
 * address and name, a new-alarm flag and a database row id that defaults to -1. The private Parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.tellaza.defa.api.bluetooth.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PickupAlarm implements Parcelable {
    public int alarmType;
    public long alarmTriggeredLocalTime;
    public boolean isNewAlarm = false;

    public String macAddress;
    public String deviceName;

    public long dbRowId = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmType);
        dest.writeLong(alarmTriggeredLocalTime);
        dest.writeString(macAddress);
        dest.writeString(deviceName);
        // The flag is sent as a byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        dest.writeByte((byte) (isNewAlarm ? 1 : 0));
        dest.writeLong(dbRowId);
    }

    private PickupAlarm(Parcel in) {
        alarmType = in.readInt();
        alarmTriggeredLocalTime = in.readLong();
        macAddress = in.readString();
        deviceName = in.readString();
        isNewAlarm = in.readByte() != 0;
        dbRowId = in.readLong();
    }

    public static final Creator<PickupAlarm> CREATOR = new Creator<PickupAlarm>() {
        @Override
        public PickupAlarm createFromParcel(Parcel in) {
            return new PickupAlarm(in);
        }

        @Override
        public PickupAlarm[] newArray(int size) {
            return new PickupAlarm[size];
        }
    };
}
