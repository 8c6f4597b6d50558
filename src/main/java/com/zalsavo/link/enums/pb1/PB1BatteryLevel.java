/*
 * Maps integer codes 0 to 3 to battery levels through a static code-to-constant map that is filled
 * from values() once, when the class loads.
 */
package com.zalsavo.link.enums.pb1;

import java.util.HashMap;

public enum PB1BatteryLevel {

    UNKNOWN(0),

    RED(1),

    YELLOW(2),

    GREEN(3);

    public final int code;

    public static final HashMap<Integer, PB1BatteryLevel> lookup = new HashMap<Integer, PB1BatteryLevel>();
    static {
        for (PB1BatteryLevel l : PB1BatteryLevel.values())
            lookup.put(l.getCode(), l);
    }

    private PB1BatteryLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Any code outside 0 to 3 has no entry in the map, so it returns null rather than throwing.
     */
    public static PB1BatteryLevel getByCode(int code) {
        return lookup.get(code);
    }

}
