/*
 * Contact sensor reading that adds a battery level and an open flag to the shared unit fields; the
 * constructor fixes its type to CONTACT.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessContactSensor extends SbNordicWirelessUnit {
	public final SbBatteryLevel batteryLevel;
	/**
	 * deserializeList sets this flag from bit 4 of the record's flags byte.
	 */
	public final boolean open;

	public SbWirelessContactSensor(long id, Version fwVersion, byte status, Date timestamp, SbBatteryLevel batteryLevel,
			boolean open) {
		super(id, SbWirelessDeviceType.CONTACT, fwVersion, status, timestamp);
		this.batteryLevel = batteryLevel;
		this.open = open;
	}

	public SbBatteryLevel getBatteryLevel() {
		return batteryLevel;
	}

	public boolean isOpen() {
		return open;
	}
}
