/*
 * A read-attributes command in a bundle, naming the attribute ids to read on the inherited
 * profile, endpoint and cluster.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.request;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

import java.util.List;

public class ReadAttributesCmdDto extends OrderedCmdDto {
	/**
	 * Kept as given without copying.
	 */
	public final List<Integer> attributes;
	
	public ReadAttributesCmdDto(int profile, int endpoint, int cluster, int order, List<Integer> attributes) {
		super(profile, endpoint, cluster, order);
		this.attributes = attributes;
	}
}
