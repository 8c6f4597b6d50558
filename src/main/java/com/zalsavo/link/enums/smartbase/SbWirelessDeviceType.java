package com.zalsavo.link.enums.smartbase;

public enum SbWirelessDeviceType {
    UNDEFINED(0), // Not used for actual device type; for indicate devices from different generations .
    MOTION(1),
    CONTACT(2),
    SMOKE(3),
    TIPPER(4),
    DIMPLEX(5),
    TEMPERATURE(6),
    NOBO(7),
    SOCKET(8),
    BASE(128); // Used only for associated message destination (not actual destination device type).

    public final int code;

    private SbWirelessDeviceType(int code) {
        this.code = code;
    }

    /**
     * Never throws: unmatched values give UNDEFINED, e.g. 0x41 & 0x3F = 0x01 gives MOTION.
     */
    public static SbWirelessDeviceType getType(int value) {
        // The base address and status information share the same byte, so a base
        // is detected before the type bits are masked out.
        if ((value & 0xF0) == 0xF0) {
            return BASE;
        }
        value &= 0x3F; // take only the least 6 bits

        // BASE (128) cannot match here since masked values are below 64; 0x80 becomes 0 and gives
        // UNDEFINED.
        SbWirelessDeviceType[] values = SbWirelessDeviceType.values();
        for (SbWirelessDeviceType hType : values) {
            if (hType.code == value) {
                return hType;
            }
        }

        return UNDEFINED;
    }
}
