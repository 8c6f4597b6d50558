/*
 * Maps integer codes 0 to 2 to Dimplex heater types by scanning the constants.
 */
package com.zalsavo.link.enums.smartbase;

public enum SbDimplexType {
    UNKNOWN(0),
    DIGIHEAT(1),
    ORION(2);

    public final int code;

    private SbDimplexType(int code) {
        this.code = code;
    }

    /**
     * Code 0 resolves to UNKNOWN rather than failing; only codes outside 0 to 2 throw
     * IllegalArgumentException.
     */
    public static SbDimplexType getType(int code) {
        SbDimplexType[] values = SbDimplexType.values();
        for (SbDimplexType hType : values) {
            if (hType.getCode() == code) {
                return hType;
            }
        }
        throw new IllegalArgumentException("Unknown Dimplex type.");
    }

    public int getCode() {
        return code;
    }
}
