/*
 * Holds a unit's registration and subscription numbers, aliases, place, unread alert count, and
 * per-zone aliases and temperatures keyed by Integer. Setters exist for five fields; the rest
 * change only through direct assignment to the public fields. toString renders the whole object,
 * including nested ZoneInfo entries, as JSON through Gson.
 */
package com.zalsavo.link.model;

import com.zalsavo.link.enums.ApplicationType;
import com.google.gson.Gson;

import java.util.Map;

public class UnitInfo {
    public String alias;
    public ApplicationType applicationType;
    public String ccid;
    public String gpaiAlias;
    public Boolean proRegFlowPendingTransfer;
    public String place;
    public String registrationNumber;
    public String serialNumber;
    public Integer subscriptionNumber;
    public Map<Integer, String> temperatures;
    public int unreadAlerts;
    public Integer unitId;
    public String weatherUrl;
    public Map<Integer, ZoneInfo> zones;

    /**
     * One zone's alias and enabled state; the constructor takes a Boolean and maps null to false,
     * so a built zone is always either enabled or disabled.
     */
    public static class ZoneInfo {
        public String alias;
        public boolean enabled;

        public ZoneInfo(String alias, Boolean enabled) {
            this.alias = alias;
            this.enabled = enabled != null ? enabled.booleanValue() : false;
        }

        public String getAlias() {
            return this.alias;
        }

        public boolean getEnabled() {
            return this.enabled;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String toString() {
            return "ZoneInfo{alias='" + this.alias + '\'' + ", " + (this.enabled ? "enabled" : "disabled") + '}';
        }
    }

    /**
     * Sets every field. unreadAlerts is an int and can't be null, while unitId and
     * subscriptionNumber are Integer and can.
     */
    public UnitInfo(Integer unitId, ApplicationType applicationType, String registrationNumber, String alias, String serialNumber, Integer subscriptionNumber, String weatherUrl, String place, int unreadAlerts, String gpaiAlias, Boolean proRegFlowPendingTransfer, String ccid, Map<Integer, ZoneInfo> zones, Map<Integer, String> temperatures) {
        this.unitId = unitId;
        this.applicationType = applicationType;
        this.registrationNumber = registrationNumber;
        this.alias = alias;
        this.serialNumber = serialNumber;
        this.subscriptionNumber = subscriptionNumber;
        this.weatherUrl = weatherUrl;
        this.place = place;
        this.unreadAlerts = unreadAlerts;
        this.gpaiAlias = gpaiAlias;
        this.proRegFlowPendingTransfer = proRegFlowPendingTransfer;
        this.ccid = ccid;
        this.zones = zones;
        this.temperatures = temperatures;
    }

    /**
     * Leaves every reference field null and unreadAlerts at 0; isInstallationInProgress still
     * returns false for such an object.
     */
    public UnitInfo() {
    }

    /**
     * Shallow copy: zones and temperatures are the same Map objects as in the source, so editing a
     * map, or a ZoneInfo inside it, through one object is seen by the other.
     */
    public UnitInfo(UnitInfo other) {
        this(other.unitId, other.applicationType, other.registrationNumber, other.alias, other.serialNumber, other.subscriptionNumber, other.weatherUrl, other.place, other.unreadAlerts, other.gpaiAlias, other.proRegFlowPendingTransfer, other.ccid, other.zones, other.temperatures);
    }

    public String getAlias() {
        return this.alias;
    }

    public ApplicationType getApplicationType() {
        return this.applicationType;
    }

    public String getCcid() {
        return this.ccid;
    }

    public String getGPAIAlias() {
        return this.gpaiAlias;
    }

    public String getPlace() {
        return this.place;
    }

    public String getRegistrationNumber() {
        return this.registrationNumber;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public Integer getSubscriptionNumber() {
        return this.subscriptionNumber;
    }

    public Map<Integer, String> getTemperatures() {
        return this.temperatures;
    }

    public Integer getUnitId() {
        return this.unitId;
    }

    public int getUnreadAlerts() {
        return this.unreadAlerts;
    }

    public String getWeatherUrl() {
        return this.weatherUrl;
    }

    public Map<Integer, ZoneInfo> getZones() {
        return this.zones;
    }

    /**
     * Treats a missing flag as false, so null and false give the same answer.
     */
    public boolean isInstallationInProgress() {
        return this.proRegFlowPendingTransfer == null ? false : this.proRegFlowPendingTransfer.booleanValue();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setGPAIAlias(String gpaiAlias) {
        this.gpaiAlias = gpaiAlias;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setProRegFlowPendingTransfer(Boolean proRegFlowPendingTransfer) {
        this.proRegFlowPendingTransfer = proRegFlowPendingTransfer;
    }

    public void setWeatherUrl(String weatherUrl) {
        this.weatherUrl = weatherUrl;
    }

    public String toString() {
        // Builds a new Gson on each call and serializes every field. With Gson's default settings
        // null fields are left out, and Integer map keys appear as JSON string names.
        return new Gson().toJson((Object) this);
    }
}
