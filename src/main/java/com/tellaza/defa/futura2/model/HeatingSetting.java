/*
 * Maps the numeric heating-mode codes to named settings. A static table is filled once from every
 * constant, so getByCode can turn a code back into its constant.
 */
package com.tellaza.defa.futura2.model;

import java.util.HashMap;

public enum HeatingSetting {
    OFF(0),
    ON(1),
    TIMER(2),
    ON_UNTIL_IGNITION(3);

    public static final HashMap<Integer, HeatingSetting> lookup = new HashMap<>();
    public final int code;

    static {
        for (HeatingSetting setting : HeatingSetting.values()) {
            lookup.put(setting.code, setting);
        }
    }

    HeatingSetting(int i) {
        code = i;
    }

    /**
     * Returns null for any code other than 0 to 3, because HashMap.get yields null for a missing
     * key.
     */
    public static HeatingSetting getByCode(int value) {
        return lookup.get(value);
    }
}
