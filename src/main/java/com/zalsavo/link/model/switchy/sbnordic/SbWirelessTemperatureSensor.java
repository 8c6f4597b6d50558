/*
 * Temperature sensor reading that holds a signed temperature, a battery level and a zone, with its
 * type fixed to TEMPERATURE.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessTemperatureSensor extends SbNordicWirelessUnit {
	/**
	 * Signed 12-bit value from deserializeList, from -2048 to 2047, stored without any scaling.
	 */
	public final int temperature;
	public final SbBatteryLevel batteryLevel;
	public final SbZone zone;

	public SbWirelessTemperatureSensor(long id, Version fwVersion, byte status, Date timestamp, int temperature,
			SbBatteryLevel batteryLevel, SbZone zone) {
		super(id, SbWirelessDeviceType.TEMPERATURE, fwVersion, status, timestamp);
		this.temperature = temperature;
		this.batteryLevel = batteryLevel;
		this.zone = zone;
	}

	public SbBatteryLevel getBatteryLevel() {
		return batteryLevel;
	}

	public int getTemperature() {
		return temperature;
	}

	public SbZone getZone() {
		return zone;
	}
}
