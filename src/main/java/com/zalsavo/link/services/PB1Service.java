/*
 * Gives a typed view of one PB1 unit over ZigBee. Getters pull single attributes out of the
 * inherited zigBeeDataModel cache, keyed by manufacturer code, endpoint, cluster and attribute ID,
 * and turn raw values into booleans, enums, scaled temperatures or GPS fixes. Read methods fetch
 * attributes from the unit through the inherited client and unitId, one at a time or in bundles;
 * the bundle reads also clear the cache's stale flag. Writes build DEFAAttribute values and send
 * them. Several mask writes start from a cached mask and so need an earlier read, and the heating
 * writes patch related cached attributes according to the returned status. Pickup-time helpers
 * work out the next occurrence from a UTC date.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.IBlockingClient;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.CommandBundleBuilder;
import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.enums.pb1.PB1BatteryLevel;
import com.zalsavo.link.enums.pb1.PB1HeatingSetting;
import com.zalsavo.link.exception.DEFAServiceException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.helpers.ZigBeeBundleHelper;
import com.zalsavo.link.helpers.ZigBeeHelper;
import com.zalsavo.link.helpers.pb1.PB1Helper;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.model.pb1.AcpAlarmMask;
import com.zalsavo.link.model.pb1.GpsFix;
import com.zalsavo.link.model.zigbee.DEFAAttribute;
import com.zalsavo.link.model.zigbee.ZclStructElement;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every call on an instance shares the inherited cache, so almost every method locks on the
 * instance. This keeps a mask read-modify-write or a bundle refresh from interleaving with another
 * thread's synchronized reads.
 */
public class PB1Service extends DefaZigBeeService implements IPB1Service {

    /**
     * The client and unitId go to the superclass, and the helper calls below reach them as the
     * inherited client and unitId fields.
     */
    public PB1Service(IBlockingClient client, int unitId) {
        super(client, unitId);
    }

    /*
     * Manufacturer code
     */
    private static final int MANUFACTURER_CODE_DEFA                 = 0xCABB;

    /*
     * Endpoints
     */
    private static final int EP_GENERAL                             =   0x01;
    /**
     * Each feature sits on its own endpoint. The is...FunctionalityEnabled checks count a feature
     * as present only when its endpoint exists in the cached model.
     */
    private static final int EP_HEATING                             =   0x10;
    private static final int EP_SECURITY                            =   0x11;
    private static final int EP_GENERIC                             =   0x12;
    private static final int EP_TRACKING                            =   0x13;
    private static final int EP_ACP                                 =   0x14;

    /*
     * Cluster IDs
     */
    private static final int CLUSTER_ID_OTA                         = 0xFC10;

    /**
     * Shares EP_GENERAL with the OTA cluster; only readCommonAttributes reads the flash status and
     * flash address attributes from it.
     */
    private static final int CLUSTER_ID_MANUFACTURER_SPECIFIC       = 0xFC11;

    /**
     * Each cluster below pairs with one endpoint above in every lookup and write: heating with
     * EP_HEATING, security with EP_SECURITY, generic with EP_GENERIC, finder with EP_TRACKING and
     * ACP with EP_ACP.
     */
    private static final int CLUSTER_ID_HEATING                     = 0xFC00;
    private static final int CLUSTER_ID_SECURITY                    = 0xFC01;
    private static final int CLUSTER_ID_GENERIC                     = 0xFC02;
    private static final int CLUSTER_ID_FINDER                      = 0xFC03;
    private static final int CLUSTER_ID_ACP                         = 0xFC04;

    /*
     * Attribute IDs
     */
    private static final int ATTR_ID_PICKUP_TIMES               =   0x0001;
    /**
     * Attribute IDs are unique only within a cluster, so every lookup also passes the endpoint and
     * cluster. The IDs from here to the alert mask are read from the heating cluster.
     */
    private static final int ATTR_ID_HEATING_SETTING            =   0x0002;

    private static final int ATTR_ID_INTERIOR_TEMPERATURE       =   0x0004;
    private static final int ATTR_ID_EXTERIOR_TEMPERATURE       =   0x0005;
    private static final int ATTR_ID_MAINS_CONNECTED            =   0x0006;
    private static final int ATTR_ID_WARMUP_ACTIVE_TIMER        =   0x0007;
    private static final int ATTR_ID_CHANGE_HEATING_SWITCH_AFTER_IGNITION = 0x0008;

    /**
     * One ID names the alert status mask in the generic, heating and security clusters, and each
     * cluster keeps its own bits in its own copy.
     */
    private static final int ATTR_ID_ALERT_STATUS_MASK          =   0x0010;

    /**
     * Generic-cluster IDs. 0x0008 here and ATTR_ID_CHANGE_HEATING_SWITCH_AFTER_IGNITION share a
     * value but never meet, because one is looked up in the generic cluster and the other in the
     * heating cluster.
     */
    private static final int ATTR_ID_BATTERY_VOLTAGE            =   0x0008;
    private static final int ATTR_ID_BATTERY_LEVEL              =   0x0009;
    private static final int ATTR_ID_BACKUP_BATTERY_VOLTAGE     =   0x000C;
    private static final int ATTR_ID_IGNITION                   =   0x0100;

    /**
     * Finder-cluster IDs, always addressed on EP_TRACKING.
     */
    private static final int ATTR_ID_TRACKING_ENABLED           =   0x0000;
    private static final int ATTR_ID_GPS_FIX                    =   0x0001;

    /**
     * ACP-cluster IDs on EP_ACP. The GPS fix ID equals the finder one, but the two are separate
     * attributes in separate clusters.
     */
    private static final int ATTR_ID_ACP_GPS_FIX                =   0x0001;
    private static final int ATTR_ID_ACP_ALARM_MASK             =   0x0010;
    private static final int ATTR_ID_ACP_TRACK_DURATION         =   0x0002;
    private static final int ATTR_ID_ACP_TRACK_INTERVAL         =   0x0003;

