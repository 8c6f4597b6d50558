package com.tellaza.defa.utility;

/**
 * Small number-to-text conversions.
 */
public final class Converter {

    /** Two digits at least: 7 gives "07", 12 gives "12". */
    public static String zeroPad(int value) {
        return (value >= 0 && value < 10 ? "0" : "") + value;
    }
}
