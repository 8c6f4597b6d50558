/*
 * Exposes one unit's ZigBee settings as typed getters, read refreshers and writers, all driven
 * through a shared ZigBeeDataModel and a blocking client. Getters look up attributes already
 * cached in the data model and return null, or throw for the version getters, when a value has not
 * been read yet. The read methods and most writers build a CommandBundleBuilder, hand it with the
 * data model to ZigBeeBundleHelper.sendCommandBundle and return the resulting statuses. Bitfield
 * writers rely on a cached copy of the attribute, so the matching read must have run first. Every
 * public method except the constructors and isOnline is synchronized on the instance, so calls on
 * one unit never interleave.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.IBlockingClient;
import com.zalsavo.link.dto.ZbArrayDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.CommandBundleBuilder;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.WriteAttributeRecordDto;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.enums.ZclWarningDevice;
import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.exception.RadioErasedException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.exception.ZbStatusException;
import com.zalsavo.link.helpers.SwitchyHelper;
import com.zalsavo.link.helpers.ZigBeeBundleHelper;
import com.zalsavo.link.helpers.ZigBeeHelper;
import com.zalsavo.link.model.CalendarEntry;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessUnpairedSensor;
import com.zalsavo.link.model.zigbee.DEFAAttribute;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The client, unitId and zigBeeDataModel used throughout come from DefaZigBeeService. Attribute
 * addresses appear as profile, endpoint, cluster and attribute id in getAttribute,
 * addReadAttributesCommand and the DEFAAttribute constructors. readAndGetSingleAttribute and
 * writeSingleAttribute take the cluster before the endpoint instead.
 */
public class SwitchyService extends DefaZigBeeService implements ISwitchyService {

    /**
     * Added to the requested setpoint to get the occupied setpoint in
     * writeThermostatUnoccupiedSetpoint, and in writeThermostatCurrentSetpoint when the zone
     * switch is off.
     */
    public static final int THERMOSTAT_UNOCCUPIED_HYSTERESIS = 2;
    public static final int THERMOSTAT_OCCUPIED_HYSTERESIS = 1;

    /**
     * Uses the supplied data model, so several services can share one model if the caller passes
     * the same instance.
     */
    public SwitchyService(IBlockingClient client, int unitId, ZigBeeDataModel zigBeeDataModel) {
        super(client, unitId, zigBeeDataModel);
    }

    public SwitchyService(IBlockingClient client, int unitId) {
        super(client, unitId);
    }

    /**
     * Only appends reads and sends nothing; the caller sends the bundle. The night mode flag is
     * read from endpoint 2 whatever the zone. The zone's switch setting and its follow-master,
     * alarm mask and alarm level attributes (1, 16, 17, 18 of cluster 64770) are read from the
     * zone's own endpoint. readManualStatuses, readRegulatorStatuses and readThermostatStatuses
     * share this block.
     */
    private synchronized void addCommonZoneCommandsToBundle(CommandBundleBuilder bundle, SwitchyZone zone) {
        // Read the night mode enabled setting
        bundle.addReadAttributesCommand(260, 2, 64768, Arrays.asList(20));

        // Read the switch setting
        bundle.addReadAttributesCommand(260, zone.getEndpointId(), 6, Arrays.asList(0));

        // Read zone follow-master and temperature alarm settings
        bundle.addReadAttributesCommand(260, zone.getEndpointId(), 64770,
                Arrays.asList(1,
                        16,
                        17,
                        18));
    }

