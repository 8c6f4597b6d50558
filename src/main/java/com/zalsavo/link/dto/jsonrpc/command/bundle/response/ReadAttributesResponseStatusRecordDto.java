/*
 * Holds the outcome of reading a single attribute: its id, the ZbStatus reported for it, its ZCL
 * data type and the value that was read.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.response;

import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclAttributeType;

public class ReadAttributesResponseStatusRecordDto {

    public final int id;

    public final ZbStatus status;

    public final ZclAttributeType type;

    /**
     * Declared as Object so that one record can carry a value of any ZclAttributeType. Callers
     * interpret it according to type.
     */
    public final Object value;

    public ReadAttributesResponseStatusRecordDto(
            int id,
            ZbStatus status,
            ZclAttributeType type,
            Object value
    ) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.value = value;
    }

}
