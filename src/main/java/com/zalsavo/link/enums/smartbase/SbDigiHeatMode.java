/*
 * Maps integer codes to DigiHeat modes by a linear search over the constants.
 */
package com.zalsavo.link.enums.smartbase;

public enum SbDigiHeatMode {
    LOCAL(0),
    STOP(1),
    OUT(2),
    AUTO(3),
    NO_DIGIHEAT(255); // No DigiHeat in the lineup.

    public final int code;

    private SbDigiHeatMode(int code) {
        this.code = code;
    }

    /**
     * Code 3 returns AUTO and 255 returns NO_DIGIHEAT; any other code, such as 4, throws
     * IllegalArgumentException instead of returning null.
     */
    public static SbDigiHeatMode getMode(int code) {
        SbDigiHeatMode[] values = values();
        for (SbDigiHeatMode mode : values) {
            if (code == mode.getCode()) {
                return mode;
            }
        }
        // Unknown mode.
        throw new IllegalArgumentException("Unknown DigiHeat mode.");
    }

    public int getCode() {
        return code;
    }
}
