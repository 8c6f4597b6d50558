/*
 * Sends a JSON-RPC command bundle through a blocking client and folds the ordered responses back
 * into a ZigBee data model. sendCommandBundle rejects empty bundles, delegates the network call to
 * sendCommandBundlePriv, turns a unit-offline RPC error into an HTTP 408 exception, then hands the
 * requests and responses to handleOrderedCmdResponses. That method stores read results and
 * successful writes in the model, returns every status it saw, and finally checks cluster-specific
 * commands. Requests and responses are paired only by equal order values, and when several share
 * an order, the first one in list order wins.
 */
package com.zalsavo.link.helpers;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.client.IBlockingClient;
import com.zalsavo.link.dto.JsonRpcDto;
import com.zalsavo.link.dto.JsonRpcResponseDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.ClusterSpecificCmdDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.CommandBundleBuilder;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.CommandBundleDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.WriteAttributeRecordDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.request.WriteAttributesCmdDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.CommandBundleResponseDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.DefaultCmdResponseDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.ReadAttributesCmdResponseDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.ReadAttributesResponseStatusRecordDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.WriteAttributesCmdResponseDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.WriteAttributesResponseStatusRecordDto;
import com.zalsavo.link.enums.JsonRpcErrorCode;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.zigbee.DEFAAttribute;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ZigBeeBundleHelper {

    /**
     * Throws on a cluster-specific request whose matched response is a default response with a
     * non-SUCCESS status (via ZigBeeHelper.assertZbStatus), or whose response is any other type;
     * cluster-specific requests with no response of the same order pass unchecked.
     */
    public static void assertClusterSpecificCmdResponses(List<OrderedCmdDto> requests, List<OrderedCmdDto> responses) {
        List<ClusterSpecificCmdDto> clusterSpecificRequests = filterClusterSpecificCmds(requests);
        List<OrderedCmdDto> correlatedResponses = correlateResponses(clusterSpecificRequests, responses);
        for (OrderedCmdDto response : correlatedResponses) {
            if (response instanceof DefaultCmdResponseDto) {
                DefaultCmdResponseDto castResponse = (DefaultCmdResponseDto) response;
                ZigBeeHelper.assertZbStatus(castResponse.status);
            }
            else {
                throw new RuntimeException("Unexpected type of correlated command");
            }
        }
    }

    /**
     * For each request, takes the first response with the same order, so the output follows
     * request order rather than response order. For example, requests with orders 1, 2, 3 and
     * responses with orders 3, 1 give [response 1, response 3].
     */
    public static List<OrderedCmdDto> correlateResponses(List<? extends OrderedCmdDto> requests, List<? extends OrderedCmdDto> responses) {
        List<OrderedCmdDto> correlated = new ArrayList<>();

        for (OrderedCmdDto request : requests) {
            OrderedCmdDto correlate = null;

            for (OrderedCmdDto response : responses) {
                if (request.order == response.order) {
                    correlate = response;
                    break;
                }
            }

            //Requests without a matching response are skipped
            if (correlate != null) {
                correlated.add(correlate);
            }
        }

        //The size of this list will never be larger than the size of the "requests" list
        return correlated;
    }

    /**
     * Keeps only the ClusterSpecificCmdDto instances and preserves their input order; an empty
     * input gives an empty list.
     */
    public static List<ClusterSpecificCmdDto> filterClusterSpecificCmds(List<OrderedCmdDto> cmds) {
        List<ClusterSpecificCmdDto> filteredCmds = new ArrayList<>();
        for (OrderedCmdDto cmd : cmds) {
            if (cmd instanceof ClusterSpecificCmdDto) {
                filteredCmds.add((ClusterSpecificCmdDto) cmd);
            }
        }
        return filteredCmds;
    }

    /**
     * Returns the first request whose order equals the response's order, or null when none
     * matches.
     */
    public static OrderedCmdDto getMatchingRequest(List<? extends OrderedCmdDto> requests, OrderedCmdDto cmdResponse) {
        for (OrderedCmdDto request : requests) {
            if (request.order == cmdResponse.order) {
                return request;
            }
        }
        return null;
    }

    /**
     * Walks the responses in received order and adds nothing for types other than read or write
     * responses. The returned list includes failed statuses, so callers must check it themselves,
     * for example with ZigBeeHelper.assertZbStatuses.
     */
    public static List<ZbStatus> handleOrderedCmdResponses(ZigBeeDataModel zbModel, List<OrderedCmdDto> requests, List<OrderedCmdDto> cmdResponses) {
        List<ZbStatus> zbStatuses = new ArrayList<>();
        for (OrderedCmdDto cmdResponse : cmdResponses) {
            if (cmdResponse instanceof ReadAttributesCmdResponseDto) {
                ReadAttributesCmdResponseDto readAttributesResponse = (ReadAttributesCmdResponseDto) cmdResponse;

                for (ReadAttributesResponseStatusRecordDto attr : readAttributesResponse.attributes) {
                    zbStatuses.add(attr.status);
                    // Only successful records reach the model, and they are keyed by the profile,
                    // endpoint and cluster of the enclosing response.
                    if (attr.status == ZbStatus.SUCCESS) {
                        DEFAAttribute attribute = new DEFAAttribute(
                                cmdResponse.profile, cmdResponse.endpoint, cmdResponse.cluster,
                                attr.id, attr.type, attr.value);
                        zbModel.addOrUpdateAttribute(attribute);
                    }
                }
            }
            else if (cmdResponse instanceof WriteAttributesCmdResponseDto) {
                WriteAttributesCmdResponseDto writeResponse = (WriteAttributesCmdResponseDto) cmdResponse;

                // A write response carries only ids and statuses, so the stored type and value
                // have to come from the matching request.
                OrderedCmdDto matchingReq = getMatchingRequest(requests, writeResponse);
                if (matchingReq == null || !(matchingReq instanceof WriteAttributesCmdDto)) {
                    throw new RuntimeException("Could not correlate write attributes response to request");
                }
                WriteAttributesCmdDto matchingWriteReq = (WriteAttributesCmdDto) matchingReq;

                // Response records are paired with request records by position, and the ids in
                // each position must agree or the method throws.
                for (int i=0; i<writeResponse.attributes.size(); i++) {
                    WriteAttributesResponseStatusRecordDto resp = writeResponse.attributes.get(i);
                    WriteAttributeRecordDto req = matchingWriteReq.attributes.get(i);
                    if (req.id != resp.getId()) {
                        throw new RuntimeException("Write attribute response records did not match request");
                    }

                    zbStatuses.add(resp.getStatus());
                    if (resp.getStatus() == ZbStatus.SUCCESS) {
                        DEFAAttribute attribute = new DEFAAttribute(
                                cmdResponse.profile, cmdResponse.endpoint, cmdResponse.cluster,
                                req.id, req.type, req.value);
                        zbModel.addOrUpdateAttribute(attribute, true);  //We've successfully written this attribute, so let's assume that it's accurate
                    }
                }
            }
        }

        // This runs after the model updates above, so a failing cluster-specific status throws
        // only once the read and write results have already been applied.
        assertClusterSpecificCmdResponses(requests, cmdResponses);

        return zbStatuses;
    }

    public static List<ZbStatus> sendCommandBundle(IBlockingClient client, ZigBeeDataModel zbModel, int rpcId, CommandBundleBuilder builder) throws ClientException {
        CommandBundleDto cmdBundle = builder.getDto();

        // An empty bundle is rejected before any network call is made.
        if (cmdBundle.getCmdCount() == 0) {
            throw new IllegalArgumentException("Must send at least one command!");
        }

        JsonRpcResponseDto<CommandBundleResponseDto> resp = sendCommandBundlePriv(
                client, zbModel, rpcId, cmdBundle);

        // The error code is compared with the enum's ordinal, so the numeric code matched here
        // depends on where UNIT_OFFLINE is declared in JsonRpcErrorCode.
        if (resp.getError() != null && resp.getError().getCode() == JsonRpcErrorCode.UNIT_OFFLINE.ordinal()) {
            //An offline unit is reported as an HTTP 408
            throw new HttpStatusException(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
        }
        else if (resp.getError() != null) {
            throw new RuntimeException("Got an unexpected JSON RPC error in response: " + resp.getError().getCode());
        }

        // This is reached only when the response carries no error.
        return handleOrderedCmdResponses(
                zbModel, cmdBundle.getOrderedRequests(), resp.getResult().getOrderedResponses());
    }

    /**
     * Wraps the bundle in a "ZigBee.sendCommandBundle" call. The two TypeTokens supply the generic
     * types needed to deserialize the envelope and its result.
     */
    public static JsonRpcResponseDto<CommandBundleResponseDto> sendCommandBundlePriv(
            IBlockingClient client, ZigBeeDataModel zbModel, int rpcId, CommandBundleDto cmdBundle) throws ClientException {
        JsonRpcDto rpc = new JsonRpcDto(
                "ZigBee.sendCommandBundle", cmdBundle);
        TypeToken<JsonRpcResponseDto<CommandBundleResponseDto>> respType = new TypeToken<JsonRpcResponseDto<CommandBundleResponseDto>>(){};
        TypeToken<CommandBundleResponseDto> resultType = new TypeToken<CommandBundleResponseDto>(){};
        try {
            return client.sendJsonRpcCommand(rpcId, rpc, respType, resultType);
        }
        catch (ClientException ex) {
            //Mark the model as stale after a failed request
            zbModel.setStale(true);
            // The model is marked stale before rethrowing, so callers still get the original
            // exception. The offline 408 is raised outside this try and does not set the flag.
            throw ex;
        }
    }
}
