/*
 * A cluster-specific command in a bundle: command id, raw payload bytes and a
 * manufacturer-specific flag, on top of the addressing and order it inherits.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.request;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

public class ClusterSpecificCmdDto extends OrderedCmdDto {
	public final int commandId;
	/**
	 * When serialized with DefaultBlockingClient.gson, this is written as a Base64 string.
	 */
	public final byte[] payload;
	public final boolean manufacturerSpecific;

	public ClusterSpecificCmdDto(int profile, int endpoint, int cluster, int order, int commandId, byte[] payload, boolean manufacturerSpecific) {
		super(profile, endpoint, cluster, order);
		this.commandId = commandId;
		this.payload = payload;
		this.manufacturerSpecific = manufacturerSpecific;
	}
}
