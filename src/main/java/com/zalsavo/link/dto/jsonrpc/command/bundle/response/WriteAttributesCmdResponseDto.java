/*
 * Holds the result of one write-attributes command in a bundle. Addressing and bundle position go
 * to OrderedCmdDto, and the outcome for each attribute written is kept as a list of status
 * records.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.response;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

import java.util.List;

public class WriteAttributesCmdResponseDto extends OrderedCmdDto {

    public final List<WriteAttributesResponseStatusRecordDto> attributes;

    public WriteAttributesCmdResponseDto(
            int endpointId,
            int clusterId,
            int commandId,
            int orderInBundle,
            List<WriteAttributesResponseStatusRecordDto> attributes
    ) {
        super(endpointId, clusterId, commandId, orderInBundle);
        // The list is assigned by reference, not copied, so later changes by the caller show
        // through this field.
        this.attributes = attributes;
    }

}
