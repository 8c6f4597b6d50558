/*
 * Holds one zone's state as nullable boxed fields: mode, a switch setting, temperature, alert
 * levels and flags, regulator levels and thermostat setpoints. A zone is built all at once through
 * the long constructor or copied from another zone. Its fields are public and mutable. Most
 * getters read one field directly. Two of them expose the same setting under different names, and
 * getThermostatCurrentSetpoint uses that setting to choose between the current cooling and heating
 * setpoints. A temperature equal to TEMPERATURE_UNAVAILABLE marks a zone without a sensor.
 */
package com.zalsavo.link.model.switchy;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;

public class Zone {
    /**
     * Sentinel compared against temperature in hasTemperatureSensor.
     */
    public static final int TEMPERATURE_UNAVAILABLE = -327;
    
    public SwitchyZone zoneId;
    public SwitchyZoneMode mode;
    public Boolean followMasterSwitch;

    /**
     * A single flag read by both getRegulatorSetting and getSwitchSetting.
     * getThermostatCurrentSetpoint also uses it to choose between the cooling and heating current
     * setpoints.
     */
    public Boolean setting;
    /**
     * May be null, but it must hold a value before hasTemperatureSensor is called, since that
     * comparison unboxes it.
     */
    public Integer temperature;

    /**
     * Alert levels are paired with the enable flags below. No code here compares them with
     * temperature.
     */
    public Integer lowTempAlertLevel;
    public Integer highTempAlertLevel;

    public Boolean lowTempAlertEnabled;
    public Boolean highTempAlertEnabled;

    /**
     * The current level plus one level each for occupied, unoccupied and night. All are nullable
     * and only stored and returned.
     */
    public Integer regulatorCurrentLevel;
    public Integer regulatorOccupiedLevel;
    public Integer regulatorUnoccupiedLevel;
    public Integer regulatorNightLevel;
    
    /**
     * Cooling and heating setpoints come in pairs for occupied, unoccupied, night and current.
     * Only the current pair is chosen between, in getThermostatCurrentSetpoint.
     */
    public Integer thermostatOccupiedCoolingSetpoint;
    public Integer thermostatOccupiedHeatingSetpoint;
    public Integer thermostatUnoccupiedCoolingSetpoint;
    public Integer thermostatUnoccupiedHeatingSetpoint;
    public Integer thermostatNightCoolingSetpoint;
    public Integer thermostatNightHeatingSetpoint;
    public Integer thermostatCurrentCoolingSetpoint;
    public Integer thermostatCurrentHeatingSetpoint;

    /**
     * Parameters follow the field declaration order, and any of them may be null. Many
     * neighbouring parameters share a type, so swapped arguments still compile and silently land
     * in the wrong fields.
     */
    public Zone(SwitchyZone zoneId, SwitchyZoneMode mode, Boolean followMasterSwitch, Boolean setting, Integer temperature,
                Integer lowTempAlertLevel, Integer highTempAlertLevel,
                Boolean lowTempAlertEnabled, Boolean highTempAlertEnabled,
                Integer regulatorCurrentLevel, Integer regulatorOccupiedLevel, Integer regulatorUnoccupiedLevel,
                Integer regulatorNightLevel, Integer thermostatOccupiedCoolingSetpoint,
                Integer thermostatOccupiedHeatingSetpoint,
                Integer thermostatUnoccupiedCoolingSetpoint, Integer thermostatUnoccupiedHeatingSetpoint,
                Integer thermostatNightCoolingSetpoint, Integer thermostatNightHeatingSetpoint,
                Integer thermostatCurrentCoolingSetpoint, Integer thermostatCurrentHeatingSetpoint) {
        this.zoneId = zoneId;
        this.mode = mode;
        this.followMasterSwitch = followMasterSwitch;
        this.setting = setting;
        this.temperature = temperature;
        this.lowTempAlertLevel = lowTempAlertLevel;
        this.highTempAlertLevel = highTempAlertLevel;
        this.lowTempAlertEnabled = lowTempAlertEnabled;
        this.highTempAlertEnabled = highTempAlertEnabled;
        this.regulatorCurrentLevel = regulatorCurrentLevel;
        this.regulatorOccupiedLevel = regulatorOccupiedLevel;
        this.regulatorUnoccupiedLevel = regulatorUnoccupiedLevel;
        this.regulatorNightLevel = regulatorNightLevel;
        this.thermostatOccupiedCoolingSetpoint = thermostatOccupiedCoolingSetpoint;
        this.thermostatOccupiedHeatingSetpoint = thermostatOccupiedHeatingSetpoint;
        this.thermostatUnoccupiedCoolingSetpoint = thermostatUnoccupiedCoolingSetpoint;
        this.thermostatUnoccupiedHeatingSetpoint = thermostatUnoccupiedHeatingSetpoint;
        this.thermostatNightCoolingSetpoint = thermostatNightCoolingSetpoint;
        this.thermostatNightHeatingSetpoint = thermostatNightHeatingSetpoint;
        this.thermostatCurrentCoolingSetpoint = thermostatCurrentCoolingSetpoint;
        this.thermostatCurrentHeatingSetpoint = thermostatCurrentHeatingSetpoint;
    }

