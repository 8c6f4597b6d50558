/*
 * Dimplex heater reading that holds a button state, a heat mode and a Dimplex type, with its type
 * fixed to DIMPLEX.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.model.Version;

import java.util.Date;

public class SbWirelessDimplex extends SbNordicWirelessUnit {
    /**
     * buttonState and digiHeatMode have no getters, so callers read them through these public
     * fields.
     */
    public final boolean buttonState;
    public final SbDigiHeatMode digiHeatMode;
    public final SbDimplexType dimplexType;

    public SbWirelessDimplex(long id, Version fwVersion, byte status, Date timestamp, boolean buttonState, SbDigiHeatMode mode, SbDimplexType type) {
        super(id, SbWirelessDeviceType.DIMPLEX, fwVersion, status, timestamp);
        this.buttonState = buttonState;
        this.digiHeatMode = mode;
        this.dimplexType = type;
    }

	public SbDimplexType getDimplexType() {
		return dimplexType;
	}
}
