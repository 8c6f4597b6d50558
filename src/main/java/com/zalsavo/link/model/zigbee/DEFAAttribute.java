/*
 * Represents one Zigbee cluster attribute addressed by profile, endpoint, cluster and attribute
 * ids, with a typed value. The address and type are final while the value can be replaced. The
 * typed getters only cast the stored Object, so each must be called only when the value's runtime
 * class matches, otherwise a ClassCastException is thrown.
 */
package com.zalsavo.link.model.zigbee;

import com.zalsavo.link.dto.ZbArrayDto;
import com.zalsavo.link.enums.ZclAttributeType;

import java.io.Serializable;
import java.util.List;

public class DEFAAttribute implements Serializable {

    public static final long serialVersionUID = 1L;

    public final int profileId;
    public final int endpointId;
    public final int clusterId;
    public final int attributeId;
    public final ZclAttributeType type;
    public Object value;

    /**
     * Converts the raw numeric type code into the enum through ZclAttributeType.getByIntValue
     * before storing it.
     */
    public DEFAAttribute(int profileId, int endpointId, int clusterId, int attributeId, int type, Object value) {
        super();

        this.profileId = profileId;
        this.endpointId = endpointId;
        this.clusterId = clusterId;
        this.attributeId = attributeId;
        this.type = ZclAttributeType.getByIntValue(type);
        this.value = value;
    }

    public DEFAAttribute(int profileId, int endpointId, int clusterId, int attributeId, ZclAttributeType type,
            Object value) {
        super();

        this.profileId = profileId;
        this.endpointId = endpointId;
        this.clusterId = clusterId;
        this.attributeId = attributeId;
        this.type = type;
        this.value = value;
    }

    /**
     * Keeps the other attribute's address and type but gives the new instance a different value,
     * for example an updated reading of the same attribute.
     */
    public DEFAAttribute(DEFAAttribute other, Object value) {
        this(other.getProfileId(), other.getEndpointId(), other.getClusterId(), other.getAttributeId(), other.getType(),
                value);
    }

    public int getAttributeId() {
        return attributeId;
    }

    public Boolean getBooleanValue() {
        return (Boolean) value;
    }

    public byte[] getByteArray() {
        return (byte[]) value;
    }

    public int getClusterId() {
        return clusterId;
    }

    public int getEndpointId() {
        return endpointId;
    }

    public Float getFloatValue() {
        return (Float) value;
    }

    public Integer getIntegerValue() {
        return (Integer) value;
    }

    public Long getLongValue() {
        return (Long) value;
    }

    public int getProfileId() {
        return profileId;
    }

    /**
     * The cast does not check element types at runtime because generic type information is erased;
     * a list of other objects fails only when an element is read.
     */
    @SuppressWarnings("unchecked")
    public List<ZclStructElement> getStructValues() {
        return (List<ZclStructElement>) value;
    }

    public ZclAttributeType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> ZbArrayDto<T> getZbArray() {
        return (ZbArrayDto<T>) value;
    }

    /**
     * Throws NullPointerException when value is null, since getZbArray then returns null and
     * getValues is called on it.
     */
    public <T> List<T> getZbArrayValues() {
        return this.<T> getZbArray().getValues();
    }

    @Override
    public String toString() {
        // Prints ids as zero-padded hex, so profile 260 becomes 0104 and endpoint 1 becomes 01; it
        // calls type.getType(), so a null type throws NullPointerException.
        return String.format("Profile %04X, Endpoint %02X, Cluster %04X, Attribute %04X, Type %02X, Value %s",
                profileId, endpointId, clusterId, attributeId, type.getType(), value);
    }

}
