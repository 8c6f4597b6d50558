package com.zalsavo.link.enums;

import java.util.HashMap;

/**
 * IAS Warning and IAS ACE device Id's and their corresponding EndPoint Id.
 * The EnPoint Id is the value used in ZigBee, in frames identifying end points.
 */
public enum ZclWarningDevice {
    /**
     * Each value is the ZigBee endpoint id for that device.
     */
    GPAI        (0x03),
    IAS_ZONE_1  (0x04);


    public static final HashMap<Integer, ZclWarningDevice> lookup = new HashMap<Integer, ZclWarningDevice>();

    static {
        for(ZclWarningDevice edp : ZclWarningDevice.values()) {
            lookup.put(edp.getEndpoint(), edp);
        }
    }

    public final int endpointId;

    ZclWarningDevice(int ep) {
        this.endpointId = ep;
    }

    /**
     * Takes an endpoint id and returns null for any endpoint other than 0x03 and 0x04.
     */
    public static ZclWarningDevice getByCode(int ep) {
        return lookup.get(ep);
    }

    public int getEndpoint() {
        return endpointId;
    }
}
