/*
 * Motion sensor reading with a battery level, a motion flag and a sensitivity value. Its fields
 * are not final, and sensitivity has a setter, so an instance can change after parsing.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessMotionSensor extends SbNordicWirelessUnit {
	/**
	 * deserializeList fills this from the whole flags byte, so a parsed value ranges from 0 to
	 * 255.
	 */
	public int sensitivity;
	public SbBatteryLevel batteryLevel;
	public boolean motionDetected;


	public SbWirelessMotionSensor(long id, Version fwVersion, byte status, Date timestamp, int sensitivity,
			SbBatteryLevel batteryLevel, boolean motionDetected) {
		super(id, SbWirelessDeviceType.MOTION, fwVersion, status, timestamp);
		this.sensitivity = sensitivity;
		this.batteryLevel = batteryLevel;
		this.motionDetected = motionDetected;
	}

	public SbBatteryLevel getBatteryLevel() {
		return batteryLevel;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public boolean isMotionDetected() {
		return motionDetected;
	}
}
