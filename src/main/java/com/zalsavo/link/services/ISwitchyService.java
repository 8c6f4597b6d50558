/*
 * Declares the operations on a switchy unit, on top of IDefaZigBeeService, grouped by verb. write*
 * methods take new values and report a ZbStatus, a list of them, or nothing. read* methods fetch
 * attribute sets and return their statuses. Most get* methods take no argument, return reference
 * types that allow null and, apart from getDIYWDCurrentRadioVersion, declare no checked exception.
 * cmd* methods issue DIYWD commands, several of them addressed by a long ieee, and return nothing.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclWarningDevice;
import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.exception.RadioErasedException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.model.CalendarEntry;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessUnpairedSensor;

import java.util.List;

public interface ISwitchyService extends IDefaZigBeeService {
    /**
     * Takes the warning device as its only argument and, unlike writeIASWarningDuration, declares
     * no checked exception; the boxed Integer allows null.
     */
    Integer getIASWarningDuration(ZclWarningDevice server);

    /**
     * Returns nothing, so a failed write can surface only as SwitchyServiceException or
     * ClientException.
     */
    void writeIASWarningDuration(ZclWarningDevice warningDevice, int warningDuration) throws SwitchyServiceException, ClientException;

    List<Zone> getZones();

    Zone getZone(SwitchyZone switchyZone);

    ZbStatus writeFollowMaster(SwitchyZone switchyZone, boolean enabled) throws SwitchyServiceException, ClientException;

    ZbStatus writeZoneMode(SwitchyZone zone, SwitchyZoneMode switchyZoneMode) throws SwitchyServiceException, ClientException;

    List<ZbStatus> readOverview() throws SwitchyServiceException, ClientException;

    /**
     * Takes both levels in one call and returns a list of statuses, whereas
     * writeLowTemperatureAlarmLevel and writeHighTemperatureAlarmLevel each take one level and
     * return a single status.
     */
    List<ZbStatus> writeTemperatureAlarmLevels(SwitchyZone zone, int lowTemperature, int highTemperature) throws SwitchyServiceException, ClientException;

    List<ZbStatus> readNotificationAttributes() throws SwitchyServiceException, ClientException;

    /**
     * Like the two methods after it, this sets a unit-wide flag with no zone argument.
     */
    ZbStatus writeMainsAlarmEnabled(boolean b) throws SwitchyServiceException, ClientException;

    ZbStatus writeTemperatureAlarmEnabled(boolean b) throws SwitchyServiceException, ClientException;

    ZbStatus writeBatteryAlarmEnabled(boolean b) throws SwitchyServiceException, ClientException;

    ZbStatus writeSwitch(SwitchyZone zone, boolean enabled) throws SwitchyServiceException, ClientException;

    /**
     * The four setpoint writes share one shape: a zone, an int setpoint and a list of statuses
     * back.
     */
    List<ZbStatus> writeThermostatUnoccupiedSetpoint(SwitchyZone zone, int setpoint) throws SwitchyServiceException, ClientException;

    List<ZbStatus> writeThermostatCurrentSetpoint(SwitchyZone zone, int setpoint) throws SwitchyServiceException, ClientException;

    List<ZbStatus> writeThermostatOccupiedSetpoint(SwitchyZone zone, int setpoint) throws SwitchyServiceException, ClientException;

    List<ZbStatus> writeThermostatNightSetpoint(SwitchyZone zone, int setpoint) throws SwitchyServiceException, ClientException;

    ZbStatus writeThermostat(SwitchyZone zone, boolean enabled) throws SwitchyServiceException, ClientException;

    ZbStatus writeRegulator(SwitchyZone zone, boolean enabled) throws SwitchyServiceException, ClientException;

    List<ZbStatus> readAllCustomerAttributes() throws SwitchyServiceException, ClientException;

    ZbStatus writeGPAIEnabled(boolean gpaiEnabled) throws SwitchyServiceException, ClientException;

    ZbStatus writeCalendarEntries(List<CalendarEntry> calendarEntries) throws SwitchyServiceException, ClientException;

    List<CalendarEntry> getCalendarEntries();

    Boolean getGPAIEnabled();

    Boolean getMainsAlarmEnabled();

    Boolean getTemperatureAlarmEnabled();

    Boolean getBatteryAlarmEnabled();

    Double getOutsideTemperature();

    ZbStatus writeHighTemperatureAlarmLevel(SwitchyZone zone, int level) throws SwitchyServiceException, ClientException;

    ZbStatus writeLowTemperatureAlarmLevel(SwitchyZone zone, int level) throws SwitchyServiceException, ClientException;

    /**
     * enabled and limitIsLower are both boolean, so swapping them at a call site still compiles;
     * keep their order.
     */
    ZbStatus writeTemperatureAlarmEnabled(SwitchyZone zone, boolean enabled, boolean limitIsLower) throws SwitchyServiceException, ClientException;

    List<ZbStatus> readRegulatorStatuses(SwitchyZone zone) throws SwitchyServiceException, ClientException;

    ZbStatus writeRegulatorOccupiedLevel(SwitchyZone zone, int level) throws SwitchyServiceException, ClientException;

    ZbStatus writeRegulatorUnoccupiedLevel(SwitchyZone zone, int level) throws SwitchyServiceException, ClientException;

    ZbStatus writeRegulatorNightLevel(SwitchyZone zone, int level) throws SwitchyServiceException, ClientException;

    ZbStatus writeRegulatorCurrentLevel(SwitchyZone zone, int level) throws SwitchyServiceException, ClientException;

    List<ZbStatus> readThermostatStatuses(SwitchyZone zone) throws SwitchyServiceException, ClientException;

    /**
     * Night and day start times are passed as long values, and getNightStartTime and
     * getDayStartTime return them boxed as Long.
     */
    ZbStatus writeNightStartTime(long nightStartTime) throws SwitchyServiceException, ClientException;

    ZbStatus writeDayStartTime(long dayStartTime) throws SwitchyServiceException, ClientException;

    ZbStatus writeNightModeEnabled(boolean nightModeEnabled) throws SwitchyServiceException, ClientException;

    Long getNightStartTime();

    Long getDayStartTime();

    Boolean getNightModeEnabled();

    List<ZbStatus> readNightModeAttributes() throws SwitchyServiceException, ClientException;

    List<ZbStatus> readManualStatuses(SwitchyZone zone) throws SwitchyServiceException, ClientException;

    Integer getSignalStrength();

    Boolean getHeatingSwitchSetting();

    ZbStatus writeHeatingSwitchSetting(boolean heatingSwitchSetting) throws SwitchyServiceException, ClientException;

    Boolean getFollowMainIntrusionAlarmSwitch();

    Boolean getMasterIntrusionAlarmSwitch();

    void writeFollowMainIntrusionAlarmSwitch(boolean followMainIntrusionAlarmSwitch) throws SwitchyServiceException, ClientException;

    void writeMasterIntrusionAlarmSwitch(boolean masterIntrusionAlarmSwitch) throws SwitchyServiceException, ClientException;

    ZbStatus writeIdentifyRelay(int identifyRelay) throws ClientException, SwitchyServiceException;

    ZbStatus readNetwork() throws ClientException, SwitchyServiceException;

    ZbStatus readPowerConfiguration() throws ClientException, SwitchyServiceException;

    /**
     * The three delay pairs differ from the other getters: the readGet* methods declare the
     * checked exceptions and return a primitive int, so they cannot yield null.
     */
    void writeArmDelay(int delay) throws SwitchyServiceException, ClientException;

    int readGetArmDelay() throws SwitchyServiceException, ClientException;

    void writeClearDelay(int delay) throws SwitchyServiceException, ClientException;

    int readGetClearDelay() throws SwitchyServiceException, ClientException;

    void writeTriggerDelay(int delay) throws SwitchyServiceException, ClientException;

    int readGetTriggerDelay() throws SwitchyServiceException, ClientException;

    void writeWDMaxDuration(int maxDuration) throws SwitchyServiceException, ClientException;

    /**
     * writeWDMaxDuration has a matching boxed getter, not a readGet* method.
     */
    Integer getWDMaxDuration();

    /**
     *
     * @return only is radio available after all calls of readDIYWD*Attributes() methods on switchy
     */
    Integer getDIYWDRadioId();

    /**
     * Reads all available DIYWD specific attributes from cluster. use attribute getters
     * @throws SwitchyServiceException
     * @throws ClientException
     */
    List<ZbStatus> readDIYWDAlarmAttributes() throws SwitchyServiceException, ClientException;

    /**
     * Reads all available DIYWD specific radio version attributes from cluster. use attribute getters
     * @throws SwitchyServiceException
     * @throws ClientException
     */
    List<ZbStatus> readDIYWDRadioVersionAttributes() throws SwitchyServiceException, ClientException;

    /**
     * Reads available and paired DIYWD sensors from cluster.
     * @throws SwitchyServiceException
     * @throws ClientException
     */
    void readDIYWDSensorLists() throws SwitchyServiceException, ClientException;

    /**
     * readDIYWDSensorLists returns nothing, so these two getters are the only way shown here to
     * reach its paired and unpaired sensors.
     */
    List<SbNordicWirelessUnit>getDIYWDPairedList();
    List<SbWirelessUnpairedSensor> getDIYWDUnpairedList();

    /**
     * The only getter that declares a checked exception, RadioErasedException, which callers must
     * catch or pass on.
     */
    Version getDIYWDCurrentRadioVersion() throws RadioErasedException;

    Version getDIYWDMinimumRadioVersion();

    Version getDIYWDRequestRadioVersion();

    /**
     * Only the requested radio version has a write; the current and minimum versions are read-only
     * here.
     */
    void writeDIYWDRequestRadioVersion(Version version) throws SwitchyServiceException, ClientException;

    void cmdDIYWDStartPairingMode() throws SwitchyServiceException, ClientException;
    void cmdDIYWDUnpairAll() throws SwitchyServiceException, ClientException;
    /**
     * Pairing and unpairing of one unit address it by its long ieee, while cmdDIYWDUnpairAll and
     * cmdDIYWDStartPairingMode take no address.
     */
    void cmdDIYWDPairUnit(long ieee) throws SwitchyServiceException, ClientException;
    void cmdDIYWDUnpairUnit(long ieee) throws SwitchyServiceException, ClientException;

    Integer getDIYWDSmokeCoolDownDelay();

    /**
     * Takes a boxed Integer, so null compiles here, while the other DIYWD writes take primitives.
     */
    void writeDIYWDSmokeCoolDownDelay(Integer delay) throws SwitchyServiceException, ClientException;

    Boolean getDIYWDSmokeAlarmEnabled();

    Boolean getDIYWDSmokeTestAlarmEnabled();

    Boolean getDIYWDTimeoutAlarmEnabled();

    void writeDIYWDSmokeAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException;

    void writeDIYWDSmokeTestAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException;

    void writeDIYWDTimeoutAlarmEnabled(boolean enabled) throws SwitchyServiceException, ClientException;

    /**
     * Each of these three commands targets one unit by ieee and sets one property on it.
     */
    void cmdDIYWDWriteNoboZoneId(long ieee, SbZone zone) throws SwitchyServiceException, ClientException;

    void cmdDIYWDWriteMotionDetectionLevel(long ieee, int level) throws SwitchyServiceException, ClientException;

    void cmdDIYWDWriteDimplexType(long ieee, SbDimplexType dimplexType) throws SwitchyServiceException, ClientException;

    Integer getBatteryVoltage();

    SbDigiHeatMode getDigiHeatMode();

    ZbStatus writeDigiHeatMode(SbDigiHeatMode digiHeatMode) throws SwitchyServiceException, ClientException;
}