    private static final int ATTR_ID_SECURITY_ENABLED           =   0x0000;
    private static final int ATTR_ID_SPEED_LIMIT                =   0x0011;

    /**
     * Read from the OTA cluster on EP_GENERAL, not from the generic cluster.
     */
    private static final int ATTR_ID_GSM_SIGNAL_STRENGTH        =   0x0041;

    /**
     * Both are read from the manufacturer-specific cluster, and only in readCommonAttributes.
     */
    private static final int ATTR_ID_FLASH_STATUS               =   0x0000;
    private static final int ATTR_ID_FLASH_ADDRESS              =   0x0001;

    /*
     * Command IDs
     */
    private static final int CMD_ACP_SEND_TEST                  =   0x0010;

    /*
     * Alert status mask bits
     */
    private static final int ALERT_MASK_BATTERY                 =   0x01;
    /**
     * Each bit belongs to one cluster's alert mask. Battery and GPAI are in the generic cluster;
     * speed, fence and ignition are in the security cluster; the activation-timer error is in the
     * heating cluster. Equal values such as 0x01 do not clash, because each mask is held
     * separately.
     */
    private static final int ALERT_MASK_GPAI                    =   0x04;
    private static final int ALERT_MASK_SPEED                   =   0x01;
    private static final int ALERT_MASK_FENCE                   =   0x02;
    private static final int ALERT_MASK_IGNITION                =   0x04;
    private static final int ALERT_MASK_ACTIVATION_TIMER_ERROR  =   0x01;

    /*
     * ZCL data type IDs
     */
    private static final int ZCL_TYPE_ID_BOOL                   =   0x10;
    /**
     * Numeric type IDs passed straight to DEFAAttribute constructors. Other writes pass a
     * ZclAttributeType value or its getType() instead, so the constructor accepts both forms.
     */
    private static final int ZCL_TYPE_ID_UINT16                 =   0x21;
    private static final int ZCL_TYPE_ID_ENUM8                  =   0x30;
    private static final int ZCL_TYPE_ID_OCTET_STRING           =   0x41;

    @Override
    public synchronized PB1HeatingSetting getHeatingSetting() {
        // Looks only in the cached model and sends nothing to the unit. It returns null when the
        // cache holds no such attribute; otherwise the raw integer goes through
        // PB1HeatingSetting.getByCode.
        DEFAAttribute heatingSettingAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_HEATING_SETTING);
        if (heatingSettingAttribute == null) {
            return null;
        }

