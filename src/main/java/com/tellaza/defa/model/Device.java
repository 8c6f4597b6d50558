/*
 * Stores one connected unit as a Realm record keyed by id, and also serves as a data-binding
 * Observable and a Gson-serializable object. Status fields such as warm-up state, temperature,
 * battery voltage, weekly programs and upgrade flags are public fields with matching getters and
 * setters. Instances come either from the full constructor or from fromUnitInfo, which maps a
 * UnitInfo into a mostly default record. The registry is excluded from both Realm storage and Gson
 * output, so it exists only in memory on each instance.
 */
package com.tellaza.defa.model;

import androidx.annotation.Keep;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
@Keep
public class Device extends RealmObject implements Observable {
    @Ignore
    public transient PropertyChangeRegistry registry;

    /**
     * Values for the family field; fromUnitInfo only ever picks AUTOMOTIVE or HOME.
     */
    public static final String BLUETOOTH = "BLUETOOTH";
    public static final String AUTOMOTIVE = "AUTOMOTIVE";
    public static final String HOME = "HOME";

    /**
     * Realm primary key, so two stored devices cannot share an id; fromUnitInfo fills it with the
     * unit id as a decimal string.
     */
    @PrimaryKey
    public String id;
    public int type;
    public String alias;
    public String family;
    public String serialNumber;
    public boolean tested;
    public boolean offline;
    @SerializedName("transientHardwareNumber")
    public int hardwareVersion;
    @SerializedName("transientBuildNumber")
    public int buildNumber;
    @SerializedName("transientApiVersion")
    public int apiVersion;

    public boolean alwaysOn;
    public int warmUpMode;
    public boolean warmUpCableConnected;
    public boolean genericIgnition;
    public boolean warmUpActive;
    public float outsideTemperature;
    public float batteryVoltage;
    public boolean warmUpRelaysActive;
    public long warmUpNextPickupTimestamp;
    public String weeklyProgram1;
    public String weeklyProgram2;
    @SerializedName("transientUpgradeAvailable")
    public boolean upgradeAvailable;
    public boolean autoUpgrade;
    /**
     * Alarms belonging to this device. Both constructors start it as an empty, unmanaged
     * RealmList, so it is not null on a new instance.
     */
    public RealmList<Alarm> alarms;

    public Date getTimeSinceLastAlert() {
        return timeSinceLastAlert;
    }

    public void setTimeSinceLastAlert(Date timeSinceLastAlert) {
        this.timeSinceLastAlert = timeSinceLastAlert;
    }

    public static final int TYPE_BLUETOOTH = 110;

    public int retryCount;
    @SerializedName("transientNotifications")
    public int notifications;
    /**
     * Has no JSON key override, so Gson writes it under its field name, and toString writes it as
     * null when unset.
     */
    public Date timeSinceLastAlert;

    /**
     * No-argument constructor that Realm needs to create instances. It only sets up the alarm list
     * and registry, leaving every other field at its Java default.
     */
    public Device () {
        alarms = new RealmList<Alarm>();
        registry = new PropertyChangeRegistry();
    }

    /**
     * Copies every argument into the field of the same meaning; the uuid argument becomes id and
     * generic_ignition becomes genericIgnition.
     */
    public Device(
        String uuid,
        int type,
        String alias,
        String family,
        String serialNumber,
        boolean isTested,
        boolean isOffline,
        int hardwareVersion,
        int buildNumber,
        int apiVersion,

        boolean alwaysOn,
        int warmUpMode,
        boolean warmUpCableConnected,
        boolean generic_ignition,
        boolean warmUpActive,
        float outsideTemperature,
        float batteryVoltage,
        boolean warmUpRelaysActive,
        long warmUpNextPickupTimestamp,
        String weeklyProgram1,
        String weeklyProgram2,
        boolean upgradeAvailable,
        boolean autoUpgrade,
        int retryCount,
        int notifications,
        Date timeSinceLastAlert) {

        // Set up before the field copies so the list and registry exist even though no argument
        // supplies them.
        alarms = new RealmList<Alarm>();
        registry = new PropertyChangeRegistry();

        this.id = uuid;
        this.type = type;
        this.alias = alias;
        this.family = family;
        this.serialNumber = serialNumber;
        this.tested = isTested;
        this.offline = isOffline;

        this.hardwareVersion = hardwareVersion;
        this.buildNumber = buildNumber;
        this.apiVersion = apiVersion;

        this.alwaysOn = alwaysOn;
        this.warmUpMode = warmUpMode;
        this.warmUpCableConnected = warmUpCableConnected;
        this.genericIgnition = generic_ignition;
        this.warmUpActive = warmUpActive;
        this.outsideTemperature = outsideTemperature;
        this.batteryVoltage = batteryVoltage;
        this.warmUpRelaysActive = warmUpRelaysActive;
        this.warmUpNextPickupTimestamp = warmUpNextPickupTimestamp;
        this.weeklyProgram1 = weeklyProgram1;
        this.weeklyProgram2 = weeklyProgram2;
        this.upgradeAvailable = upgradeAvailable;
        this.autoUpgrade = autoUpgrade;
        this.retryCount = retryCount;
        this.notifications = notifications;

        this.timeSinceLastAlert = timeSinceLastAlert;
    }

