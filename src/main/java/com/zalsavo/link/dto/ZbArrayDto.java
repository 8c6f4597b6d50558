/*
 * Carries a ZigBee array value as its element list together with the element ZclAttributeType, and
 * is Serializable.
 */
package com.zalsavo.link.dto;

import com.zalsavo.link.enums.ZclAttributeType;

import java.io.Serializable;
import java.util.List;

public class ZbArrayDto<T> implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * Stored as given without copying, so later changes by the caller to the list show through.
	 */
	public final List<T> values;
	public final ZclAttributeType valueType;

	public ZbArrayDto(List<T> values, ZclAttributeType valueType) {
		super();
		this.values = values;
		this.valueType = valueType;
	}

	public ZclAttributeType getValueType() {
		return this.valueType;
	}
	public List<T> getValues() {
		return this.values;
	}
	

}
