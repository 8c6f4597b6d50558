/*
 * Holds one generic command response from a bundle. The endpoint, cluster, cmdId and bundle
 * position go to OrderedCmdDto, and this class keeps a separate commandId and its ZbStatus.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.response;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;
import com.zalsavo.link.enums.ZbStatus;

public class DefaultCmdResponseDto extends OrderedCmdDto {

    public final int commandId;

    public final ZbStatus status;

    public DefaultCmdResponseDto(
            int endpointId,
            int clusterId,
            int cmdId,
            int orderInBundle,
            int commandId,
            ZbStatus status
    ) {
        super(endpointId, clusterId, cmdId, orderInBundle);
        // commandId is stored independently of the cmdId handed to the superclass. Nothing here
        // requires the two values to match.
        this.commandId = commandId;
        this.status = status;
    }
}
