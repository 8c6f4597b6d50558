/*
 * Drives one unit's ZigBee device 51899 over an IBlockingClient, sending commands and reading and
 * writing attributes on endpoint 1 of clusters 64529 and 64530. Each read* method has ZigBeeHelper
 * fetch attributes into the shared ZigBeeDataModel and returns their statuses. The matching get*
 * method only looks the value up in that model, so it returns null until that read, or another
 * user of the same model, has stored it. Writes and commands pass the same client, model and
 * unitId to ZigBeeHelper. Synchronized methods run one at a time per instance.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.IBlockingClient;
import com.zalsavo.link.dto.ZbArrayDto;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.exception.DEFAServiceException;
import com.zalsavo.link.helpers.ZigBeeHelper;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.zigbee.DEFAAttribute;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaZigBeeService extends DEFAService implements IDefaZigBeeService {

    public final IBlockingClient client;
    public final int unitId;
    /**
     * Cache shared by reads, writes and lookups; handing one model to several services through the
     * three-argument constructor lets them see each other's values.
     */
    public final ZigBeeDataModel zigBeeDataModel;

    public DefaZigBeeService(IBlockingClient client, int unitId) {
        this(client, unitId, new ZigBeeDataModel());
    }

    public DefaZigBeeService(IBlockingClient client, int unitId, ZigBeeDataModel zigBeeDataModel) {
        this.client = client;
        this.unitId = unitId;
        this.zigBeeDataModel = zigBeeDataModel;
    }

    @Override
    public synchronized void cmdCapabilitiesTestMode() throws DEFAServiceException, ClientException {
        final int cluterId = 64530;
        final int endpoint = 1;
        final int attributeId = 0;
        final byte[] payload = null;
        final boolean manufacturerSpecific = false;

        // Unlike the other three commands, which use cluster 64529 with the manufacturer-specific
        // flag set, this one uses cluster 64530 with the flag cleared and a null payload.
        ZigBeeHelper.sendClusterSpecificCmd(client, zigBeeDataModel, unitId, 51899, endpoint, cluterId, attributeId, payload, manufacturerSpecific);
    }

    @Override
    public synchronized void cmdFactoryReset(Integer softResetPin, Integer regularPin, Integer emeaModePin) throws DEFAServiceException, ClientException {
        final int cluterId = 64529;
        final int endpoint = 1;
        final int attributeId = 2;
        final byte[] payload;
        final boolean manufacturerSpecific = true;

        // Sized for the largest payload: one byte for softResetPin, then two little-endian bytes
        // each for regularPin and emeaModePin.
        final ByteBuffer bb= ByteBuffer.allocate(1 + 2 + 2).order(ByteOrder.LITTLE_ENDIAN);
        // Pins must form a prefix: emeaModePin needs both others and regularPin needs
        // softResetPin, so the accepted sets are none, soft, soft plus regular, or all three.
        if (emeaModePin != null && (regularPin == null || softResetPin == null)) {
            throw new IllegalArgumentException("You're doing it wrong");
        }
        if (regularPin != null && softResetPin == null) {
            throw new IllegalArgumentException("You're doing it wrong");
        }

        // The casts keep only the low 8 bits of softResetPin and the low 16 bits of the others, so
        // 300 goes out as 44; soft 5 with regular 1234 (0x04D2) yields the bytes 05 D2 04 00 00.
        if (softResetPin != null) {
            bb.put((byte) softResetPin.intValue());
        }
        if (regularPin != null) {
            bb.putShort((short) regularPin.intValue());
        }
        if (emeaModePin != null) {
            bb.putShort((short) emeaModePin.intValue());
        }
        // array() returns the whole 5-byte backing array, so unset trailing pins are sent as zeros
        // and a call with no pins sends five zero bytes, not a null payload.
        payload = bb.array();

        ZigBeeHelper.sendClusterSpecificCmd(client, zigBeeDataModel, unitId, 51899, endpoint, cluterId, attributeId, payload, manufacturerSpecific);
    }

    @Override
    public synchronized void cmdFirmwareUpgrade(Version version) throws DEFAServiceException, ClientException {
        final int cluterId = 64529;
        final int endpoint = 1;
        final int attributeId = 0;
        // The version string, encoded by ZigBeeHelper.marshalZbCharString, is the only payload.
        final byte[] payload = ZigBeeHelper.marshalZbCharString(version.getVersionString());
        final boolean manufacturerSpecific = true;

        ZigBeeHelper.sendClusterSpecificCmd(client, zigBeeDataModel, unitId, 51899, endpoint, cluterId, attributeId, payload, manufacturerSpecific);
    }

    @Override
    public synchronized void cmdRestartSystem() throws DEFAServiceException, ClientException {
        final int cluterId = 64529;
        final int endpoint = 1;
        final int attributeId = 1;
        final byte[] payload = null;
        final boolean manufacturerSpecific = true;

        ZigBeeHelper.sendClusterSpecificCmd(client, zigBeeDataModel, unitId, 51899, endpoint, cluterId, attributeId, payload, manufacturerSpecific);
    }

    @Override
    public synchronized List<Integer> getEnabledEndpoints() {
        DEFAAttribute attribute = zigBeeDataModel.getAttribute(
            51899, // device
            1, // endpoint
            64530, // cluster
            1 // attribute
        );
        // Null until readEnabledEndpoints has stored attribute 1 of cluster 64530 in the model.
        return attribute == null ? null : attribute.getZbArrayValues();
    }

    @Override
    public synchronized Version getFirmwareVersion() {
        DEFAAttribute versionNumberAttribute = zigBeeDataModel.getAttribute(
            51899, // device
            1, // endpoint
            64529, // cluster
            0 // attribute
        );
        DEFAAttribute hardwareVersionAttribute = zigBeeDataModel.getAttribute(
            51899, // device
            1, // endpoint
            64529, // cluster
            1 // attribute
        );
        // Both attributes come from readFirmwareVersion, and if either is missing the result is
        // null; cached values 3 and 7 for attributes 0 and 1 build a Version from {3, 7}.
        if (versionNumberAttribute == null || hardwareVersionAttribute == null) {
            return null;
        }
        return new Version(new int[]{versionNumberAttribute.getIntegerValue().intValue(),
                hardwareVersionAttribute.getIntegerValue().intValue()});
    }

    @Override
    public synchronized Version getFirmwareVersionFull() {
        DEFAAttribute versionNumberAttribute = zigBeeDataModel.getAttribute(
            51899, // device
            1, // endpoint
            64529, // cluster
            4 // attribute
        );
        if (versionNumberAttribute == null || !(versionNumberAttribute.getValue() instanceof String)) {
            return null;
        }

        String versionString = ((String) versionNumberAttribute.getValue());
        // Limit 2 splits at the first slash only: "1.2.3/abc/x" gives "1.2.3" and "abc/x", and
        // only "1.2.3" becomes the Version; text with no slash yields one part and a null result.
        String[] verParts = versionString.split("/", 2);
        if (verParts.length != 2) {
            return null;
        }

        return new Version(verParts[0]);
    }

    @Override
    public int getUnitId() {
        return unitId;
    }

    @Override
    public boolean isLoading() {
        return client.isLoading();
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    /**
     * Not synchronized; readGetGenericAttribute is the locked entry point. It relies on
     * ZigBeeHelper.readAttributes storing the response in the model, where the value is then
     * looked up.
     */
    public Object readAndGetSingleAttribute(int deviceId, int clusterId, int endpoint, int attributeId)
            throws ClientException {

        List<Integer> attributeIds = Arrays.asList(attributeId);
        // This method takes cluster before endpoint, but readAttributes and getAttribute take
        // endpoint before cluster, so the two swap places in these calls.
        List<ZbStatus> statuses = ZigBeeHelper.readAttributes(client, zigBeeDataModel, unitId, deviceId, endpoint, clusterId, attributeIds);
        ZigBeeHelper.assertZbStatuses(statuses);

        DEFAAttribute attribute = zigBeeDataModel.getAttribute(deviceId, endpoint, clusterId, attributeId);
        // If assertZbStatuses returns but the model still lacks the attribute, the caller gets a
        // RuntimeException instead of a null value.
        if (attribute == null) {
            throw new RuntimeException("Requested attribute was not included in response");
        }
        return attribute.getValue();
    }

    @Override
    public synchronized ZbStatus readEnabledEndpoints() throws DEFAServiceException, ClientException {
        List<Integer> attributeIds = Arrays.asList(1);
        List<ZbStatus> statuses = ZigBeeHelper.readAttributes(
              client, zigBeeDataModel, unitId, 51899,
              1,
              64530,
              attributeIds);
        // Only one attribute was requested, so its status is the first element.
        return statuses.get(0);
    }

    @Override
    public synchronized List<ZbStatus> readFirmwareVersion() throws DEFAServiceException, ClientException {
        // Fills attributes 0 and 1 that getFirmwareVersion needs; the statuses are returned
        // without assertZbStatuses, as is attribute 4's in readFirmwareVersionFull.
        List<Integer> attributeIds = Arrays.asList(0, 1);
        return ZigBeeHelper.readAttributes(
              client, zigBeeDataModel, unitId, 51899,
              1,
              64529,
              attributeIds);
    }

    @Override
    public synchronized List<ZbStatus> readFirmwareVersionFull() throws DEFAServiceException, ClientException {
        List<Integer> attributeIds = Arrays.asList(4);
        return ZigBeeHelper.readAttributes(
              client, zigBeeDataModel, unitId, 51899,
              1,
              64529,
              attributeIds);
    }

    @Override
    public synchronized Object readGetGenericAttribute(int deviceId, int clusterId, int endpoint, int attributeId) throws DEFAServiceException, ClientException {
        return readAndGetSingleAttribute(deviceId, clusterId, endpoint, attributeId);
    }

    @Override
    public synchronized ZbStatus writeEnabledEndpoints(List<Integer> enabledEndpoints) throws DEFAServiceException, ClientException {
        // DEFAAttribute takes device, endpoint, cluster, attribute, raw type code and value; the
        // ZbArrayDto marks every list element as ZCL_TYPE_BYTE.
        DEFAAttribute attribute = new DEFAAttribute(51899, 1,
              64530,
              1,
              72, // array type
              new ZbArrayDto(enabledEndpoints, ZclAttributeType.ZCL_TYPE_BYTE));

        // Unlike in writeSingleAttribute, this status skips assertZbStatuses, so the caller must
        // inspect it.
        return ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attribute)).get(0);
    }

    @Override
    public synchronized void writeFirmwareAddress(String address) throws DEFAServiceException, ClientException {
        final Pattern ipPattern = Pattern.compile("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
        Matcher m = ipPattern.matcher(address);
        if (!m.matches()) {
            throw new IllegalArgumentException("Address is not valid");
        }

        byte[] addr = new byte[m.groupCount()];
        for (int i = 1; i <= m.groupCount(); i++) {
            addr[i - 1] = (byte) Integer.parseInt(m.group(i));
        }
        writeSingleAttribute(
            51899, // device
            64529, // cluster
            1, // endpoint
            35, // attribute
            ZclAttributeType.ZCL_TYPE_OCTET_STRING, addr
        );
    }

    @Override
    public synchronized void writeFirmwareDirectory(String directory) throws DEFAServiceException, ClientException {
        // Directory, password and user go as character strings to attributes 34, 33 and 32 of
        // cluster 64529, beside the address in 35; a null value is rejected before any traffic.
        if (directory == null) throw new IllegalArgumentException("Path cannot be null");
        writeSingleAttribute(
            51899, // device
            64529, // cluster
            1, // endpoint
            34, // attribute
            ZclAttributeType.ZCL_TYPE_CHAR_STRING, directory
        );
    }

    @Override
    public synchronized void writeFirmwarePassword(String password) throws DEFAServiceException, ClientException {
        if (password == null) throw new IllegalArgumentException("Password cannot be null");
        writeSingleAttribute(
            51899, // device
            64529, // cluster
            1, // endpoint
            33, // attribute
            ZclAttributeType.ZCL_TYPE_CHAR_STRING, password
        );
    }

    @Override
    public synchronized void writeFirmwareUser(String username) throws DEFAServiceException, ClientException {
        if (username == null) throw new IllegalArgumentException("Username cannot be null");
        writeSingleAttribute(
            51899, // device
            64529, // cluster
            1, // endpoint
            32, // attribute
            ZclAttributeType.ZCL_TYPE_CHAR_STRING, username
        );
    }

    @Override
    public synchronized void writeGenericAttribute(int deviceId, int clusterId, int endpoint, int attributeId, ZclAttributeType attributeType, Object value) throws DEFAServiceException, ClientException {
        writeSingleAttribute(deviceId, clusterId, endpoint, attributeId, attributeType, value);
    }

    public void writeSingleAttribute(
            int deviceId,
            int clusterId,
            int endpoint,
            int attributeId,
            ZclAttributeType attributeType,
            Object value) throws ClientException {
        // DEFAAttribute takes endpoint before cluster, the reverse of this method's parameters,
        // and the numeric type code from getType().
        DEFAAttribute attribute = new DEFAAttribute(deviceId, endpoint, clusterId, attributeId, attributeType.getType(), value);
        List<ZbStatus> statuses = ZigBeeHelper.writeAttributes(client, zigBeeDataModel, unitId, Arrays.asList(attribute));
        ZigBeeHelper.assertZbStatuses(statuses);
    }
}