        return PB1HeatingSetting.getByCode(heatingSettingAttribute.getIntegerValue());
    }

    @Override
    public synchronized Boolean getTrackingEnabled() {
        // Cache-only lookup. A missing attribute gives null rather than false, so callers can tell
        // "unknown" from "disabled".
        DEFAAttribute trackingEnabledAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, ATTR_ID_TRACKING_ENABLED);
        if (trackingEnabledAttribute == null) {
            return null;
        }

        return trackingEnabledAttribute.getBooleanValue();
    }

    @Override
    public synchronized Boolean getSecurityEnabled() {
        DEFAAttribute securityEnabledAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_SECURITY_ENABLED);
        if (securityEnabledAttribute == null) {
            return null;
        }

        return securityEnabledAttribute.getBooleanValue();
    }

    @Override
    public synchronized Integer getBatteryVoltage() {
        // The raw cached integer is returned unscaled; readCommonAttributes and
        // readPortalAttributes both refresh it.
        DEFAAttribute batteryVoltageAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_BATTERY_VOLTAGE);
        if (batteryVoltageAttribute == null) {
            return null;
        }

        return batteryVoltageAttribute.getIntegerValue();
    }

    @Override
    public synchronized Integer getBackupBatteryVoltage() {
        // Same lookup as the battery voltage but with the backup-battery ID.
        // readBackupBatteryVoltage refreshes this value from the unit.
        DEFAAttribute batteryVoltageAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_BACKUP_BATTERY_VOLTAGE);
        if (batteryVoltageAttribute == null) {
            return null;
        }

        return batteryVoltageAttribute.getIntegerValue();
    }

    @Override
    public synchronized PB1BatteryLevel getBatteryLevel() {
        DEFAAttribute batteryLevelAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_BATTERY_LEVEL);
        if (batteryLevelAttribute == null) {
            return null;
        }

        // The raw level code is mapped through PB1BatteryLevel.getByCode; a null attribute
        // short-circuits before the mapping.
        return PB1BatteryLevel.getByCode(batteryLevelAttribute.getIntegerValue());
    }

    @Override
    public synchronized Boolean getBatteryAlertEnabled() {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_ALERT_STATUS_MASK);
        if (alertStatusMaskAttribute == null) {
            return null;
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();

        // Tests bit 0x01 of the generic cluster's mask. A cached mask of 0x05 gives true, and 0x04
        // gives false.
        return ((alertStatusMask & ALERT_MASK_BATTERY) > 0);
    }

    @Override
    public synchronized Boolean getSpeedAlertEnabled() {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_ALERT_STATUS_MASK);
        if (alertStatusMaskAttribute == null) {
            return null;
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();

        // Bit 0x01 again, but here of the security cluster's mask, so it is independent of the
        // battery bit.
        return ((alertStatusMask & ALERT_MASK_SPEED) != 0);
    }

    @Override
    public synchronized Integer getSpeedLimit() {
        DEFAAttribute speedLimitAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_SPEED_LIMIT);
        // Null when the security cluster's speed limit is not cached; writeSpeedLimit only ever
        // sends values from 30 to 250.
        return speedLimitAttribute == null ? null : speedLimitAttribute.getIntegerValue();
    }

    @Override
    public synchronized Boolean getFenceTriggerEnabled() {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_ALERT_STATUS_MASK);
        if (alertStatusMaskAttribute == null) {
            return null;
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();

        // Fence bit 0x02 of the security mask. A mask of 0x06 gives true, and 0x05 gives false.
        return (Boolean)((alertStatusMask & ALERT_MASK_FENCE) != 0);
    }

    @Override
    public synchronized Boolean getIgnitionTriggerEnabled() {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_ALERT_STATUS_MASK);
        if (alertStatusMaskAttribute == null) {
            return null;
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();

        // Ignition bit 0x04 of the security mask. A mask of 0x05 gives true.
        return (Boolean)((alertStatusMask & ALERT_MASK_IGNITION) != 0);
    }

    @Override
    public Double getInteriorTemperature() {
        synchronized (this) {
            DEFAAttribute interiorTemperatureAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_INTERIOR_TEMPERATURE);
            if (interiorTemperatureAttribute == null) {
                return null;
            }
            // Casting before dividing keeps the tenths. A raw 215 gives 21.5 and a raw -35 gives
            // -3.5, where integer division would give 21 and -3.
            return ((double)interiorTemperatureAttribute.getIntegerValue()) / 10;
        }
    }

    @Override
    public Double getExteriorTemperature() {
        synchronized (this) {
            DEFAAttribute exteriorTemperatureAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_EXTERIOR_TEMPERATURE);
            if (exteriorTemperatureAttribute == null) {
                return null;
            }

            // The cast binds to the raw integer before the division, so this is the same tenths
            // scaling as the interior reading.
            return (double)exteriorTemperatureAttribute.getIntegerValue() / 10;
        }
    }

    @Override
    public synchronized Integer getWarmupActiveTimer() {
        DEFAAttribute warmupActiveTimerAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER);
        if (warmupActiveTimerAttribute == null) {
            return null;
        }

        return warmupActiveTimerAttribute.getIntegerValue();
    }

    @Override
    public Boolean getIgnition() {
        // Reads the cached generic-cluster ignition attribute as a boolean; like the other getters
        // it returns null when nothing is cached.
        DEFAAttribute ignitionAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_IGNITION);
        if (ignitionAttribute == null) {
            return null;
        }

        return ignitionAttribute.getBooleanValue();
    }

    @Override
    public synchronized boolean isWarmUpFunctionalityEnabled() {
        // True only if the cached model knows the heating endpoint; nothing is sent to the unit.
        return zigBeeDataModel.doesEndpointExist(EP_HEATING);
    }

    @Override
    public synchronized boolean isSecurityFunctionalityEnabled() {
        return zigBeeDataModel.doesEndpointExist(EP_SECURITY);
    }

    @Override
    public synchronized boolean isGenericFunctionalityEnabled() {
        return zigBeeDataModel.doesEndpointExist(EP_GENERIC);
    }

    @Override
    public synchronized boolean isFinderFunctionalityEnabled() {
        return zigBeeDataModel.doesEndpointExist(EP_TRACKING);
    }

    @Override
    public synchronized Boolean getMainsConnected() {
        // Besides real reads, writeHeatingSetting and writePickupTimes store a value here locally
        // after a RESERVED10 or RESERVED20 status.
        DEFAAttribute mainsConnectedAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_MAINS_CONNECTED);
        if (mainsConnectedAttribute == null) {
            return null;
        }

        return mainsConnectedAttribute.getBooleanValue();
    }

    @Override
    public synchronized Boolean getGPAIEnabled() {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_ALERT_STATUS_MASK);
        if (alertStatusMaskAttribute == null) {
            return null;
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();

        // GPAI bit 0x04 of the generic mask. A mask of 0x05 gives true, and 0x01 gives false.
        return (Boolean)((alertStatusMask & ALERT_MASK_GPAI) > 0);
    }

    @Override
    public synchronized Boolean getTimerActivationErrorAlertEnabled() {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_ALERT_STATUS_MASK);
        if (alertStatusMaskAttribute == null) {
            return null;
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();
        // Bit 0x01 of the heating cluster's own mask, separate from the generic battery bit of the
        // same value.
        return (alertStatusMask & ALERT_MASK_ACTIVATION_TIMER_ERROR) > 0;
    }

    @Override
    public synchronized Boolean getChangeHeatingSwitchAfterIgnitionEnabled() {
        // Refreshed from the unit by readChangeHeatingSwitchAfterIgnitionEnabled, which must run
        // first if nothing has been cached yet.
        DEFAAttribute changeHeatingSwitchAfterIgnitionAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_CHANGE_HEATING_SWITCH_AFTER_IGNITION);
        if (changeHeatingSwitchAfterIgnitionAttribute == null) {
            return null;
        }

        return changeHeatingSwitchAfterIgnitionAttribute.getBooleanValue();
    }

    @Override
    public synchronized GpsFix getGpsFix() {
        DEFAAttribute gpsFixAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, ATTR_ID_GPS_FIX);
        if (gpsFixAttribute == null) {
            return null;
        }

        // A GPS fix is a structured attribute. With no struct values there is nothing to build
        // from, so null is returned rather than an empty fix.
        List< ZclStructElement > gpsFixAttributeValues = gpsFixAttribute.getStructValues();
        if (gpsFixAttributeValues == null) {
            return null;
        }

        return new GpsFix(gpsFixAttributeValues);
    }

    @Override
    public synchronized Integer getGsmSignalStrength() {
        // Comes from the OTA cluster on EP_GENERAL and is returned raw.
        DEFAAttribute gsmSignalStrengthAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERAL, CLUSTER_ID_OTA, ATTR_ID_GSM_SIGNAL_STRENGTH);
        if (gsmSignalStrengthAttribute == null) {
            return null;
        }

        return gsmSignalStrengthAttribute.getIntegerValue();
    }

    @Override
    public synchronized List<PickupTime> readGetPickupTimes() throws ClientException, PB1ServiceException {
        // The read's return value is dropped. The call is made to refresh the cached pickup-times
        // attribute, which getPickupTimes then decodes. readAndGetSingleAttribute takes the
        // cluster before the endpoint, the reverse of getAttribute.
        readAndGetSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_HEATING, EP_HEATING, ATTR_ID_PICKUP_TIMES);

        return getPickupTimes();
    }

    @Override
    public synchronized Integer readBackupBatteryVoltage() throws ClientException, PB1ServiceException {
        // Fetches the value from the unit and casts it; anything other than an Integer makes the
        // cast throw ClassCastException.
        return (Integer)readAndGetSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_GENERIC, EP_GENERIC, ATTR_ID_BACKUP_BATTERY_VOLTAGE);
    }

    @Override
    public synchronized AcpAlarmMask readGetAcpAlarmMask() throws PB1ServiceException, ClientException {
        // Read from the unit, not the cache. writeAcpAlarmMask throws unless an alarm mask
        // attribute is already cached.
        Integer trackingAlarmMask = (Integer)readAndGetSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_ACP, EP_ACP, ATTR_ID_ACP_ALARM_MASK);

        return new AcpAlarmMask(trackingAlarmMask);
    }

    @Override
    public synchronized int readGetAcpTrackInterval() throws ClientException, PB1ServiceException {
        // The Integer is auto-unboxed into the int return, so a null read result would surface
        // here as a NullPointerException.
        Integer trackingInterval = (Integer)readAndGetSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_ACP, EP_ACP, ATTR_ID_ACP_TRACK_INTERVAL);
        return trackingInterval;
    }

    @Override
    public synchronized PB1HeatingSetting readGetHeatingSetting() throws ClientException, PB1ServiceException {
        // The device read and the getByCode mapping happen in one expression; the cast assumes the
        // value arrives as an Integer.
        return PB1HeatingSetting.getByCode((Integer)readAndGetSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_HEATING, EP_HEATING, ATTR_ID_HEATING_SETTING));
    }

    @Override
    public synchronized GpsFix readGetAcpGpsFix() throws ClientException, PB1ServiceException {
        // Unchecked cast: the read result is taken to be the list of struct elements that GpsFix
        // is built from.
        List<ZclStructElement> gpsFixAttributeValues = (List<ZclStructElement>)readAndGetSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_ACP, EP_ACP, ATTR_ID_ACP_GPS_FIX);
        return new GpsFix(gpsFixAttributeValues);
    }

    @Override
    public synchronized PickupTime getNextPickupTime(Date someDate) {
        // Decodes the cached pickup times on every call; an empty list leads to a null result
        // below.
        List<PickupTime> pickupTimes = getPickupTimes();

        // All clock fields come from a UTC calendar, so a pickup's hour and minute are compared as
        // UTC values whatever the JVM's default zone is.
        Calendar c = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTime(someDate);

        // Calendar's DAY_OF_WEEK number is turned into a CalendarDay, so the weekday sets below
        // can be tested directly.
        CalendarDay currentDay = CalendarDay.getByCalendarMagic(c.get(GregorianCalendar.DAY_OF_WEEK));

        // The best candidate and its distance in minutes. Both stay null until the first enabled
        // pickup is scored, so that one always wins the first comparison.
        PickupTime bestPickupTime = null;
        Integer minTillNextPickup = null;

        for(PickupTime p : pickupTimes) {
            // Disabled pickups are never candidates, whatever their days or cancelled state.
            if(!p.isEnabled()) {
                continue;
            }

            int minuteDiff = p.getRawMinute() - c.get(GregorianCalendar.MINUTE);
            // Minutes from now to the pickup's clock time today, possibly negative. At 10:30, a
            // 07:15 pickup gives (15 - 30) + (7 - 10) * 60 = -195.
            int minutesTillNextPickup = minuteDiff + (p.getRawHour() - c.get(GregorianCalendar.HOUR_OF_DAY)) * 60;

            CalendarDay day = currentDay;

            EnumSet<CalendarDay> ncs = p.getRawDays();
            // An empty day set means the pickup has no weekday pattern. A cancelled one is
            // dropped; otherwise it is pushed forward whole days until it is not in the past, so
            // -195 becomes 1245, one day later.
            if(ncs.isEmpty()) {
                if(p.isCancelled()) {
                    continue;
                }

                while(minutesTillNextPickup < 0) {
                    minutesTillNextPickup += 1440;
                    day = day.next();
                }
            } else {
                // With weekdays set, days are added until the time is not past and the day is in
                // the set. From Monday 10:30, a Wednesday 07:15 pickup goes -195, then 1245
                // (Tuesday), then 2685 (Wednesday). The loop depends on the set being non-empty.
                while(minutesTillNextPickup < 0 || !ncs.contains(day)) {
                    minutesTillNextPickup += 1440;
                    day = day.next();
                }

                // For days {Wednesday, Friday}, a cancelled Wednesday at 2685 steps through
                // Thursday to Friday, adding 1440 per day to reach 5565. The do-while always moves
                // at least once, because the cancelled day is itself in the set.
                if(p.isCancelled()) {
                    // skip the cancelled occurrence and move on to the next enabled day
                    do {
                        day = day.next();
                        minutesTillNextPickup += 1440;
                    } while(!ncs.contains(day));
                }
            }

            // The strict less-than keeps the earlier entry in list order when two pickups are
            // equally near.
            if(minTillNextPickup == null || minutesTillNextPickup < minTillNextPickup) {
                bestPickupTime = p;
                minTillNextPickup = minutesTillNextPickup;
            }
        }

        // Null when there are no pickups, or when every pickup is disabled or is a cancelled
        // one-off.
        return bestPickupTime;
    }

    @Override
    public synchronized List<PickupTime> getPickupTimes() {
        // Built afresh by PB1Helper from the cached model on each call, so it reflects whatever
        // the last read or local update stored.
        return PB1Helper.generatePickupTimes(zigBeeDataModel);
    }

    @Override
    public synchronized List<PickupTime> getSortedPickupTimes(TimeZone tz, boolean ignoreActivatedStatus) {
        List<PickupTime> pickupTimes = PB1Helper.generatePickupTimes(zigBeeDataModel);
        // The decoded list is replaced by PB1Helper's ordering for the given zone; the
        // activated-status flag is passed through unchanged.
        pickupTimes = PB1Helper.sortPickupTimes(pickupTimes, tz, ignoreActivatedStatus);
        return pickupTimes;
    }

    @Override
    public synchronized CalendarDay getNextPickupDay(Date someDate, PickupTime pickupTime) {
        getPickupTimes();

        // Uses the same UTC calendar and weekday mapping as getNextPickupTime.
        Calendar c = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTime(someDate);

        CalendarDay day = CalendarDay.getByCalendarMagic(c.get(GregorianCalendar.DAY_OF_WEEK));

        int minuteDiff = pickupTime.getRawMinute() - c.get(GregorianCalendar.MINUTE);
        // Same minute arithmetic as in getNextPickupTime: 07:15 against 10:30 gives -195.
        int minutesTillNextPickup = minuteDiff + (pickupTime.getRawHour() - c.get(GregorianCalendar.HOUR_OF_DAY)) * 60;

        EnumSet<CalendarDay> ncs = pickupTime.getRawDays();
        // A pickup with no weekdays yields the first day on which its time is not past, whatever
        // its cancelled or enabled state.
        if(ncs.isEmpty()) {
            while(minutesTillNextPickup < 0) {
                minutesTillNextPickup += 1440;
                day = day.next();
            }

            return day;
        } else {
            while(minutesTillNextPickup < 0 || !ncs.contains(day)) {
                minutesTillNextPickup += 1440;
                day = day.next();
            }

            if(pickupTime.isCancelled()) {
                // The assignment inside the condition advances the day before each test, so the
                // cancelled occurrence is always passed over. For {Wednesday, Friday}, a cancelled
                // Wednesday returns Friday.
                while(!ncs.contains(day = day.next())) {
                    minutesTillNextPickup += 1440;
                }
            }
        }

        return day;
    }

    @Override
    public synchronized List<ZbStatus> readCommonAttributes() throws PB1ServiceException, ClientException {
        // Bundles reads across every feature endpoint and hands them to sendCommandBundle in a
        // single call, so most of the cache is refreshed together.
        CommandBundleBuilder cb = new CommandBundleBuilder();
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, Arrays.asList(ATTR_ID_ALERT_STATUS_MASK, ATTR_ID_BATTERY_VOLTAGE, ATTR_ID_BATTERY_LEVEL));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, Arrays.asList(ATTR_ID_ALERT_STATUS_MASK, ATTR_ID_PICKUP_TIMES, ATTR_ID_HEATING_SETTING, ATTR_ID_INTERIOR_TEMPERATURE, ATTR_ID_EXTERIOR_TEMPERATURE, ATTR_ID_MAINS_CONNECTED, ATTR_ID_WARMUP_ACTIVE_TIMER));
        // The literal 0 equals ATTR_ID_TRACKING_ENABLED, so tracking-enabled is read alongside the
        // GPS fix.
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, Arrays.asList(0, ATTR_ID_GPS_FIX));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, Arrays.asList(ATTR_ID_ALERT_STATUS_MASK, ATTR_ID_SECURITY_ENABLED, ATTR_ID_SPEED_LIMIT));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERAL, CLUSTER_ID_OTA, Arrays.asList(ATTR_ID_GSM_SIGNAL_STRENGTH));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERAL, CLUSTER_ID_MANUFACTURER_SPECIFIC, Arrays.asList(ATTR_ID_FLASH_STATUS, ATTR_ID_FLASH_ADDRESS));

        // The statuses are returned as sendCommandBundle gives them; the caller must inspect them
        // to find failed attributes.
        List<ZbStatus> results = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, cb);
        // Runs only after sendCommandBundle returns. If it throws, the stale flag keeps its old
        // value, and isOnline reports from that flag.
        zigBeeDataModel.setStale(false);

        return results;
    }

    @Override
    public synchronized List<ZbStatus> readPortalAttributes() throws PB1ServiceException, ClientException {
        CommandBundleBuilder cb = new CommandBundleBuilder();
        // Narrower than readCommonAttributes, but it adds the backup battery voltage and ignition,
        // which the common read leaves out.
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, Arrays.asList(ATTR_ID_BATTERY_VOLTAGE, ATTR_ID_BACKUP_BATTERY_VOLTAGE, ATTR_ID_IGNITION));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, Arrays.asList(ATTR_ID_INTERIOR_TEMPERATURE, ATTR_ID_EXTERIOR_TEMPERATURE, ATTR_ID_MAINS_CONNECTED));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, Arrays.asList(ATTR_ID_GPS_FIX));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, Arrays.asList(ATTR_ID_ALERT_STATUS_MASK));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERAL, CLUSTER_ID_OTA, Arrays.asList(ATTR_ID_GSM_SIGNAL_STRENGTH));

        List<ZbStatus> results = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, cb);
        zigBeeDataModel.setStale(false);

        return results;
    }

    @Override
    public synchronized void cmdAcpSystemTest() throws DEFAServiceException, ClientException {
        // Sends the ACP test command with no payload. Nothing is returned, so any failure reaches
        // the caller only as one of the declared exceptions.
        ZigBeeHelper.sendClusterSpecificCmd(client, zigBeeDataModel, unitId, MANUFACTURER_CODE_DEFA, EP_ACP, CLUSTER_ID_ACP, CMD_ACP_SEND_TEST, null, false);
    }

    @Override
    public synchronized ZbStatus writeTrackingEnabled(boolean trackingEnabled) throws ClientException, PB1ServiceException {
        // Built from the argument alone; the write itself needs no cached value.
        DEFAAttribute trackingEnabledAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, ATTR_ID_TRACKING_ENABLED, ZclAttributeType.ZCL_TYPE_BOOL.getType(), trackingEnabled);
        DEFAAttribute gpsFixAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, ATTR_ID_GPS_FIX);

        // Checked before anything is sent, so a missing cached fix means the tracking flag is
        // never written.
        if(gpsFixAttribute == null) {
            throw new IllegalStateException("Fix attribute must have been read");
        }

        List<ZbStatus> result = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(trackingEnabledAttribute));

        // After the write, the cached fix's info element is rebuilt with fix-valid and
        // speed/course-valid cleared, then put back at struct index 3. The struct list therefore
        // needs at least four elements. This step runs whatever status the write returned.
        List<ZclStructElement> gpsFixAttributeValues = gpsFixAttribute.getStructValues();
        GpsFix gpsFix = new GpsFix(gpsFixAttributeValues);

        gpsFix.setFixValid(false);
        gpsFix.setSpeedAndCourseValid(false);

        gpsFixAttributeValues.set(3, gpsFix.getInfoElement());

        // Only one attribute was written, so the first status is the whole answer.
        return result.get(0);
    }

    @Override
    public synchronized ZbStatus writeSecurityEnabled(boolean securityEnabled) throws PB1ServiceException, ClientException {
        DEFAAttribute securityEnabledAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_SECURITY_ENABLED, ZclAttributeType.ZCL_TYPE_BOOL.getType(), securityEnabled);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(securityEnabledAttribute));
        return writeAttributesResult.get(0);
    }

    @Override
    public synchronized ZbStatus writeSpeedLimit(int speedLimit) throws PB1ServiceException, ClientException {
        // Both bounds are inclusive: 30 and 250 are sent, while 29 or 251 throw before anything
        // reaches the unit.
        if(speedLimit < 30 || speedLimit > 250) {
            throw new IllegalArgumentException("Speed limit must be between 30 and 250 km/h");
        }

        // Sent as ZCL_TYPE_BYTE, which holds the whole allowed range.
        DEFAAttribute speedLimitAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_SPEED_LIMIT, ZclAttributeType.ZCL_TYPE_BYTE.getType(), speedLimit);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(speedLimitAttribute));
        return writeAttributesResult.get(0);
    }

    @Override
    public synchronized ZbStatus writeSpeedAlertEnabled(boolean speedAlertEnabled) throws PB1ServiceException, ClientException {
        // Needs the security mask in the cache, as left by readCommonAttributes or
        // readPortalAttributes. Without it an IllegalStateException is thrown and nothing is sent.
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_ALERT_STATUS_MASK);
        if(alertStatusMaskAttribute == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();
        // Only the speed bit changes. A mask of 0x06 becomes 0x07 when enabling, and 0x07 becomes
        // 0x06 when disabling.
        if(speedAlertEnabled) {
            alertStatusMask |= ALERT_MASK_SPEED;
        } else {
            alertStatusMask &= ~ALERT_MASK_SPEED;
        }

        // The new attribute is built from the cached one plus the new mask value, rather than from
        // the constants.
        DEFAAttribute newAlertStatusMaskAttribute = new DEFAAttribute(alertStatusMaskAttribute, alertStatusMask);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlertStatusMaskAttribute));
        return writeAttributesResult.get(0);
    }

    @Override
    public synchronized ZbStatus writeSecurityTriggers(boolean triggerOnFence, boolean triggerOnIgnition) throws PB1ServiceException, ClientException {
        // Turning both triggers off is rejected before the cache is consulted.
        if(!triggerOnFence && !triggerOnIgnition) {
            throw new IllegalArgumentException("Unsatisfied requirement: At least one argument must be set to true");
        }

        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_SECURITY, CLUSTER_ID_SECURITY, ATTR_ID_ALERT_STATUS_MASK);
        if(alertStatusMaskAttribute == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();

        // The fence and ignition bits are set or cleared independently, and the speed bit is kept.
        // A mask of 0x05 with fence on and ignition off becomes 0x07, then 0x03.
        if(triggerOnFence) {
            alertStatusMask |= ALERT_MASK_FENCE;
        } else {
            alertStatusMask &= ~ALERT_MASK_FENCE;
        }

        if(triggerOnIgnition) {
            alertStatusMask |= ALERT_MASK_IGNITION;
        } else {
            alertStatusMask &= ~ALERT_MASK_IGNITION;
        }

        DEFAAttribute newAlertStatusMaskAttribute = new DEFAAttribute(alertStatusMaskAttribute, alertStatusMask);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlertStatusMaskAttribute));
        return writeAttributesResult.get(0);
    }

    @Override
    public synchronized ZbStatus writeBatteryAlertEnabled(boolean batteryAlertEnabled) throws PB1ServiceException, ClientException {
        // Uses the generic cluster's mask, the one that holds the battery and GPAI bits.
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_ALERT_STATUS_MASK);
        if(alertStatusMaskAttribute == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // only the other bits of the low byte are kept
        int alertStatusMask = (alertStatusMaskAttribute.getIntegerValue() & 0xFE) | (batteryAlertEnabled ? ALERT_MASK_BATTERY : 0);

        DEFAAttribute newAlertStatusMaskAttribute = new DEFAAttribute(alertStatusMaskAttribute, alertStatusMask);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlertStatusMaskAttribute));
        return writeAttributesResult.get(0);
    }

    @Override
    public synchronized ZbStatus writeGPAIEnabled(boolean gpaiEnabled) throws ClientException, PB1ServiceException {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, ATTR_ID_ALERT_STATUS_MASK);
        if(alertStatusMaskAttribute == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Only the GPAI bit changes: a mask of 0x01 becomes 0x05 when enabling, and higher bits
        // pass through unchanged.
        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();
        if(gpaiEnabled) {
            alertStatusMask |= ALERT_MASK_GPAI;
        } else {
            alertStatusMask &= ~ALERT_MASK_GPAI;
        }

        DEFAAttribute newAlertStatusMaskAttribute = new DEFAAttribute(alertStatusMaskAttribute, alertStatusMask);

        List<ZbStatus> results = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlertStatusMaskAttribute));

        return results.get(0);
    }

    @Override
    public synchronized void writeAcpTrackDuration(int duration) throws PB1ServiceException, ClientException {
        // Written as an unsigned 16-bit value with no range check here; the status of the write is
        // not returned.
        writeSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_ACP, EP_ACP, ATTR_ID_ACP_TRACK_DURATION, ZclAttributeType.ZCL_TYPE_USHORT, duration);
    }

    @Override
    public synchronized void writeAcpTrackInterval(int interval) throws PB1ServiceException, ClientException {
        writeSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_ACP, EP_ACP, ATTR_ID_ACP_TRACK_INTERVAL, ZclAttributeType.ZCL_TYPE_USHORT, interval);
    }

    @Override
    public synchronized void writeAcpAlarmMask(AcpAlarmMask mask) throws PB1ServiceException, ClientException {
        // The cached mask is required because applyToMask merges the requested changes into the
        // current value, and the write reuses the cached attribute's type.
        DEFAAttribute trackingAlarmMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_ACP, CLUSTER_ID_ACP, ATTR_ID_ACP_ALARM_MASK);
        if(trackingAlarmMaskAttribute == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        int alarmMask = mask.applyToMask(trackingAlarmMaskAttribute.getIntegerValue());

        writeSingleAttribute(MANUFACTURER_CODE_DEFA, CLUSTER_ID_ACP, EP_ACP, ATTR_ID_ACP_ALARM_MASK, trackingAlarmMaskAttribute.getType(), alarmMask);
    }

    @Override
    public synchronized ZbStatus writeChangeHeatingSwitchAfterIgnitionEnabled(boolean changeHeatingSwitchAfterIgnition) throws ClientException, PB1ServiceException {
        // Passes the ZclAttributeType constant itself rather than its getType() value.
        DEFAAttribute changeHeatingSwitchAfterIgnitionAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_CHANGE_HEATING_SWITCH_AFTER_IGNITION, ZclAttributeType.ZCL_TYPE_BOOL, changeHeatingSwitchAfterIgnition);
        List<ZbStatus> results = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(changeHeatingSwitchAfterIgnitionAttribute));
        return results.get(0);
    }

    @Override
    public synchronized ZbStatus readGpsFix() throws ClientException, PB1ServiceException {
        // Goes to the unit rather than the cache, and returns the status of the single attribute
        // read, not the fix itself.
        List<ZbStatus> results = ZigBeeHelper.readAttributes(client, zigBeeDataModel, unitId, MANUFACTURER_CODE_DEFA, EP_TRACKING, CLUSTER_ID_FINDER, Arrays.asList(ATTR_ID_GPS_FIX));
        return results.get(0);
    }

    @Override
    public synchronized ZbStatus readChangeHeatingSwitchAfterIgnitionEnabled() throws ClientException, PB1ServiceException {
        List<ZbStatus> results = ZigBeeHelper.readAttributes(client, zigBeeDataModel, unitId, MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, Arrays.asList(ATTR_ID_CHANGE_HEATING_SWITCH_AFTER_IGNITION));
        return results.get(0);
    }

    @Override
    public synchronized ZbStatus writeHeatingSetting(PB1HeatingSetting heatingSetting) throws PB1ServiceException, ClientException {
        // Sent as an 8-bit enumeration carrying the setting's code.
        DEFAAttribute heatingSettingAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_HEATING_SETTING, ZCL_TYPE_ID_ENUM8, heatingSetting.getCode());
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(heatingSettingAttribute));
        ZbStatus zbStatus = writeAttributesResult.get(0);

        // Both reserved statuses count as an accepted write. The new setting is cached straight
        // away, and then the heating state that the status implies is patched into the cache.
        if(ZbStatus.RESERVED10.equals(zbStatus) || ZbStatus.RESERVED20.equals(zbStatus)) {
            zigBeeDataModel.addOrUpdateAttribute(heatingSettingAttribute, true);

            // RESERVED10 caches a warmup timer of 1 and mains connected as true, and the caller
            // receives SUCCESS instead of the raw status.
            if(ZbStatus.RESERVED10.equals(zbStatus)) {
                DEFAAttribute warmupActiveTimerAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER, ZCL_TYPE_ID_UINT16, 1);
                zigBeeDataModel.addOrUpdateAttribute(warmupActiveTimerAttribute, false);

                DEFAAttribute mainsConnectedAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_MAINS_CONNECTED, ZCL_TYPE_ID_BOOL, true);
                zigBeeDataModel.addOrUpdateAttribute(mainsConnectedAttribute, false);

                return ZbStatus.SUCCESS;
            } else if(ZbStatus.RESERVED20.equals(zbStatus)) {
                DEFAAttribute warmupActiveTimerAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER, ZCL_TYPE_ID_UINT16, 0);
                zigBeeDataModel.addOrUpdateAttribute(warmupActiveTimerAttribute, false);

                DEFAAttribute mainsConnectedAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_MAINS_CONNECTED, ZCL_TYPE_ID_BOOL, false);
                zigBeeDataModel.addOrUpdateAttribute(mainsConnectedAttribute, false);
            }
        } else if(ZbStatus.SUCCESS.equals(zbStatus) && (PB1HeatingSetting.OFF.equals(heatingSetting) || PB1HeatingSetting.TIMER.equals(heatingSetting))) {
            DEFAAttribute warmupActiveTimerAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER, ZCL_TYPE_ID_UINT16, 0);
            zigBeeDataModel.addOrUpdateAttribute(warmupActiveTimerAttribute, false);
        }

        return zbStatus;
    }

    @Override
    public synchronized ZbStatus writePickupTimes(List<PickupTime> pickupTimes) throws PB1ServiceException, ClientException {
        // PB1Helper packs the pickup list into the byte form that is sent as an octet string.
        byte[] rawPickupTimes = PB1Helper.generateRawPickupTimes(pickupTimes);
        DEFAAttribute pickupTimesAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_PICKUP_TIMES, ZCL_TYPE_ID_OCTET_STRING, rawPickupTimes);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(pickupTimesAttribute));
        ZbStatus zbStatus = writeAttributesResult.get(0);

        // Same status handling as writeHeatingSetting, except that any plain SUCCESS clears the
        // cached warmup timer, whichever pickup times were written.
        if(ZbStatus.RESERVED10.equals(zbStatus) || ZbStatus.RESERVED20.equals(zbStatus)) {
            zigBeeDataModel.addOrUpdateAttribute(pickupTimesAttribute, true);

            if(ZbStatus.RESERVED10.equals(zbStatus)) {
                DEFAAttribute warmupActiveTimerAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER, ZCL_TYPE_ID_UINT16, 1);
                zigBeeDataModel.addOrUpdateAttribute(warmupActiveTimerAttribute, false);

                DEFAAttribute mainsConnectedAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_MAINS_CONNECTED, ZCL_TYPE_ID_BOOL, true);
                zigBeeDataModel.addOrUpdateAttribute(mainsConnectedAttribute, false);

                return ZbStatus.SUCCESS;
            } else if(ZbStatus.RESERVED20.equals(zbStatus)) {
                DEFAAttribute warmupActiveTimerAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER, ZCL_TYPE_ID_UINT16, 0);
                zigBeeDataModel.addOrUpdateAttribute(warmupActiveTimerAttribute, false);

                DEFAAttribute mainsConnectedAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_MAINS_CONNECTED, ZCL_TYPE_ID_BOOL, false);
                zigBeeDataModel.addOrUpdateAttribute(mainsConnectedAttribute, false);
            }
        } else if(ZbStatus.SUCCESS.equals(zbStatus)) {
            DEFAAttribute warmupActiveTimerAttribute = new DEFAAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_WARMUP_ACTIVE_TIMER, ZCL_TYPE_ID_UINT16, 0);
            zigBeeDataModel.addOrUpdateAttribute(warmupActiveTimerAttribute, false);
        }

        return zbStatus;
    }

    @Override
    public synchronized ZbStatus writeTimerActivationErrorAlertEnabled(boolean timerActivationErrorAlertEnabled) throws PB1ServiceException, ClientException {
        DEFAAttribute alertStatusMaskAttribute = zigBeeDataModel.getAttribute(MANUFACTURER_CODE_DEFA, EP_HEATING, CLUSTER_ID_HEATING, ATTR_ID_ALERT_STATUS_MASK);
        if(alertStatusMaskAttribute == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Uses the heating cluster's mask. A cached 0x03 with the alert disabled becomes 0x02, and
        // 0x02 with it enabled becomes 0x03.
        int alertStatusMask = alertStatusMaskAttribute.getIntegerValue();
        // only the other bits of the low byte are kept
        alertStatusMask = (alertStatusMask & 0xFE) | (timerActivationErrorAlertEnabled ? ALERT_MASK_ACTIVATION_TIMER_ERROR : 0);

        DEFAAttribute newAlertStatusMaskAttribute = new DEFAAttribute(alertStatusMaskAttribute, alertStatusMask);
        List<ZbStatus> writeAttributesResult = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlertStatusMaskAttribute));
        return writeAttributesResult.get(0);
    }

    @Override
    public boolean isOnline() {
        // Online here just means the cache is not marked stale. In this class only the bundle
        // reads touch the flag, and they only clear it.
        return !zigBeeDataModel.isStale();
    }

    @Override
    public synchronized List<ZbStatus> readAcpStatusValues() throws PB1ServiceException, ClientException {
        // A minimal bundle of battery voltage and GSM signal strength; like the other bundles, it
        // clears the stale flag only after the send returns.
        CommandBundleBuilder cb = new CommandBundleBuilder();
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERIC, CLUSTER_ID_GENERIC, Arrays.asList(ATTR_ID_BATTERY_VOLTAGE));
        cb.addReadAttributesCommand(MANUFACTURER_CODE_DEFA, EP_GENERAL, CLUSTER_ID_OTA, Arrays.asList(ATTR_ID_GSM_SIGNAL_STRENGTH));

        List<ZbStatus> results = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, cb);
        zigBeeDataModel.setStale(false);

        return results;
    }
}