    /**
     * Sends a pair request for one radio ID, then rereads paired-list attribute 0 in the same
     * bundle, so getDIYWDPairedList reflects the result without a second round trip.
     */
    @Override
    public synchronized void cmdDIYWDPairUnit(long radioId) throws SwitchyServiceException, ClientException {
        // Write the radio ID first
        ByteBuffer buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // The long is cast to int, so only its low 32 bits go out, least significant byte first.
        // For example, 0x12345678 is sent as 78 56 34 12.
        buf.putInt((int) radioId);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Command 0 on cluster 64772 carries the 4-byte radio ID as its whole payload.
        bundle.addClusterSpecificCommand(260, 2, 64772, 0, buf.array(), true);

        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized void cmdDIYWDStartPairingMode() throws SwitchyServiceException, ClientException {
        // Sent on its own with no payload and no follow-up read, so no cached list changes until
        // readDIYWDSensorLists runs.
        ZigBeeHelper.sendClusterSpecificCmd(client, zigBeeDataModel, unitId, 260, 2,
                64772, 2, null, true);
    }

    /**
     * Command 4 needs no radio ID. The paired list is reread in the same bundle so the cache drops
     * the removed units.
     */
    @Override
    public synchronized void cmdDIYWDUnpairAll() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addClusterSpecificCommand(260, 2, 64772,
                4, null, true);
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    /**
     * Same layout as cmdDIYWDPairUnit but with command 1. The 4-byte little-endian radio ID
     * selects the unit to remove.
     */
    @Override
    public synchronized void cmdDIYWDUnpairUnit(long radioId) throws SwitchyServiceException, ClientException {
        // Write the radio ID first
        ByteBuffer buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt((int) radioId);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addClusterSpecificCommand(260, 2, 64772,
                1, buf.array(), true);
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    /**
     * Command 3 is the per-unit settings command, also used for motion detection level and zone
     * ID. Here the payload is 6 bytes: the radio ID in 4 little-endian bytes, the type code, and
     * the LOCAL heat mode code. The mode is forced to LOCAL whatever the unit had before.
     */
    @Override
    public synchronized void cmdDIYWDWriteDimplexType(long radioId, SbDimplexType type) throws SwitchyServiceException, ClientException {
        // Write type and the mode as LOCAL
        ByteBuffer buf = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt((int) radioId);
        // Only the low 8 bits of the code are kept by the byte cast.
        buf.put((byte) type.code);
        buf.put((byte) SbDigiHeatMode.LOCAL.code);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addClusterSpecificCommand(260, 2,
                64772, 3, buf.array(), true);
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    /**
     * The payload is 5 bytes: the radio ID, then the level as one byte. The byte cast keeps the
     * low 8 bits, so a level of 300 would go out as 44.
     */
    @Override
    public synchronized void cmdDIYWDWriteMotionDetectionLevel(long radioId, int motionDetectionLevel) throws SwitchyServiceException, ClientException {
        // Write the new motion detection level first
        ByteBuffer buf = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt((int) radioId);
        buf.put((byte) motionDetectionLevel);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addClusterSpecificCommand(260, 2,
                64772, 3, buf.array(), true);
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    /**
     * Same 5-byte command 3 layout as the motion detection write, with the zone code in the last
     * byte.
     */
    @Override
    public synchronized void cmdDIYWDWriteNoboZoneId(long radioId, SbZone noboZoneId) throws SwitchyServiceException, ClientException {
        // Write the new zone ID
        ByteBuffer buf = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt((int) radioId);
        buf.put((byte) noboZoneId.code);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addClusterSpecificCommand(260, 2,
                64772, 3, buf.array(), true);
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    /**
     * Returns true only when both bits 0x01 and 0x80 of attribute 53 are set. 0x81 and 0xC1 give
     * true, and 0x80 gives false. The result is null when the attribute is not cached.
     */
    @Override
    public synchronized Boolean getBatteryAlarmEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 1, 53);
        if (attr == null) {
            return null;
        }

        return (attr.getIntegerValue() & 0x81) == 0x81;
    }

    /**
     * Raw attribute value, no scaling. readPowerConfiguration refreshes it.
     */
    @Override
    public synchronized Integer getBatteryVoltage() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 1, 32);
        return attr == null ? null : attr.getIntegerValue();
    }

    /**
     * Builds the calendar entries from the cached model relative to the current time, so two calls
     * can differ as the clock moves.
     */
    @Override
    public synchronized List<CalendarEntry> getCalendarEntries() {
        return SwitchyHelper.generateCalendarEntries(zigBeeDataModel, new Date());
    }

    /**
     * Attribute 34 holds the version the radio runs. A RadioErasedException from the conversion
     * reaches the caller unchanged.
     */
    @Override
    public synchronized Version getDIYWDCurrentRadioVersion() throws RadioErasedException {
        return SwitchyHelper.radioVersionAttributeToVersion(zigBeeDataModel.getAttribute(260, 2, 64772, 34));
    }

    /**
     * Same conversion on attribute 32, but here a RadioErasedException is rethrown as an unchecked
     * IllegalStateException.
     */
    @Override
    public synchronized Version getDIYWDMinimumRadioVersion() {
        try {
            return SwitchyHelper.radioVersionAttributeToVersion(zigBeeDataModel.getAttribute(260, 2, 64772, 32));
        } catch (RadioErasedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Attribute 0 holds the paired units as a byte array. It is refreshed by readDIYWDSensorLists
     * and by the pair and unpair commands.
     */
    @Override
    public synchronized List<SbNordicWirelessUnit> getDIYWDPairedList() {
        DEFAAttribute pairedAttr = zigBeeDataModel.getAttribute(260, 2, 64772, 0);
        if (pairedAttr == null) {
            return null;
        }

        // Decode attribute and return
        return SbNordicWirelessUnit.deserializeList(pairedAttr.getByteArray());
    }

    /**
     * Attribute 36 is refreshed by readDIYWDRadioVersionAttributes.
     */
    @Override
    public synchronized Integer getDIYWDRadioId() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 36);
        return attr == null ? null : attr.getIntegerValue();
    }

    /**
     * Attribute 33 is the value writeDIYWDRequestRadioVersion writes. As in the minimum version
     * getter, RadioErasedException becomes IllegalStateException.
     */
    @Override
    public synchronized Version getDIYWDRequestRadioVersion() {
        try {
            return SwitchyHelper.radioVersionAttributeToVersion(zigBeeDataModel.getAttribute(260, 2, 64772, 33));
        } catch (RadioErasedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Bit 0x04 of flag attribute 16, which also holds the timeout (0x01) and smoke test (0x08)
     * bits. For example, flags 0x0D yield true for all three getters.
     */
    @Override
    public synchronized Boolean getDIYWDSmokeAlarmEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 16);
        if (attr == null) {
            return null;
        }
        return (attr.getIntegerValue() & 4) != 0;
    }

    /**
     * Raw value of attribute 2, read back by readDIYWDAlarmAttributes and written as a byte by
     * writeDIYWDSmokeCoolDownDelay.
     */
    @Override
    public synchronized Integer getDIYWDSmokeCoolDownDelay() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 2);
        return attr == null ? null : attr.getIntegerValue();
    }

    /**
     * Bit 0x08 of flag attribute 16. Flags 0x05 give false here.
     */
    @Override
    public synchronized Boolean getDIYWDSmokeTestAlarmEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 16);
        if (attr == null) {
            return null;
        }
        return (attr.getIntegerValue() & 8) != 0;
    }

    /**
     * Bit 0x01 of flag attribute 16. Flags 0x0C give false here.
     */
    @Override
    public synchronized Boolean getDIYWDTimeoutAlarmEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 16);
        if (attr == null) {
            return null;
        }
        return (attr.getIntegerValue() & 1) != 0;
    }

    /**
     * Attribute 1 holds the unpaired sensors as binary. It is decoded with a different factory
     * than the paired list in attribute 0.
     */
    @Override
    public synchronized List<SbWirelessUnpairedSensor> getDIYWDUnpairedList() {
        DEFAAttribute unpairedAttr = zigBeeDataModel.getAttribute(260, 2, 64772, 1);
        if (unpairedAttr == null) {
            return null;
        }

        // Decode attribute and return
        return SbWirelessUnpairedSensor.createListFromBinary(unpairedAttr.getByteArray());
    }

    /**
     * Raw value of attribute 18, written as a UINT32 by writeDayStartTime.
     */
    @Override
    public synchronized Long getDayStartTime() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2,
                64768, 18);
        return attr == null ? null : attr.getLongValue();
    }

    /**
     * Maps the cached code of attribute 5 to the enum. An unknown code is left to
     * SbDigiHeatMode.getMode.
     */
    @Override
    public synchronized SbDigiHeatMode getDigiHeatMode() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 5);
        if (attr == null) {
            return null;
        }

        return SbDigiHeatMode.getMode(attr.getIntegerValue());
    }

    /**
     * Read from endpoint 3 of cluster 1280, unlike most settings, which sit on endpoint 2.
     */
    @Override
    public synchronized Boolean getFollowMainIntrusionAlarmSwitch() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 3,
                1280,
                32418);
        return attr == null ? null : attr.getBooleanValue();
    }

    /**
     * Only bit 0 of the attribute 32416 bitfield counts. 0x03 gives true and 0x02 gives false.
     * writeGPAIEnabled changes the same bit.
     */
    @Override
    public synchronized Boolean getGPAIEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 3,
                1280,
                32416);
        if (attr == null) {
            return null;
        }

        return (attr.getIntegerValue() & 1) == 1;
    }

    /**
     * Boolean attribute 0 of cluster 64768, the value writeHeatingSwitchSetting writes.
     */
    @Override
    public synchronized Boolean getHeatingSwitchSetting() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2,
                64768, 0);
        if (attr == null) {
            return null;
        }

        return attr.getBooleanValue();
    }

    /**
     * The attribute address is the same for every warning device; only the endpoint comes from the
     * enum.
     */
    @Override
    public synchronized Integer getIASWarningDuration(ZclWarningDevice warningDevice) {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, warningDevice.getEndpoint(), 1280, 32419);
        return attr == null ? null : attr.getIntegerValue();
    }

    /**
     * Returns true only when both low bits (0x03) are set. 0x07 gives true and 0x02 gives false.
     */
    @Override
    public synchronized Boolean getMainsAlarmEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 1, 16);
        if (attr == null) {
            return null;
        }

        return (attr.getIntegerValue() & 3) == 3;
    }

    /**
     * Written by writeMasterIntrusionAlarmSwitch on endpoint 2, whereas the follow flag lives on
     * endpoint 3.
     */
    @Override
    public synchronized Boolean getMasterIntrusionAlarmSwitch() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2,
                64768, 1);
        return attr == null ? null : attr.getBooleanValue();
    }

    /**
     * Also refreshed by every zone read that uses addCommonZoneCommandsToBundle.
     */
    @Override
    public synchronized Boolean getNightModeEnabled() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64768, 20);
        return attr == null ? null : attr.getBooleanValue();
    }

    /**
     * Raw value of attribute 19, written as a UINT32 by writeNightStartTime.
     */
    @Override
    public synchronized Long getNightStartTime() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64768, 19);
        return attr == null ? null : attr.getLongValue();
    }

    /**
     * The value is stored in hundredths of a degree, so a cached 2150 returns 21.5.
     */
    @Override
    public synchronized Double getOutsideTemperature() {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 1026, 0);
        if (attr == null) {
            return null;
        }

        // -32768 marks an invalid measurement
        if ((short) attr.getIntegerValue().intValue() == -32768) {
            return null;
        }

        return attr.getIntegerValue() / 100.0;
    }

    @Override
    public synchronized Integer getSignalStrength() {
        // Uses profile 51899 and endpoint 1, unlike the other getters. readNetwork refreshes
        // exactly this attribute.
        DEFAAttribute attr = zigBeeDataModel.getAttribute(51899, 1, 64528, 65);
        return attr == null ? null : attr.getIntegerValue();
    }

    @Override
    public synchronized Boolean getTemperatureAlarmEnabled() {
        // Attribute 32 of cluster 64768, the mask written by the single-argument
        // writeTemperatureAlarmEnabled.
        DEFAAttribute alarmMask = zigBeeDataModel.getAttribute(260, 2, 64768, 32);
        if (alarmMask == null) {
            return null;
        }

        // Low temperature alarm enabled and high temperature alarm enabled
        int alarmMaskValue = alarmMask.getIntegerValue();
        // Shifting right by 1 and masking with 0x03 tests bits 1 and 2 together. 0x06 gives 3 and
        // so true; 0x02 gives 1 and so false.
        boolean enabled = ((alarmMaskValue >> 1) & 0x03) == 0x03;
        return enabled;
    }

    @Override
    public synchronized Integer getWDMaxDuration() {
        DEFAAttribute maxDuration = zigBeeDataModel.getAttribute(260, 2, 1282, 0);
        return maxDuration == null ? null : maxDuration.getIntegerValue();
    }

    @Override
    public synchronized Zone getZone(SwitchyZone switchyZone) {
        // Built from cached attributes only, so values not yet read are missing from the Zone.
        return SwitchyHelper.generateZone(zigBeeDataModel, switchyZone.getEndpointId());
    }

    @Override
    public synchronized List<Zone> getZones() {
        return SwitchyHelper.generateZones(zigBeeDataModel);
    }

    /**
     * Not synchronized. It only reflects the stale flag, which readAllCustomerAttributes and
     * readOverview clear after a successful read.
     */
    @Override
    public boolean isOnline() {
        return !zigBeeDataModel.isStale();
    }

    /**
     * Sends one large bundle covering the customer settings, four reads per zone, alarm,
     * temperature, DIYWD, status and notification attributes. It marks the model fresh only if
     * every returned status is acceptable.
     */
    @Override
    public synchronized List<ZbStatus> readAllCustomerAttributes() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Request customer attributes
        bundle.addReadAttributesCommand(260, 2, 64768, Arrays.asList(
                0,
                1,
                17,
                18,
                19,
                20
        ));

        // For each zone endpoint, reads the thermostat setpoints, regulator levels, zone
        // attributes and switch setting. Adding a zone to the enum adds four reads here.
        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            int zoneEndpointId = switchyZone.getEndpointId();
            // Request thermostat attributes
            bundle.addReadAttributesCommand(260, zoneEndpointId, 513, Arrays.asList(
                    0,
                    17,
                    18,
                    19,
                    20,
                    32432,
                    32433,
                    32434,
                    32435));

            // Request regulator attributes
            bundle.addReadAttributesCommand(260, zoneEndpointId, 64771, Arrays.asList(
                    0,
                    1,
                    32432,
                    32433));

            // Request zone attributes
            bundle.addReadAttributesCommand(260, zoneEndpointId, 64770, Arrays.asList(
                    0,
                    1,
                    16,
                    17,
                    18));

            // Request switch setting
            bundle.addReadAttributesCommand(260, zoneEndpointId, 6, Arrays.asList(0));
        }

        // Read IAS WD attributes
        bundle.addReadAttributesCommand(260, 2, 1282, Arrays.asList(0));

        // Read outside temperature
        bundle.addReadAttributesCommand(260, 2, 1026, Arrays.asList(
                0));

        // DIYWD basic information
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0, 5, 16));

        // Read status attributes
        bundle.addReadAttributesCommand(51899, 1, 64529, Arrays.asList(0, 1));

        // The notification attributes are appended last, so their reads ride in the same request
        // as everything above.
        SwitchyHelper.addNotificationAttributes(bundle);

        List<ZbStatus> statuses = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
        // UNSUPPORTED_ATTRIBUTE is tolerated, so a unit lacking some attributes still counts as
        // read. Any other status throws, and the exception carries the whole status list, not just
        // the failing entry.
        for (ZbStatus status : statuses) {
            if (status == ZbStatus.SUCCESS || status == ZbStatus.UNSUPPORTED_ATTRIBUTE) {
                continue;
            }
            throw new ZbStatusException(statuses);
        }

        // Reached only when no exception was thrown above. A failed send or a bad status leaves
        // the stale flag as it was.
        zigBeeDataModel.setStale(false);

        return statuses;
    }

    @Override
    public synchronized List<ZbStatus> readDIYWDAlarmAttributes() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Attributes 2 and 16 back the cool-down and alarm flag getters. The statuses are handed
        // back unchecked for the caller to inspect.
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(2, 16));
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized List<ZbStatus> readDIYWDRadioVersionAttributes() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Refreshes the minimum, requested and current radio versions and the radio ID for the
        // matching getters.
        bundle.addReadAttributesCommand(260, 2, 64772,
                Arrays.asList(32, 33, 34, 36));
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized void readDIYWDSensorLists() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // The paired (0) and unpaired (1) lists are requested as two separate read commands in one
        // bundle.
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(0));
        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(1));
        List<ZbStatus> statuses = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
        // Failures surface through the helper's status check, since nothing is returned.
        ZigBeeHelper.assertZbStatuses(statuses);
    }

    @Override
    public synchronized int readGetArmDelay() throws SwitchyServiceException, ClientException {
        // The result is cast to Integer and unboxed, so a null from the helper throws
        // NullPointerException and a non-Integer throws ClassCastException.
        return (Integer) readAndGetSingleAttribute(260, 1280, 4, 32449);
    }

    @Override
    public synchronized int readGetClearDelay() throws SwitchyServiceException, ClientException {
        // Reads from endpoint 3, while the arm and trigger delays use endpoint 4.
        return (Integer) readAndGetSingleAttribute(260, 1280, 3, 32417);
    }

    /**
     * Endpoint 4, attribute 32448; writeTriggerDelay writes the same address.
     */
    @Override
    public synchronized int readGetTriggerDelay() throws SwitchyServiceException, ClientException {
        return (Integer) readAndGetSingleAttribute(260, 1280, 4, 32448);
    }

    @Override
    public synchronized List<ZbStatus> readManualStatuses(SwitchyZone switchyZone) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Only the shared zone reads are needed, with no thermostat or regulator attributes.
        addCommonZoneCommandsToBundle(bundle, switchyZone);
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized ZbStatus readNetwork() throws ClientException, SwitchyServiceException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addReadAttributesCommand(51899, 1, 64528, Arrays.asList(65));
        // Returns element 0 of the status list and nothing else.
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized List<ZbStatus> readNightModeAttributes() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Covers day start (18), night start (19), the calendar array (17) and the night mode flag
        // (20). Unlike readOverview, this does not touch the stale flag.
        bundle.addReadAttributesCommand(260, 2, 64768, Arrays.asList(
                18,
                19,
                17,
                20));

        List<ZbStatus> statuses = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
        // Same acceptance rule as readAllCustomerAttributes: SUCCESS and UNSUPPORTED_ATTRIBUTE
        // pass, and anything else throws with the full list.
        for (ZbStatus status : statuses) {
            if (status == ZbStatus.SUCCESS || status == ZbStatus.UNSUPPORTED_ATTRIBUTE) {
                continue;
            }
            throw new ZbStatusException(statuses);
        }
        return statuses;
    }

    @Override
    public synchronized List<ZbStatus> readNotificationAttributes() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // The helper decides which attributes are read. This method only adds the status check.
        SwitchyHelper.addNotificationAttributes(bundle);

        List<ZbStatus> statuses = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
        for (ZbStatus status : statuses) {
            if (status == ZbStatus.SUCCESS || status == ZbStatus.UNSUPPORTED_ATTRIBUTE) {
                continue;
            }
            throw new ZbStatusException(statuses);
        }

        return statuses;
    }

    /**
     * A lighter refresh than readAllCustomerAttributes: only attribute 0 of the thermostat and
     * zone clusters per zone, plus the temperature alarm mask (32). A full pass still clears the
     * stale flag.
     */
    @Override
    public synchronized List<ZbStatus> readOverview() throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();

        // Request overview attributes
        bundle.addReadAttributesCommand(260, 2, 64768, Arrays.asList(
                0,
                1,
                17,
                20,
                32));

        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            int zoneEndpointId = switchyZone.getEndpointId();
            // Request thermostat attributes
            bundle.addReadAttributesCommand(260, zoneEndpointId, 513, Arrays.asList(
                    0));
            // Request zone mode
            bundle.addReadAttributesCommand(260, zoneEndpointId, 64770,
                    Arrays.asList(0));
        }

        bundle.addReadAttributesCommand(260, 2, 1026, Arrays.asList(
                0));

        bundle.addReadAttributesCommand(260, 2, 64772, Arrays.asList(5));

        // Read status attributes
        bundle.addReadAttributesCommand(51899, 1,
                64529, Arrays.asList(0, 1));

        // The same tolerance for UNSUPPORTED_ATTRIBUTE applies before the model is marked fresh.
        List<ZbStatus> statuses = ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
        for (ZbStatus status : statuses) {
            if (status == ZbStatus.SUCCESS || status == ZbStatus.UNSUPPORTED_ATTRIBUTE) {
                continue;
            }
            throw new ZbStatusException(statuses);
        }

        zigBeeDataModel.setStale(false);

        return statuses;
    }

    @Override
    public synchronized ZbStatus readPowerConfiguration() throws ClientException, SwitchyServiceException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Refreshes only attribute 32 for getBatteryVoltage. The alarm masks in cluster 1 are not
        // part of this read.
        bundle.addReadAttributesCommand(260, 2, 1, Arrays.asList(32));
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized List<ZbStatus> readRegulatorStatuses(SwitchyZone switchyZone) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // The regulator's occupied, unoccupied, current and night levels are read before the
        // shared zone reads.
        bundle.addReadAttributesCommand(260, switchyZone.getEndpointId(), 64771, Arrays.asList(
                32432,
                32433,
                0,
                1));
        addCommonZoneCommandsToBundle(bundle, switchyZone);
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized List<ZbStatus> readThermostatStatuses(SwitchyZone switchyZone) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Request climate related status
        bundle.addReadAttributesCommand(260, switchyZone.getEndpointId(), 513, Arrays.asList(
                17,
                18,
                19,
                20,
                32432,
                32433,
                32434,
                32435));
        addCommonZoneCommandsToBundle(bundle, switchyZone);
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized void writeArmDelay(int armDelay) throws SwitchyServiceException, ClientException {
        // Endpoint 4, attribute 32449 of cluster 1280, as an unsigned 16-bit value, matching
        // readGetArmDelay.
        writeSingleAttribute(260, 1280, 4, 32449,
                ZclAttributeType.ZCL_TYPE_USHORT, armDelay);
    }

    @Override
    public synchronized ZbStatus writeBatteryAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        // The cached mask is needed so that bits other than the alarm bits keep their current
        // values.
        DEFAAttribute alarmMask = zigBeeDataModel.getAttribute(260, 2, 1, 53);
        if (alarmMask == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Set or clear the battery alarm bits, keeping the other bits of the low byte
        int newAlarmValue = (alarmMask.getIntegerValue() & 0x7e) | (enabled ? 0x81 : 0);
        // The new attribute is built from the cached one with only the value replaced, so the
        // write goes to the same address.
        DEFAAttribute newAlarm = new DEFAAttribute(alarmMask, newAlarmValue);
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlarm)).get(0);
    }

    @Override
    public synchronized ZbStatus writeCalendarEntries(List<CalendarEntry> calendarEntries) throws SwitchyServiceException, ClientException {
        // The raw rows are wrapped as an array of 32-bit bitmaps and written to attribute 17 with
        // type code 72. No read-back is added, so the cache keeps the old entries until
        // readNightModeAttributes runs.
        List arrayRows = SwitchyHelper.generateRawCalendarEntries(calendarEntries);
        DEFAAttribute attr = new DEFAAttribute(260, 2, 64768, 17, 72,
                new ZbArrayDto(arrayRows, ZclAttributeType.ZCL_TYPE_32BITMAP));
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attr)).get(0);
    }

    @Override
    public synchronized void writeClearDelay(int clearDelay) throws SwitchyServiceException, ClientException {
        writeSingleAttribute(260, 1280, 3, 32417,
                ZclAttributeType.ZCL_TYPE_USHORT, clearDelay);
    }

    @Override
    public synchronized void writeDIYWDRequestRadioVersion(Version version) throws SwitchyServiceException, ClientException {
        // A version with a letter is rejected before any component is looked at.
        if (version.getLetter() != null) {
            throw new IllegalArgumentException("HPRF version cannot have a letter.");
        }
        int major = 0, minor = 0;
        // Two components map to major and minor, one means minor 0, and none means 0.0. For
        // example, 3 is treated as 3.0.
        switch (version.getVersion().length) {
            case 2:
                major = version.getVersion()[0];
                minor = version.getVersion()[1];
                break;
            case 1:
                major = version.getVersion()[0];
                minor = 0;
                break;
            case 0:
                major = 0;
                minor = 0;
                break;
            default:
                throw new IllegalArgumentException("HPRF version can only have two components (x.y).");
        }
        // Each part must fit in one byte, and 255.255 (0xFFFF) is refused.
        if (major < 0 || major > 255 || minor < 0 || minor > 255 || (major == 255 && minor == 255)) {
            throw new IllegalArgumentException("HPRF version must be between 0.0 and 255.254 inclusive.");
        }
        // Packs major into the high byte: 3.7 becomes 0x0307, which is 775.
        writeSingleAttribute(260, 64772, 2,
                33, ZclAttributeType.ZCL_TYPE_16BITMAP, major << 8 | minor);
    }

    @Override
    public synchronized void writeDIYWDSmokeAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 16);
        if (attr == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Clears only bit 0x04 and keeps every other flag, including bits above the low byte.
        // Flags 0x09 enabled become 0x0D.
        int newFlags = (attr.getIntegerValue() & ~0x04) | (enabled ? 0x04 : 0);
        // The type is taken from the cached attribute, not fixed here. This write does not go
        // through a bundle, so nothing is reread.
        writeSingleAttribute(260, 64772, 2,
                16, attr.getType(), newFlags);
    }

    @Override
    public synchronized void writeDIYWDSmokeCoolDownDelay(Integer smokeCoolDownDelay) throws SwitchyServiceException, ClientException {
        // Written as a single byte. This method does not range-check the value.
        writeSingleAttribute(260, 64772, 2,
                2, ZclAttributeType.ZCL_TYPE_BYTE, smokeCoolDownDelay);
    }

    @Override
    public synchronized void writeDIYWDSmokeTestAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 16);
        if (attr == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Same read-modify-write on bit 0x08. Flags 0x0D disabled become 0x05.
        int newFlags = (attr.getIntegerValue() & ~0x08) | (enabled ? 0x08 : 0);
        writeSingleAttribute(260, 64772, 2,
                16, attr.getType(), newFlags);
    }

    @Override
    public synchronized void writeDIYWDTimeoutAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64772, 16);
        if (attr == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Same read-modify-write on bit 0x01. Flags 0x0C enabled become 0x0D.
        int newFlags = (attr.getIntegerValue() & ~0x01) | (enabled ? 0x01 : 0);
        writeSingleAttribute(260, 64772, 2,
                16, attr.getType(), newFlags);
    }

    @Override
    public synchronized ZbStatus writeDayStartTime(long startTime) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // The write comes first in the bundle, and the appended reads refresh each zone's current
        // setpoint and regulator level, which the new day start can change.
        bundle.addWriteAttributesCommand(260, 2, 64768,
                Arrays.asList(new WriteAttributeRecordDto(18, ZclAttributeType.ZCL_TYPE_UINT32, startTime)));
        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());
            SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());
        }
        // Element 0 of the status list is all that is returned; statuses of the appended requests
        // are dropped.
        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeDigiHeatMode(SbDigiHeatMode mode) throws SwitchyServiceException, ClientException {
        // Attribute 5 is written with type code 48, the same attribute getDigiHeatMode reads.
        DEFAAttribute attr = new DEFAAttribute(260, 2, 64772, 5, 48, Integer.valueOf(mode.getCode()));
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attr)).get(0);
    }

    @Override
    public synchronized void writeFollowMainIntrusionAlarmSwitch(boolean followMainIntrusionAlarmSwitch) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Writes the follow flag on endpoint 3, then rereads the GPAI bitfield (32416) in the same
        // bundle. Every status is checked by assertZbStatuses.
        bundle.addWriteAttributesCommand(260, 3, 1280,
                Arrays.asList(new WriteAttributeRecordDto(32418,
                        ZclAttributeType.ZCL_TYPE_BOOL, followMainIntrusionAlarmSwitch)));
        bundle.addReadAttributesCommand(260, 3, 1280, Arrays.asList(32416));
        ZigBeeHelper.assertZbStatuses(ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle));
    }

    @Override
    public synchronized ZbStatus writeFollowMaster(SwitchyZone switchyZone, boolean enabled) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Toggles follow-master (attribute 1 of cluster 64770) for one zone. The switch setting
        // and current setpoint and regulator level are then reread, since following the master can
        // change them.
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 64770,
                Arrays.asList(new WriteAttributeRecordDto(1, ZclAttributeType.ZCL_TYPE_BOOL, enabled)));
        // Cause a read of the switch setting after writing...
        bundle.addReadAttributesCommand(260, switchyZone.getEndpointId(), 6, Arrays.asList(0));
        SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());
        SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeGPAIEnabled(boolean gpaiEnabled) throws SwitchyServiceException, ClientException {
        // The cached bitfield is needed so that bits 1 to 7 survive the write.
        DEFAAttribute gpaiBitfield = zigBeeDataModel.getAttribute(260, 3, 1280, 32416);
        if (gpaiBitfield == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }
        // The 0xfe mask clears bit 0 and anything above the low byte. For example, 0x06 enabled
        // becomes 0x07.
        int newGPAIValue = (gpaiBitfield.getIntegerValue() & 0xfe) | (gpaiEnabled ? 1 : 0);
        DEFAAttribute newGPAIBitfield = new DEFAAttribute(gpaiBitfield, newGPAIValue);

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newGPAIBitfield)).get(0);
    }

    @Override
    public synchronized ZbStatus writeHeatingSwitchSetting(boolean enabled) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // The main switch lives on endpoint 2. Each zone's switch, current setpoint and regulator
        // level are reread because they depend on it.
        bundle.addWriteAttributesCommand(260, 2, 64768,
                Arrays.asList(new WriteAttributeRecordDto(0, ZclAttributeType.ZCL_TYPE_BOOL, enabled)));
        // Cause a read of the switch setting after writing...
        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            bundle.addReadAttributesCommand(260, switchyZone.getEndpointId(), 6, Arrays.asList(0));
            SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());
            SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());
        }

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeHighTemperatureAlarmLevel(SwitchyZone switchyZone, int highTemperatureAlarmLevel) throws SwitchyServiceException, ClientException {
        // The cached low level (attribute 17) must exist to validate the new high level.
        // readAllCustomerAttributes or a zone status read fills it.
        DEFAAttribute lowTemp = zigBeeDataModel.getAttribute(260, switchyZone.getEndpointId(), 64770, 17);
        if (lowTemp == null) {
            throw new IllegalStateException("Low temperature level must be available in order to validate new high temperature level");
        }
        // Equal levels are accepted: with a low of 5, a high of 5 passes and a high of 4 throws.
        if (highTemperatureAlarmLevel < lowTemp.getIntegerValue()) {
            throw new IllegalArgumentException("High temperature level cannot be lower than low temperature level");
        }

        // Written with type code 40 and no read-back, so the cache keeps the old high level until
        // the next read.
        DEFAAttribute highTemp = new DEFAAttribute(260, switchyZone.getEndpointId(), 64770, 18, 40, Integer.valueOf(highTemperatureAlarmLevel));

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(highTemp)).get(0);
    }

    @Override
    public synchronized void writeIASWarningDuration(ZclWarningDevice warningDevice, int warningDuration) throws SwitchyServiceException, ClientException {
        // Cluster before endpoint here, while getIASWarningDuration looks up endpoint before
        // cluster for the same attribute.
        writeSingleAttribute(260, 1280, warningDevice.getEndpoint(), 32419,
                ZclAttributeType.ZCL_TYPE_USHORT, warningDuration);
    }

    @Override
    public synchronized ZbStatus writeIdentifyRelay(int duration) throws ClientException, SwitchyServiceException {
        // Attribute 32416 of cluster 3 on endpoint 2, written with type code 32 and the duration
        // as given.
        DEFAAttribute attr = new DEFAAttribute(260, 2, 3,
                32416, 32, Integer.valueOf(duration));
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attr)).get(0);
    }

    @Override
    public synchronized ZbStatus writeLowTemperatureAlarmLevel(SwitchyZone switchyZone, int lowTemperatureAlarmLevel) throws SwitchyServiceException, ClientException {
        // Mirror of writeHighTemperatureAlarmLevel: the cached high level (attribute 18) is the
        // bound.
        DEFAAttribute highTemp = zigBeeDataModel.getAttribute(260, switchyZone.getEndpointId(), 64770, 18);
        if (highTemp == null) {
            throw new IllegalStateException("High temperature level must be available in order to validate new low temperature level");
        }
        // Equal levels pass: with a high of 10, a low of 10 is accepted and 11 throws.
        if (lowTemperatureAlarmLevel > highTemp.getIntegerValue()) {
            throw new IllegalArgumentException("Low temperature level cannot be higher than high temperature level");
        }

        DEFAAttribute lowTemp = new DEFAAttribute(260, switchyZone.getEndpointId(), 64770, 17, 40, Integer.valueOf(lowTemperatureAlarmLevel));

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(lowTemp)).get(0);
    }

    @Override
    public synchronized ZbStatus writeMainsAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        DEFAAttribute alarmMask = zigBeeDataModel.getAttribute(260, 2, 1, 16);
        if (alarmMask == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // Set or clear the mains alarm bits, keeping the other bits of the low byte
        int newAlarmValue = (alarmMask.getIntegerValue() & 0xfc) |
                (enabled ? 3 : 0);
        DEFAAttribute newAlarm = new DEFAAttribute(alarmMask, newAlarmValue);

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlarm)).get(0);
    }

    @Override
    public synchronized void writeMasterIntrusionAlarmSwitch(boolean masterIntrusionAlarmSwitch) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Writes attribute 1 on endpoint 2, then rereads the GPAI bitfield on endpoint 3. Any bad
        // status throws through assertZbStatuses.
        bundle.addWriteAttributesCommand(260, 2, 64768,
                Arrays.asList(new WriteAttributeRecordDto(1, ZclAttributeType.ZCL_TYPE_BOOL, masterIntrusionAlarmSwitch)));
        bundle.addReadAttributesCommand(260, 3, 1280, Arrays.asList(32416));
        ZigBeeHelper.assertZbStatuses(ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle));
    }

    @Override
    public synchronized ZbStatus writeNightModeEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Flipping night mode is followed by a reread of every zone's current setpoint and
        // regulator level.
        bundle.addWriteAttributesCommand(260, 2, 64768,
                Arrays.asList(new WriteAttributeRecordDto(20, ZclAttributeType.ZCL_TYPE_BOOL, enabled)));
        // Cause a read of the current setpoints/regulator levels after writing...
        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());
            SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());
        }

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeNightStartTime(long startTime) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Written as UINT32, the same attribute getNightStartTime reads as a long.
        bundle.addWriteAttributesCommand(260, 2, 64768,
                Arrays.asList(new WriteAttributeRecordDto(19, ZclAttributeType.ZCL_TYPE_UINT32, startTime)));

        // Cause a read of the current setpoints/regulator levels after writing...
        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());
            SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());
        }

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeRegulator(SwitchyZone switchyZone, boolean enabled) throws SwitchyServiceException, ClientException {
        // A regulator zone is turned on or off through the same switch attribute as a thermostat
        // zone.
        return writeSwitch(switchyZone, enabled);
    }

    @Override
    public synchronized ZbStatus writeRegulatorCurrentLevel(SwitchyZone switchyZone, int regulatorCurrentLevel) throws SwitchyServiceException, ClientException {
        // Scale to be between 0x00 to 0xFF
        int scaledLevel = SwitchyHelper.divideRound(regulatorCurrentLevel * 255, 100);
        // Written directly with type code 32 to attribute 32432, with no read-back bundle, unlike
        // the other regulator level writers.
        DEFAAttribute attr = new DEFAAttribute(260, switchyZone.getEndpointId(), 64771, 32432, 32, Integer.valueOf(scaledLevel));
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attr)).get(0);
    }

    @Override
    public synchronized ZbStatus writeRegulatorNightLevel(SwitchyZone switchyZone, int regulatorNightLevel) throws SwitchyServiceException, ClientException {
        // Scale to be between 0x00 to 0xFF
        int scaledLevel = SwitchyHelper.divideRound(regulatorNightLevel * 255, 100);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 64771,
                Arrays.asList(new WriteAttributeRecordDto(32433, ZclAttributeType.ZCL_TYPE_BYTE, scaledLevel)));

        // Cause a read of the current regulator level after writing
        SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeRegulatorOccupiedLevel(SwitchyZone switchyZone, int regulatorOccupiedLevel) throws SwitchyServiceException, ClientException {
        // Scale to be between 0x00 to 0xFF
        int scaledLevel = SwitchyHelper.divideRound(regulatorOccupiedLevel * 255, 100);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 64771,
                Arrays.asList(new WriteAttributeRecordDto(0, ZclAttributeType.ZCL_TYPE_BYTE, scaledLevel)));

        // Cause a read of the current regulator level after writing
        SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeRegulatorUnoccupiedLevel(SwitchyZone switchyZone, int regulatorUnoccupiedLevel) throws SwitchyServiceException, ClientException {
        // Scale to be between 0x00 to 0xFF
        int scaledLevel = SwitchyHelper.divideRound(regulatorUnoccupiedLevel * 255, 100);
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 64771,
                Arrays.asList(new WriteAttributeRecordDto(1, ZclAttributeType.ZCL_TYPE_BYTE, scaledLevel)));

        // Cause a read of the current regulator level after writing
        SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeSwitch(SwitchyZone switchyZone, boolean enabled) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Boolean attribute 0 of cluster 6 on the zone endpoint, which writeRegulator and
        // writeThermostat both use.
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 6,
                Arrays.asList(new WriteAttributeRecordDto(0, ZclAttributeType.ZCL_TYPE_BOOL, enabled)));

        // Cause a read of the current setpoints/regulator levels after writing...
        SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());
        SwitchyHelper.addCurrentRegulatorLevelRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle).get(0);
    }

    @Override
    public synchronized ZbStatus writeTemperatureAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException {
        // The cached mask is needed so that bits other than 1 and 2 keep their values.
        DEFAAttribute attr = zigBeeDataModel.getAttribute(260, 2, 64768, 32);
        if (attr == null) {
            throw new IllegalStateException("Attribute must have been read first");
        }

        // The 0xf9 mask clears bits 1 and 2 and anything above the low byte, and 0x06 sets both.
        // For example, 0x01 enabled becomes 0x07, which getTemperatureAlarmEnabled reads as true.
        int newAlarmValue = (attr.getIntegerValue() & 0xf9) | (enabled ? 0x06 : 0);
        DEFAAttribute newAlarm = new DEFAAttribute(attr, newAlarmValue);

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(newAlarm)).get(0);
    }

    @Override
    public synchronized ZbStatus writeTemperatureAlarmEnabled(SwitchyZone switchyZone, boolean lowTemperatureAlarmEnabled, boolean highTemperatureAlarmEnabled) throws SwitchyServiceException, ClientException {
        // The per-zone mask is built from scratch: low sets 0x02 and high sets 0x04. Low only
        // gives 0x02, and both give 0x06; any other bits in attribute 16 are zeroed.
        int temperatureAlarmMask = ((lowTemperatureAlarmEnabled ? 1 : 0) << 1) |
                ((highTemperatureAlarmEnabled ? 1 : 0) << 2);
        DEFAAttribute alarmMask = new DEFAAttribute(260, switchyZone.getEndpointId(), 64770, 16, 25, Integer.valueOf(temperatureAlarmMask));

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(alarmMask)).get(0);
    }

    @Override
    public synchronized List<ZbStatus> writeTemperatureAlarmLevels(SwitchyZone switchyZone, int lowTemperatureAlarmLevel, int highTemperatureAlarmLevel) throws SwitchyServiceException, ClientException {
        // Both levels are written in one call without the ordering check the single-level writers
        // make, and every status is returned.
        DEFAAttribute lowTemp = new DEFAAttribute(260, switchyZone.getEndpointId(), 64770, 17, 40, Integer.valueOf(lowTemperatureAlarmLevel));
        DEFAAttribute highTemp = new DEFAAttribute(260, switchyZone.getEndpointId(), 64770, 18, 40, Integer.valueOf(highTemperatureAlarmLevel));

        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(lowTemp, highTemp));
    }

    @Override
    public synchronized ZbStatus writeThermostat(SwitchyZone switchyZone, boolean enabled) throws SwitchyServiceException, ClientException {
        return writeSwitch(switchyZone, enabled);
    }

    @Override
    public synchronized List<ZbStatus> writeThermostatCurrentSetpoint(SwitchyZone switchyZone, int currentSetpoint) throws SwitchyServiceException, ClientException {
        // Offset one of the paired setpoints depending on the zone's switch setting
        Integer occupiedSetpoint = currentSetpoint;
        Integer unoccupiedSetpoint = currentSetpoint;
        // The zone's switch setting comes from the cached model through getZone, so the zone must
        // have been read beforehand.
        if (getZone(switchyZone).getSwitchSetting()) {
            // Switch on: occupied is the setpoint and unoccupied is one below. For 21 this writes
            // 2100 and 2000.
            unoccupiedSetpoint -= 1;
        } else {
            // Switch off: unoccupied is the setpoint and occupied is two above. For 21 this writes
            // 2300 and 2100.
            occupiedSetpoint += THERMOSTAT_UNOCCUPIED_HYSTERESIS;
        }

        // Values go out in hundredths with type code 41 to attributes 32432 and 32433. No
        // read-back is bundled here.
        DEFAAttribute currentOccupedAttr = new DEFAAttribute(260, switchyZone.getEndpointId(), 513,
                32432, 41,
                Integer.valueOf(occupiedSetpoint * 100));
        DEFAAttribute currentUnoccupedAttr = new DEFAAttribute(260, switchyZone.getEndpointId(), 513,
                32433, 41,
                Integer.valueOf(unoccupiedSetpoint * 100));
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(currentOccupedAttr, currentUnoccupedAttr));
    }

    @Override
    public synchronized List<ZbStatus> writeThermostatNightSetpoint(SwitchyZone switchyZone, int nightSetpoint) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Night pair: 32434 gets the setpoint and 32435 one degree below, in hundredths. For
        // example, 18 writes 1800 and 1700.
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 513,
                Arrays.asList(
                        new WriteAttributeRecordDto(32434, ZclAttributeType.ZCL_TYPE_SHORT, nightSetpoint * 100),
                        new WriteAttributeRecordDto(32435, ZclAttributeType.ZCL_TYPE_SHORT, (nightSetpoint - 1) * 100)
                ));

        // Cause a read of the occupied and unoccupied setpoint after writing...
        SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized List<ZbStatus> writeThermostatOccupiedSetpoint(SwitchyZone switchyZone, int hysteresisSetpoint) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Occupied pair: attribute 17 gets the setpoint and 18 one degree below, in hundredths.
        // For example, 22 writes 2200 and 2100.
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 513,
                Arrays.asList(
                        new WriteAttributeRecordDto(17, ZclAttributeType.ZCL_TYPE_SHORT, hysteresisSetpoint * 100),
                        new WriteAttributeRecordDto(18, ZclAttributeType.ZCL_TYPE_SHORT, (hysteresisSetpoint - 1) * 100)
                ));

        // Cause a read of the occupied and unoccupied setpoint after writing...
        SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized List<ZbStatus> writeThermostatUnoccupiedSetpoint(SwitchyZone switchyZone, int currentSetpoint) throws SwitchyServiceException, ClientException {
        CommandBundleBuilder bundle = new CommandBundleBuilder();
        // Unoccupied pair: attribute 20 gets the setpoint and 19 the setpoint plus
        // THERMOSTAT_UNOCCUPIED_HYSTERESIS, in hundredths. For example, 16 writes 1800 to 19 and
        // 1600 to 20.
        bundle.addWriteAttributesCommand(260, switchyZone.getEndpointId(), 513,
                Arrays.asList(
                        new WriteAttributeRecordDto(
                                19,
                                ZclAttributeType.ZCL_TYPE_SHORT,
                                (currentSetpoint + THERMOSTAT_UNOCCUPIED_HYSTERESIS) * 100),
                        new WriteAttributeRecordDto(20,
                                ZclAttributeType.ZCL_TYPE_SHORT, currentSetpoint * 100)
                ));

        // Cause a read of the occupied and unoccupied setpoint after writing...
        SwitchyHelper.addCurrentThermostatSetpointRequest(bundle, switchyZone.getEndpointId());

        return ZigBeeBundleHelper.sendCommandBundle(client, zigBeeDataModel, unitId, bundle);
    }

    @Override
    public synchronized void writeTriggerDelay(int triggerDelay) throws SwitchyServiceException, ClientException {
        // Endpoint 4, attribute 32448, as an unsigned 16-bit value, matching readGetTriggerDelay.
        writeSingleAttribute(260, 1280, 4, 32448,
                ZclAttributeType.ZCL_TYPE_USHORT, triggerDelay);
    }

    @Override
    public synchronized void writeWDMaxDuration(int maxDuration) throws SwitchyServiceException, ClientException {
        // Cluster 1282, endpoint 2, attribute 0, the value getWDMaxDuration reads.
        writeSingleAttribute(260, 1282, 2, 0,
                ZclAttributeType.ZCL_TYPE_USHORT, maxDuration);
    }

    @Override
    public synchronized ZbStatus writeZoneMode(SwitchyZone switchyZone, SwitchyZoneMode modeId) throws SwitchyServiceException, ClientException {
        // Attribute 0 of cluster 64770 takes the mode id with type code 48. readOverview rereads
        // it; this write does not.
        DEFAAttribute attribute = new DEFAAttribute(260, switchyZone.getEndpointId(), 64770,
                0, 48, Integer.valueOf(modeId.getModeId()));
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attribute)).get(0);
    }

}
