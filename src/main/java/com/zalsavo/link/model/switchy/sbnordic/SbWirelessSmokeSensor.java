/*
 * Smoke sensor reading with a battery level, a smoke flag and a test-mode flag; the constructor
 * fixes its type to SMOKE.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessSmokeSensor extends SbNordicWirelessUnit {
	public final SbBatteryLevel batteryLevel;
	public final boolean smokeDetected;
	/**
	 * deserializeList fills this from bit 5 of the flags byte.
	 */
	public final boolean testMode;

	public SbWirelessSmokeSensor(long id, Version fwVersion, byte status, Date timestamp, SbBatteryLevel batteryLevel,
			boolean smokeDetected, boolean testMode) {
		super(id, SbWirelessDeviceType.SMOKE, fwVersion, status, timestamp);
		this.batteryLevel = batteryLevel;
		this.smokeDetected = smokeDetected;
		this.testMode = testMode;
	}

	public SbBatteryLevel getBatteryLevel() {
		return batteryLevel;
	}

	public boolean isSmokeDetected() {
		return smokeDetected;
	}

	public boolean isTestMode() {
		return testMode;
	}
}