    /**
     * Builds an unsaved Device from a UnitInfo. Only id, alias, serial number and family come from
     * the unit; everything else keeps the zero, false or null passed to the full constructor. For
     * example, a unit with id 42 and application type DEFA_PB1 yields id "42", family AUTOMOTIVE,
     * type 0 and an empty alarm list.
     */
    public static Device fromUnitInfo(UnitInfo unitInfo) {
        Device d = new Device(null, 0, null, null, null, false, false, 0, 0, 0, false, 0, false, false, false, 0f, 0f, false, 0L, null, null, false, false, 0, 0, null);
        // The numeric unit id is turned into text because the Realm key is a String.
        d.setId(String.valueOf(unitInfo.getUnitId()));
        d.setAlias(unitInfo.getAlias());
        d.setSerialNumber(unitInfo.getSerialNumber());
        // Any application type other than DEFA_PB1 falls to HOME, including a null type, since ==
        // on the enum constant is simply false.
        d.setFamily(unitInfo.getApplicationType() == ApplicationType.DEFA_PB1 ? Device.AUTOMOTIVE : Device.HOME);
        return d;
    }

    public RealmList<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * Callbacks are only kept in the registry. The setters of this class assign fields without
     * calling it, so adding a callback alone does not report field changes.
     */
    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback onPropertyChangedCallback) {
        registry.add(onPropertyChangedCallback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback onPropertyChangedCallback) {
        registry.remove(onPropertyChangedCallback);
    }

    @Override
    public String toString() {
        // serializeNulls makes unset fields appear explicitly, so a device with no alias still
        // shows an alias key with the value null.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }

    public float getOutsideTemperature() {
        return outsideTemperature;
    }

    public void setOutsideTemperature(float outsideTemperature) {
        this.outsideTemperature = outsideTemperature;
    }

    public String getId() {
        return id;
    }
    public void setId(String uuid) {
        this.id = uuid;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public String getAlias(){ return alias; }
    public void setAlias(String alias){
        this.alias = alias;
    }

    public String getFamily() {
        return family;
    }
    public void setFamily(String family) {
        this.family = family;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String serialNo) {
        this.serialNumber = serialNo;
    }

    public boolean isTested() {
        return tested;
    }
    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public boolean isOffline() {
        return offline;
    }
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public int getWarmUpMode() {
        return warmUpMode;
    }
    public void setWarmUpMode(int warmUpMode) {
        this.warmUpMode = warmUpMode;
    }

    public boolean isWarmUpCableConnected() {
        return warmUpCableConnected;
    }
    public void setWarmUpCableConnected(boolean warmUpCableConnected) {
        this.warmUpCableConnected = warmUpCableConnected;
    }

    public boolean isWarmUpActive() {
        return warmUpActive;
    }
    public void setWarmUpActive(boolean warmUpActive) {
        this.warmUpActive = warmUpActive;
    }

    public long getWarmUpNextPickupTimestamp() {
        return warmUpNextPickupTimestamp;
    }
    public void setWarmUpNextPickupTimestamp(long warmUpNextPickupTimestamp) {
        this.warmUpNextPickupTimestamp = warmUpNextPickupTimestamp;
    }

    public String getWeeklyProgram1() {
        return weeklyProgram1;
    }
    public void setWeeklyProgram1(String weeklyProgram1) {
        this.weeklyProgram1 = weeklyProgram1;
    }

    public String getWeeklyProgram2() {
        return weeklyProgram2;
    }
    public void setWeeklyProgram2(String weeklyProgram2) {
        this.weeklyProgram2 = weeklyProgram2;
    }

    public int getNotifications() {
        return notifications;
    }
    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public boolean isUpgradeAvailable() {
        return upgradeAvailable;
    }
    public void setUpgradeAvailable(boolean upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable;
    }

    public boolean isAutoUpgrade() {
        return autoUpgrade;
    }
    public void setAutoUpgrade(boolean autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }

    public boolean isWarmUpRelaysActive() {
        return warmUpRelaysActive;
    }
    public void setWarmUpRelaysActive(boolean warmUpRelaysActive) {
        this.warmUpRelaysActive = warmUpRelaysActive;
    }

    public boolean isAlwaysOn() {
        return alwaysOn;
    }
    public void setAlwaysOn(boolean alwaysOn) {
        this.alwaysOn = alwaysOn;
    }

    public boolean isGenericIgnition() {
        return genericIgnition;
    }
    public void setGenericIgnition(boolean genericIgnition) {
        this.genericIgnition = genericIgnition;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }
    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public int getHardwareVersion() { return hardwareVersion; }
    public int getBuildNumber() { return buildNumber; }
    public int getApiVersion() { return apiVersion; }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
