/*
 * Wireless socket reading that adds one zone, decoded from the low nibble of the flags byte, to
 * the shared unit fields, with its type fixed to SOCKET.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessSocket extends SbNordicWirelessUnit {
	public final SbZone zone;

	public SbWirelessSocket(long id, Version fwVersion, byte status, Date timestamp, SbZone zone) {
		super(id, SbWirelessDeviceType.SOCKET, fwVersion, status, timestamp);
		this.zone = zone;
	}

	public SbZone getZone() {
		return zone;
	}
}
