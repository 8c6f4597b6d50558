/*
 * Maps integer codes 1 and 2 to heater kinds through a static lookup map filled from values() when
 * the class loads.
 */
package com.zalsavo.link.enums.pb1;

import java.util.HashMap;

/**
 * Dimplex heater.
 */
public enum PB1Heater {

    INTERIOR(1),

    ENGINE(2);

    public final int code;

    public static final HashMap<Integer, PB1Heater> lookup = new HashMap<Integer, PB1Heater>();
    static {
        for (PB1Heater h : PB1Heater.values())
            lookup.put(h.getCode(), h);
    }

    private PB1Heater(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Unknown codes return null; this includes 0, which no constant uses.
     */
    public static PB1Heater getByCode(int code) {
        return lookup.get(code);
    }

}
