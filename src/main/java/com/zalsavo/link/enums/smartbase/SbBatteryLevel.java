package com.zalsavo.link.enums.smartbase;

public enum SbBatteryLevel {
    UNKNOWN(0),
    LOW(1), // Equivalent of red on PowerBox
    NORMAL(2), // Equivalent of yellow on PowerBox
    HIGH(3); // Equivalent of green on PowerBox

    public final int code;

    private SbBatteryLevel(int code) {
        this.code = code;
    }

    /**
     * Unlike PB1BatteryLevel.getByCode, an unknown code throws IllegalArgumentException instead of
     * returning null; both enums use codes 0 to 3.
     */
    public static SbBatteryLevel getSbBatteryLevel(int value) {
        SbBatteryLevel[] levels = values();
        for (SbBatteryLevel level : levels) {
            if (level.getCode() == value) {
                return level;
            }
        }
        // Unknown level.
        throw new IllegalArgumentException("No such battery level.");
    }

    public int getCode() {
        return code;
    }
}
