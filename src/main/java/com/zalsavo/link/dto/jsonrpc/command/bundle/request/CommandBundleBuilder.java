/*
 * Collects read, write and cluster-specific commands into one CommandBundleDto. Each command is
 * stamped with a running order number, so the bundle can later be sorted back into the sequence of
 * the add calls.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.request;

import java.util.List;

public class CommandBundleBuilder {
	
	public CommandBundleDto commandBundleDto = new CommandBundleDto();
	
	/**
	 * Next order number to assign. It starts at 0 and rises by one per command across all three
	 * kinds, e.g. read, then write, then cluster gives 0, 1, 2.
	 */
	public int orderAt = 0;

	public void addClusterSpecificCommand(int profile, int endpoint, int cluster, int commandId, byte[] payload, boolean manufacturerSpecific) {
		commandBundleDto.clusterSpecificCmds.add(new ClusterSpecificCmdDto(profile, endpoint, cluster, orderAt, commandId, payload, manufacturerSpecific));
		orderAt++;
	}
	
	public void addReadAttributesCommand(int profile, int endpoint, int cluster, List<Integer> attributes) {
		commandBundleDto.readAttributesCmds.add(new ReadAttributesCmdDto(profile, endpoint, cluster, orderAt, attributes));
		orderAt++;
	}

	public void addWriteAttributesCommand(int profile, int endpoint, int cluster, List<WriteAttributeRecordDto> attributes) {
		commandBundleDto.writeAttributesCmds.add(new WriteAttributesCmdDto(profile, endpoint, cluster, orderAt, attributes));
		orderAt++;
	}
	
	/**
	 * Returns the live DTO rather than a snapshot, so commands added afterwards also appear in it.
	 */
	public CommandBundleDto getDto() {
		return commandBundleDto;
	}
}
