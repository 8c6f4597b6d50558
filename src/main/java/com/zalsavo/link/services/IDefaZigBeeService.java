/*
 * Contract for a unit's ZigBee device service, implemented by DefaZigBeeService. The cmd* methods
 * send commands and the write* methods store attributes. The read* methods fetch attributes from
 * the device and report ZbStatus values, while the get* methods return what an earlier read
 * cached. The generic read and write methods take device, cluster, endpoint and attribute ids for
 * attributes without a dedicated method.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.exception.DEFAServiceException;
import com.zalsavo.link.model.Version;

import java.util.List;

public interface IDefaZigBeeService {

    void cmdCapabilitiesTestMode() throws DEFAServiceException, ClientException;

    /**
     * In DefaZigBeeService the pins must be given in order: regularPin needs softResetPin, and
     * emeaModePin needs both.
     */
    void cmdFactoryReset(Integer softResetPin, Integer regularPin, Integer emeaModePin) throws DEFAServiceException, ClientException;

    void cmdFirmwareUpgrade(Version version) throws DEFAServiceException, ClientException;

    void cmdRestartSystem() throws DEFAServiceException, ClientException;

    /**
     * Returns null until readEnabledEndpoints has cached the value.
     */
    List<Integer> getEnabledEndpoints();

    Version getFirmwareVersion();

    Version getFirmwareVersionFull();

    int getUnitId();

    boolean isOnline();

    ZbStatus readEnabledEndpoints() throws DEFAServiceException, ClientException;

    List<ZbStatus> readFirmwareVersion() throws DEFAServiceException, ClientException;

    List<ZbStatus> readFirmwareVersionFull() throws DEFAServiceException, ClientException;

    Object readGetGenericAttribute(int deviceId, int clusterId, int endpoint, int attributeId) throws DEFAServiceException, ClientException;

    ZbStatus writeEnabledEndpoints(List<Integer> enabledEndpoints) throws DEFAServiceException, ClientException;

    /**
     * IP address in dotted-decimal notation
     */
    void writeFirmwareAddress(String address) throws DEFAServiceException, ClientException;

    void writeFirmwareDirectory(String directory) throws DEFAServiceException, ClientException;

    void writeFirmwarePassword(String password) throws DEFAServiceException, ClientException;

    void writeFirmwareUser(String username) throws DEFAServiceException, ClientException;

    void writeGenericAttribute(int deviceId, int clusterId, int endpoint, int attributeId, ZclAttributeType attributeType, Object value) throws DEFAServiceException, ClientException;
}
