/*
 * Parcelable snapshot of a BLE device: name and address, firmware numbers, temperature and battery
 * voltage values, warm-up fields, connection state and two weekly programs. Parcel data is
 * positional, so writeToParcel and the private Parcel constructor must handle the same fields in
 * the same order and types. Adding a field means inserting it at the same point in both.
 */
package com.tellaza.defa.api.bluetooth.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BleData implements Parcelable {


	public enum State {
		UNKNOWN, IDLE, BLUETOOTH_OFF, FIRMWARE_UPGRADE_PENDING, FIRMWARE_UPGRADING, CONNECTING, CONNECTED
	}

	public String name; // advertise BLE name
	public String address; // advertisement MAC address
	public int firmwareBuildNumber;
	public int firmwareHwVersion;
	public int firmwareApiVersion;
	public float temp;
	public float batteryVoltage;
	public int genericIgnition;


	public int warmupMode;

	public int isWarmupRelaysActive;
	public int warmupCable;

	public State connectionState;
	public long WarmUpNextPickupStamp;

	public WeeklyProgram weeklyProgram1;
	public WeeklyProgram weeklyProgram2;


	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(firmwareBuildNumber);
		dest.writeInt(firmwareHwVersion);
		dest.writeInt(firmwareApiVersion);
		dest.writeFloat(temp);
		dest.writeFloat(batteryVoltage);
		dest.writeInt(genericIgnition);
		dest.writeInt(warmupMode);
		dest.writeInt(isWarmupRelaysActive);
		dest.writeInt(warmupCable);
		// A null state is written as an empty string. State.valueOf rejects that on read, so the
		// state is read back as null.
		dest.writeString(connectionState != null ? connectionState.name() : "");
		dest.writeLong(WarmUpNextPickupStamp);
		// Nested programs are written through their own Creator, and a null program is read back
		// as null.
		dest.writeParcelable(weeklyProgram1, flags);
		dest.writeParcelable(weeklyProgram2, flags);
	}

	public BleData() {
	}

	private BleData(Parcel in) {
		name = in.readString();
		address = in.readString();
		firmwareBuildNumber = in.readInt();
		firmwareHwVersion = in.readInt();
		firmwareApiVersion = in.readInt();
		temp = in.readFloat();
		batteryVoltage = in.readFloat();
		genericIgnition = in.readInt();
		warmupMode = in.readInt();
		isWarmupRelaysActive = in.readInt();
		warmupCable = in.readInt();
		// Catches the IllegalArgumentException from an empty or unknown name, leaving
		// connectionState null.
		try {
			connectionState = State.valueOf(in.readString());
		} catch (IllegalArgumentException e) {
			connectionState = null;
		}
		WarmUpNextPickupStamp = in.readLong();
		weeklyProgram1 = in.readParcelable(WeeklyProgram.class.getClassLoader());
		weeklyProgram2 = in.readParcelable(WeeklyProgram.class.getClassLoader());
	}

	public static final Parcelable.Creator<BleData> CREATOR = new Parcelable.Creator<BleData>() {
		@Override
		public BleData createFromParcel(Parcel in) {
			return new BleData(in);
		}

		@Override
		public BleData[] newArray(int size) {
			return new BleData[size];
		}
	};
}
