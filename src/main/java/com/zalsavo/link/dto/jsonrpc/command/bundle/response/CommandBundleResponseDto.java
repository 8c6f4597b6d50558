/*
 * Holds a bundle's command responses in three lists by kind, and merges them back into one list
 * through getOrderedResponses. The constructor stores each list exactly as passed. Because of
 * that, a null list makes the matching addAll call throw NullPointerException.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.response;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandBundleResponseDto {
    public final List<WriteAttributesCmdResponseDto> writeAttributesCmdResponses;

    public final List<ReadAttributesCmdResponseDto> readAttributesCmdResponses;

    public final List<DefaultCmdResponseDto> defaultCmdResponses;

    public CommandBundleResponseDto(
            List<WriteAttributesCmdResponseDto> writeAttributesCmdResponses,
            List<ReadAttributesCmdResponseDto> readAttributesCmdResponses,
            List<DefaultCmdResponseDto> defaultCmdResponses
    ) {
        this.writeAttributesCmdResponses = writeAttributesCmdResponses;
        this.readAttributesCmdResponses = readAttributesCmdResponses;
        this.defaultCmdResponses = defaultCmdResponses;
    }

    public List<OrderedCmdDto> getOrderedResponses() {
        List<OrderedCmdDto> orderedCmds = new ArrayList<>();
        orderedCmds.addAll(readAttributesCmdResponses);
        orderedCmds.addAll(writeAttributesCmdResponses);
        orderedCmds.addAll(defaultCmdResponses);

        // The result is ordered by the natural ordering of OrderedCmdDto. Collections.sort is
        // stable, so the read, write, default order of the addAll calls only shows among elements
        // that compare equal.
        Collections.sort(orderedCmds);

        return orderedCmds;
    }
}
