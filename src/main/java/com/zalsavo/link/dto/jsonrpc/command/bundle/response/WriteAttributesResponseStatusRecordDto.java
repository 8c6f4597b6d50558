/*
 * Holds the outcome of writing a single attribute: its id and the ZbStatus reported for it. The
 * same values are exposed both as public final fields and through getters.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.response;

import com.zalsavo.link.enums.ZbStatus;

public class WriteAttributesResponseStatusRecordDto {

    public final int id;

    public final ZbStatus status;

    public WriteAttributesResponseStatusRecordDto(
            int id,
            ZbStatus status
    ) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public ZbStatus getStatus() {
        return status;
    }
}
