/*
 * Builds single-command bundles and sends them through ZigBeeBundleHelper.sendCommandBundle, and
 * also provides status assertions and a length-prefixed string encoder. readAttributes and
 * writeAttributes return the per-attribute statuses without checking them. sendClusterSpecificCmd
 * returns nothing, because its status is asserted inside the bundle handling.
 */
package com.zalsavo.link.helpers;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.IBlockingClient;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.CommandBundleBuilder;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.WriteAttributeRecordDto;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.exception.ZbStatusException;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.zigbee.DEFAAttribute;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ZigBeeHelper {

    /**
     * Any status other than SUCCESS, null included, becomes a ZbStatusException.
     */
    public static void assertZbStatus(ZbStatus zbStatus) {
        if (zbStatus != ZbStatus.SUCCESS) {
            throw new ZbStatusException(zbStatus);
        }
    }

    /**
     * Stops at the first failing status; an empty list passes.
     */
    public static void assertZbStatuses(List<ZbStatus> zbStatuses) {
        for (ZbStatus zbStatus : zbStatuses) {
            assertZbStatus(zbStatus);
        }
    }

    /**
     * Every attribute must share the first one's profile, endpoint and cluster, because a single
     * write command addresses one cluster. The builder returned holds that one command, with its
     * records in input order.
     */
    public static CommandBundleBuilder createWriteAttributesBundle(List<DEFAAttribute> attributes) {
        CommandBundleBuilder builder = new CommandBundleBuilder();

        //Verify that all attributes are being sent to the same profile/endpoint/cluster
        if (attributes.size() < 1) throw new IllegalArgumentException("Please specify at least one attribute to write");
        int clusterId = attributes.get(0).getClusterId();
        int profileId = attributes.get(0).getProfileId();
        int endpointId = attributes.get(0).getEndpointId();
        List<WriteAttributeRecordDto> records = new ArrayList<>();
        for (DEFAAttribute attr : attributes) {
            if (attr.getProfileId() != profileId || attr.getEndpointId() != endpointId || attr.getClusterId() != clusterId) {
                throw new IllegalArgumentException("This method can only write attributes to one cluster/profile/endpoint");
            }
            records.add(new WriteAttributeRecordDto(attr.getAttributeId(), attr.getType(), attr.getValue()));
        }

        builder.addWriteAttributesCommand(profileId, endpointId, clusterId, records);
        return builder;
    }

    /**
     * Encodes a ZigBee character string as a one-byte length followed by the ASCII bytes; for
     * example, "ab" becomes {2, 'a', 'b'}. Lengths of 255 or more are rejected, so the length
     * always fits in an unsigned byte and is never 0xff.
     */
    public static byte[] marshalZbCharString(String inputStr) {
        byte[] inputBytes = null;
        try {
            inputBytes = inputStr.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
           //This really shouldn't ever happen
            throw new IllegalStateException(e);
        }

        if (inputBytes.length >= 0xff) throw new IllegalArgumentException("String too long");

        ByteBuffer buf = ByteBuffer.allocate(inputBytes.length + 1);
        buf.put((byte) inputBytes.length);
        buf.put(inputBytes);
        return buf.array();
    }

    /**
     * Failed reads come back as statuses and leave the model unchanged for those attributes.
     */
    public static List<ZbStatus> readAttributes(
            IBlockingClient client, ZigBeeDataModel zbModel,
            int rpcId,
            int profileId, int endpointId, int clusterId,
            List<Integer> attributeIds) throws ClientException {
        CommandBundleBuilder builder = new CommandBundleBuilder();
        builder.addReadAttributesCommand(profileId, endpointId, clusterId, attributeIds);
        return ZigBeeBundleHelper.sendCommandBundle(client, zbModel, rpcId, builder);
    }

    public static void sendClusterSpecificCmd(IBlockingClient client, ZigBeeDataModel zbModel,
                                              int rpcId, int profileId, int endpointId, int clusterId, int cmdId,
                                              byte[] data, boolean manufacturerSpecific) throws ClientException {
        CommandBundleBuilder builder = new CommandBundleBuilder();
        builder.addClusterSpecificCommand(profileId, endpointId, clusterId, cmdId, data, manufacturerSpecific);
        ZigBeeBundleHelper.sendCommandBundle(client, zbModel, rpcId, builder);
    }

    /**
     * Only attributes written with SUCCESS are stored in the model, and they are marked accurate.
     */
    public static List<ZbStatus> writeAttributes(
            IBlockingClient client, ZigBeeDataModel zbModel,
            int rpcId, List<DEFAAttribute> attributesToWrite) throws ClientException {
        CommandBundleBuilder builder = createWriteAttributesBundle(attributesToWrite);
        return ZigBeeBundleHelper.sendCommandBundle(client, zbModel, rpcId, builder);
    }
}
