/*
 * Nobo heater reading that holds a zone, setback and comfort temperatures as floats, and a raw
 * mode. The id-only constructor builds a placeholder with version 0.0, status 0, the current time,
 * an undefined zone and zero for the temperatures and the mode.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessNobo extends SbNordicWirelessUnit {
	/**
	 * Not final, and null when the parsed zone code was rejected; setZone replaces it.
	 */
	public SbZone zone;
	public final float setbackTemperature;
	public final float comfortTemperature;
	/**
	 * Raw two-bit value from 0 to 3, taken from the top bits of the record's last payload byte.
	 */
	public final int mode;

	public SbWirelessNobo(long id, Version fwVersion, byte status, Date timestamp, SbZone zone,
			float setbackTemperature, float comfortTemperature, int mode) {
		super(id, SbWirelessDeviceType.NOBO, fwVersion, status, timestamp);
		this.zone = zone;
		this.setbackTemperature = setbackTemperature;
		this.comfortTemperature = comfortTemperature;
		this.mode = mode;
	}

	public SbWirelessNobo(long id) {
		this(id, new Version(new int[]{0, 0}), (byte) 0, new Date(), SbZone.ZONE_UNDEFINED, 0, 0, 0);
	}

	public float getComfortTemperature() {
		return comfortTemperature;
	}

	public float getSetbackTemperature() {
		return setbackTemperature;
	}

	public SbZone getZone() {
		return zone;
	}

	public void setZone(SbZone zone) {
		this.zone = zone;
	}
}
