/*
 * One attribute to write: its id, its ZclAttributeType and the value, typed as Object so any
 * attribute type fits.
 */
package com.zalsavo.link.dto.jsonrpc.command.bundle.request;

import com.zalsavo.link.enums.ZclAttributeType;

public class WriteAttributeRecordDto {
	
	public final int id;
	public final ZclAttributeType type;
	public final Object value;
	
	public WriteAttributeRecordDto(int id, ZclAttributeType type, Object value) {
		super();
		this.id = id;
		this.type = type;
		this.value = value;
	}
}
