/*
 * Describes zones by numeric code and a short label, and converts to and from SwitchyZone by
 * constant name, so a conversion succeeds only when both enums declare the same name.
 */
package com.zalsavo.link.enums.smartbase;

import com.zalsavo.link.enums.SwitchyZone;

public enum SbZone {
    ZONE_S(0, "S"), // Sealed
    ZONE_1(1, "1"),
    ZONE_2(2, "2"),
    ZONE_3(3, "3"),
    ZONE_4(4, "4"),
    ZONE_5(5, "5"),
    ZONE_6(6, "6"),
    ZONE_A(7, "A"),
    ZONE_W(8, "W"),
    ZONE_UNDEFINED(15, "15"); // For old devices from Sx generation.


    public final int code;
    /**
     * The label is the zone letter or digit; for ZONE_UNDEFINED it is the code itself, "15".
     */
    public final String alnum;

    private SbZone(int code, String alnum) {
        this.code = code;
        this.alnum = alnum;
    }

    /**
     * Enum valueOf throws IllegalArgumentException when SbZone has no constant with the same name.
     */
    public static SbZone fromSwitchyZone(SwitchyZone switchyZone) {
        return SbZone.valueOf(switchyZone.name());
    }

    /**
     * Code 15 yields ZONE_UNDEFINED, while codes 9 to 14 match no zone and throw.
     */
    public static SbZone getZone(int value) {
        SbZone[] values = SbZone.values();
        for (SbZone zone : values) {
            if (value == zone.code) {
                return zone;
            }
        }

        throw new IllegalArgumentException("Value does not match a zone.");
    }

    public SwitchyZone toSwitchyZone(){
        return SwitchyZone.valueOf(name());
    }
}
