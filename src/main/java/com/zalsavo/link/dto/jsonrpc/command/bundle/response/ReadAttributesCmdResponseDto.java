/*
 * Holds the result of one read-attributes command in a bundle. Addressing and bundle position go
 * to OrderedCmdDto, and the outcome for each attribute is kept as a list of status records.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.response;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

import java.util.List;

public class ReadAttributesCmdResponseDto extends OrderedCmdDto {

    public final List<ReadAttributesResponseStatusRecordDto> attributes;

    public ReadAttributesCmdResponseDto(
            int endpointId,
            int clusterId,
            int commandId,
            int orderInBundle,
            List<ReadAttributesResponseStatusRecordDto> attributes
    ) {
        super(endpointId, clusterId, commandId, orderInBundle);
        // The list is assigned by reference, not copied, so later changes by the caller show
        // through this field.
        this.attributes = attributes;
    }
}
