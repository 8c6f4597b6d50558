/*
 * Unit of undefined type that carries only the shared fields; the id-only constructor fills in
 * version 0.0, status 0 and the current time.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessUndefinedSensor extends SbNordicWirelessUnit {
	public SbWirelessUndefinedSensor(long id, Version fwVersion, byte status, Date timestamp) {
		super(id, SbWirelessDeviceType.UNDEFINED, fwVersion, status, timestamp);
	}

	public SbWirelessUndefinedSensor(long id) {
		this(id, new Version(new int[]{0, 0}), (byte) 0, new Date());
	}
}