    /**
     * Copies each field reference. The fields hold enums and immutable boxed values, so later
     * assignments on either zone leave the other unchanged. A null argument throws
     * NullPointerException.
     */
    public Zone(Zone zone) {
        this.zoneId = zone.zoneId;
        this.mode = zone.mode;
        this.followMasterSwitch = zone.followMasterSwitch;
        this.setting = zone.setting;
        this.temperature = zone.temperature;
        this.lowTempAlertLevel = zone.lowTempAlertLevel;
        this.highTempAlertLevel = zone.highTempAlertLevel;
        this.lowTempAlertEnabled = zone.lowTempAlertEnabled;
        this.highTempAlertEnabled = zone.highTempAlertEnabled;
        this.regulatorCurrentLevel = zone.regulatorCurrentLevel;
        this.regulatorOccupiedLevel = zone.regulatorOccupiedLevel;
        this.regulatorUnoccupiedLevel = zone.regulatorUnoccupiedLevel;
        this.regulatorNightLevel = zone.regulatorNightLevel;
        this.thermostatOccupiedCoolingSetpoint = zone.thermostatOccupiedCoolingSetpoint;
        this.thermostatOccupiedHeatingSetpoint = zone.thermostatOccupiedHeatingSetpoint;
        this.thermostatUnoccupiedCoolingSetpoint = zone.thermostatUnoccupiedCoolingSetpoint;
        this.thermostatUnoccupiedHeatingSetpoint = zone.thermostatUnoccupiedHeatingSetpoint;
        this.thermostatNightCoolingSetpoint = zone.thermostatNightCoolingSetpoint;
        this.thermostatNightHeatingSetpoint = zone.thermostatNightHeatingSetpoint;
        this.thermostatCurrentCoolingSetpoint = zone.thermostatCurrentCoolingSetpoint;
        this.thermostatCurrentHeatingSetpoint = zone.thermostatCurrentHeatingSetpoint;
    }

    public Boolean getFollowMasterSwitch() {
        return followMasterSwitch;
    }

    public Boolean getHighTempAlertEnabled() {
        return highTempAlertEnabled;
    }

    public Integer getHighTempAlertLevel() {
        return highTempAlertLevel;
    }

    public Boolean getLowTempAlertEnabled() {
        return lowTempAlertEnabled;
    }

    public Integer getLowTempAlertLevel() {
        return lowTempAlertLevel;
    }

    public SwitchyZoneMode getMode() {
        return mode;
    }

    public Integer getRegulatorCurrentLevel() {
        return regulatorCurrentLevel;
    }

    public Integer getRegulatorNightLevel() {
        return regulatorNightLevel;
    }

    public Integer getRegulatorOccupiedLevel() {
        return regulatorOccupiedLevel;
    }

    /**
     * Returns the same field as getSwitchSetting.
     */
    public Boolean getRegulatorSetting() {
        return setting;
    }

    public Integer getRegulatorUnoccupiedLevel() {
        return regulatorUnoccupiedLevel;
    }

    public Boolean getSwitchSetting() {
        return setting;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Integer getThermostatCurrentSetpoint() {
        // A null setting yields null. true picks the current cooling setpoint and false the
        // current heating one. Example: setting false with heating 210 and cooling 240 returns
        // 210.
        return getSwitchSetting() == null ? null : getSwitchSetting() ? thermostatCurrentCoolingSetpoint : thermostatCurrentHeatingSetpoint;
    }

    public Integer getThermostatNightSetpoint() {
        return thermostatNightCoolingSetpoint;
    }

    public Integer getThermostatOccupiedSetpoint() {
        return thermostatOccupiedCoolingSetpoint;
    }

    public Integer getThermostatUnoccupiedSetpoint() {
        return thermostatUnoccupiedHeatingSetpoint;
    }

    public SwitchyZone getZoneId() {
        return zoneId;
    }

    public Boolean hasTemperatureSensor() {
        // temperature is unboxed for the comparison with the int constant, so a null temperature
        // throws NullPointerException instead of returning false. Example: -327 gives false and
        // 215 gives true.
        return getTemperature() != TEMPERATURE_UNAVAILABLE;
    }

    @Override
    public String toString() {
        // Boxed fields that are null print as "null". The night regulator level and the night
        // setpoints are not included in the text.
        final StringBuilder sb = new StringBuilder("Zone{");
        sb.append("zoneId=").append(zoneId);
        sb.append(", mode=").append(mode);
        sb.append(", followMasterSwitch=").append(followMasterSwitch);
        sb.append(", setting=").append(setting);
        sb.append(", temperature=").append(temperature);
        sb.append(", lowTempAlertLevel=").append(lowTempAlertLevel);
        sb.append(", highTempAlertLevel=").append(highTempAlertLevel);
        sb.append(", lowTempAlertEnabled=").append(lowTempAlertEnabled);
        sb.append(", highTempAlertEnabled=").append(highTempAlertEnabled);
        sb.append(", regulatorCurrentLevel=").append(regulatorCurrentLevel);
        sb.append(", regulatorOccupiedLevel=").append(regulatorOccupiedLevel);
        sb.append(", regulatorUnoccupiedLevel=").append(regulatorUnoccupiedLevel);
        sb.append(", thermostatOccupiedCoolingSetpoint=").append(thermostatOccupiedCoolingSetpoint);
        sb.append(", thermostatOccupiedHeatingSetpoint=").append(thermostatOccupiedHeatingSetpoint);
        sb.append(", thermostatUnoccupiedCoolingSetpoint=").append(thermostatUnoccupiedCoolingSetpoint);
        sb.append(", thermostatUnoccupiedHeatingSetpoint=").append(thermostatUnoccupiedHeatingSetpoint);
        sb.append(", thermostatCurrentCoolingSetpoint=").append(thermostatCurrentCoolingSetpoint);
        sb.append(", thermostatCurrentHeatingSetpoint=").append(thermostatCurrentHeatingSetpoint);
        sb.append('}');
        return sb.toString();
    }
}
