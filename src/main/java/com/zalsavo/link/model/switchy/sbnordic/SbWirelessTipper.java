/*
 * Tipper reading that holds three zones, each decoded from a 4-bit field of the payload bytes,
 * with its type fixed to TIPPER.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessTipper extends SbNordicWirelessUnit {
	/**
	 * zone1 and zone2 come from the low and high nibbles of the flags byte, and zone3 from the low
	 * nibble of the next byte.
	 */
	public final SbZone zone1;
	public final SbZone zone2;
	public final SbZone zone3;

	public SbWirelessTipper(long id, Version fwVersion, byte status, Date timestamp, SbZone zone1, SbZone zone2,
			SbZone zone3) {
		super(id, SbWirelessDeviceType.TIPPER, fwVersion, status, timestamp);
		this.zone1 = zone1;
		this.zone2 = zone2;
		this.zone3 = zone3;
	}

	public SbZone getZone1() {
		return zone1;
	}

	public SbZone getZone2() {
		return zone2;
	}

	public SbZone getZone3() {
		return zone3;
	}
}
