package com.tellaza.defa.utility;

public final class Converter {
    /** Two digits at least: 7 gives "07", 12 gives "12". */
    public static String zeroPad(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }
}
