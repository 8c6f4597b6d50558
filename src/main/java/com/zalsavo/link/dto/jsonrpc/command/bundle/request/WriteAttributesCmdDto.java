/*
 * A write-attributes command in a bundle, holding the attribute records to write on the inherited
 * profile, endpoint and cluster, at the position given by its inherited order.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.request;

import com.zalsavo.link.dto.jsonrpc.command.bundle.OrderedCmdDto;

import java.util.List;

public class WriteAttributesCmdDto extends OrderedCmdDto {
	public final List<WriteAttributeRecordDto> attributes;
	
	public WriteAttributesCmdDto(int profile, int endpoint, int cluster, int order, List<WriteAttributeRecordDto> attributes) {
		super(profile, endpoint, cluster, order);
		this.attributes = attributes;
	}
	
}
