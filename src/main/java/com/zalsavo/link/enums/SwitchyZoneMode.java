/*
 * Names the operating modes of a zone, each with a numeric id from 0 to 3. getMode resolves an id
 * back to its mode by scanning all constants.
 */
package com.zalsavo.link.enums;

public enum SwitchyZoneMode {

    OFF_MODE            (0),
    SWITCH_MODE         (1),
    THERMOSTAT_MODE     (2),
    REGULATOR_MODE      (3);


    public final int modeId;

    SwitchyZoneMode(int modeId) {
        this.modeId         = modeId;
    }

    /**
     * Returns null when no mode has the given id, for example 4. id is unboxed for the comparison,
     * so a null argument throws NullPointerException.
     */
    public static SwitchyZoneMode getMode(Integer id) {
        for (SwitchyZoneMode deviceId: values()) {
            if (id == deviceId.getModeId()) {
                return deviceId;
            }
        }
        return null;
    }

    public int getModeId() {
        return this.modeId;
    }

}
