/*
 * Maps six zones to endpoint ids 0x10 to 0x15 and converts between endpoint id, constant name and
 * zone number. The zone number is the endpoint id minus 0x10.
 */
package com.zalsavo.link.enums;

import java.util.HashMap;

public enum SwitchyZone {

    ZONE_1(0x10),
    ZONE_2(0x11),
    ZONE_3(0x12),
    ZONE_4(0x13),
    ZONE_5(0x14),
    ZONE_6(0x15);

    public static final HashMap<Integer, SwitchyZone> lookup = new HashMap<>();

    static {
        for (SwitchyZone z : SwitchyZone.values()) {
            // Every declared endpoint id is non-negative, so all six constants enter the lookup
            // map.
            if (z.getEndpointId() >= 0) {
                lookup.put(z.getEndpointId(), z);
            }
        }
    }

    public final int endpointId;

    SwitchyZone(int endpointId) {
        this.endpointId = endpointId;
    }

    public static SwitchyZone getByEndpointId(int endpointId) {
        return lookup.get(endpointId);
    }

    /**
     * The argument is the suffix after "ZONE_", so "3" yields ZONE_3. Any other text makes valueOf
     * throw IllegalArgumentException.
     */
    public static SwitchyZone getByName(String name) {
        return valueOf("ZONE_" + name);
    }

    /**
     * Zone numbers here start at 0: getByZoneNumber(0) looks up 0x10 and returns ZONE_1.
     * getByZoneNumber(6) looks up 0x16 and returns null.
     */
    public static SwitchyZone getByZoneNumber(int zoneNumber) {
        int endpointId = getEndpointIdFromZoneNumber(zoneNumber);
        return lookup.get(endpointId);
    }

    public int getEndpointId() {
        return endpointId;
    }

    public int getZoneNumber() {
        // ZONE_1 gives 0x10 - 0x10 = 0 and ZONE_6 gives 5. This is the inverse of
        // getEndpointIdFromZoneNumber.
        return endpointId - 0x10;
    }

    public static int getEndpointIdFromZoneNumber(int zoneNumber) {
        return zoneNumber + 0x10;
    }
}
