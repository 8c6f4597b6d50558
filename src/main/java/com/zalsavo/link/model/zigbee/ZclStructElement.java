/*
 * Pairs an attribute type with a value as one member of a structure attribute's value; both fields
 * are final, so an element is fixed once built.
 */
package com.zalsavo.link.model.zigbee;

import com.zalsavo.link.enums.ZclAttributeType;

import java.io.Serializable;

public class ZclStructElement implements Serializable {

    public static final long serialVersionUID = 1L;

    public final ZclAttributeType type;
    public final Object value;

    public ZclStructElement(ZclAttributeType type, Object value) {
        super();

        this.type = type;
        this.value = value;
    }

    public ZclAttributeType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

}
