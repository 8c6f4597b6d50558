/*
 * Maps integer codes 0, 1 and 2 to heating settings through a static lookup map that the static
 * initializer fills once.
 */
package com.zalsavo.link.enums.pb1;

import java.util.HashMap;

public enum PB1HeatingSetting {

    OFF(0),

    ON(1),

    TIMER(2);

    public final int code;

    public static final HashMap<Integer, PB1HeatingSetting> lookup = new HashMap<Integer, PB1HeatingSetting>();
    static {
        for (PB1HeatingSetting s : PB1HeatingSetting.values())
            lookup.put(s.getCode(), s);
    }

    private PB1HeatingSetting(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * An unknown code such as 3 returns null rather than throwing.
     */
    public static PB1HeatingSetting getByCode(int code) {
        return lookup.get(code);
    }

}
