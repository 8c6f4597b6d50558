package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.pb1.PB1BatteryLevel;
import com.zalsavo.link.enums.pb1.PB1HeatingSetting;
import com.zalsavo.link.exception.DEFAServiceException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.model.pb1.AcpAlarmMask;
import com.zalsavo.link.model.pb1.GpsFix;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface IPB1Service extends IDefaZigBeeService {

    // COMMANDS
    void cmdAcpSystemTest() throws DEFAServiceException, ClientException;

    // OBSERVERS
    Integer getBackupBatteryVoltage();

    Boolean getBatteryAlertEnabled();

    PB1BatteryLevel getBatteryLevel();

    Integer getBatteryVoltage();

    Double getExteriorTemperature();

    Boolean getFenceTriggerEnabled();

    Boolean getGPAIEnabled();

    GpsFix getGpsFix();

    Integer getGsmSignalStrength();

    PB1HeatingSetting getHeatingSetting();

    Boolean getIgnition();

    Boolean getIgnitionTriggerEnabled();

    Double getInteriorTemperature();

    Boolean getMainsConnected();

    /**
     * Both pickup lookups take the reference date as an argument, and getSortedPickupTimes takes
     * the display time zone and whether ordering starts with today.
     */
    CalendarDay getNextPickupDay(Date relativeTo, PickupTime pickup);

    PickupTime getNextPickupTime(Date relativeTo);

    List<PickupTime> getPickupTimes();

    Boolean getSecurityEnabled();

    List<PickupTime> getSortedPickupTimes(TimeZone displayTimezone, boolean startWithToday);

    Boolean getChangeHeatingSwitchAfterIgnitionEnabled();

    Boolean getSpeedAlertEnabled();
    
    Boolean getTimerActivationErrorAlertEnabled();    

    Integer getSpeedLimit();

    Boolean getTrackingEnabled();

    Integer getWarmupActiveTimer();

    boolean isFinderFunctionalityEnabled();

    boolean isGenericFunctionalityEnabled();

    boolean isSecurityFunctionalityEnabled();

    boolean isWarmUpFunctionalityEnabled();

    // READERS
    List<ZbStatus> readAcpStatusValues() throws PB1ServiceException, ClientException;

    Integer readBackupBatteryVoltage() throws ClientException, PB1ServiceException;

    List<ZbStatus> readCommonAttributes() throws PB1ServiceException, ClientException;

    AcpAlarmMask readGetAcpAlarmMask() throws PB1ServiceException, ClientException;

    GpsFix readGetAcpGpsFix() throws ClientException, PB1ServiceException;

    int readGetAcpTrackInterval() throws ClientException, PB1ServiceException;

    PB1HeatingSetting readGetHeatingSetting() throws ClientException, PB1ServiceException;

    List<PickupTime> readGetPickupTimes() throws ClientException, PB1ServiceException;

    ZbStatus readGpsFix() throws ClientException, PB1ServiceException;

    List<ZbStatus> readPortalAttributes() throws PB1ServiceException, ClientException;

    // WRITERS
    void writeAcpAlarmMask(AcpAlarmMask alarmMask) throws PB1ServiceException, ClientException;

    /**
     * Units differ between the track writers: the duration is given in seconds and the interval in
     * milliseconds, per their parameter names.
     */
    void writeAcpTrackDuration(int seconds) throws PB1ServiceException, ClientException;

    void writeAcpTrackInterval(int milliseconds) throws PB1ServiceException, ClientException;

    ZbStatus writeBatteryAlertEnabled(boolean enabled) throws PB1ServiceException, ClientException;

    ZbStatus writeGPAIEnabled(boolean enabled) throws ClientException, PB1ServiceException;

    ZbStatus writeHeatingSetting(PB1HeatingSetting heatingSetting) throws PB1ServiceException, ClientException;

    ZbStatus writePickupTimes(List<PickupTime> pickupTimes) throws PB1ServiceException, ClientException;

    ZbStatus writeSecurityEnabled(boolean enabled) throws PB1ServiceException, ClientException;

    /**
     * Sets the ignition and fence triggers in one call, while getIgnitionTriggerEnabled and
     * getFenceTriggerEnabled report them separately.
     */
    ZbStatus writeSecurityTriggers(boolean ignitionEnabled, boolean fenceEnabled) throws PB1ServiceException, ClientException;

    ZbStatus writeSpeedAlertEnabled(boolean enabled) throws PB1ServiceException, ClientException;

    ZbStatus writeSpeedLimit(int speedLimit) throws PB1ServiceException, ClientException;
    
    ZbStatus writeTimerActivationErrorAlertEnabled(boolean enabled) throws PB1ServiceException, ClientException;

    ZbStatus writeTrackingEnabled(boolean enabled) throws ClientException, PB1ServiceException;

    ZbStatus writeChangeHeatingSwitchAfterIgnitionEnabled(boolean enabled) throws ClientException, PB1ServiceException;
    
    /**
     * Listed among the writers, but this is the reader paired with
     * writeChangeHeatingSwitchAfterIgnitionEnabled, returning a ZbStatus rather than the value.
     */
    ZbStatus readChangeHeatingSwitchAfterIgnitionEnabled() throws ClientException, PB1ServiceException;
}
