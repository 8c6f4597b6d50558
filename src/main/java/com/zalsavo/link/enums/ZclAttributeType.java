/*
 * Lists ZCL attribute data types with their one-byte type codes. getByIntValue resolves a received
 * code to a constant, with ZCL_TYPE_INVALID as the fallback for unknown codes.
 */
package com.zalsavo.link.enums;

import java.util.EnumSet;

/**
 * ZCL attribute data types.
 * <p>
 * (See ZigBee Specification/ZigBee Cluster Library./ZCL Data Types)
 */
public enum ZclAttributeType {

    /**
     * Code 0x00 maps to this constant, so a zero type byte resolves to ZCL_TYPE_NULL rather than
     * to ZCL_TYPE_INVALID.
     */
    ZCL_TYPE_NULL                   (0x00),
    ZCL_TYPE_8BIT                   (0x08),
    ZCL_TYPE_16BIT                  (0x09),
    ZCL_TYPE_32BIT                  (0x0B),
    ZCL_TYPE_BOOL                   (0x10),
    ZCL_TYPE_8BITMAP                (0x18),
    ZCL_TYPE_16BITMAP               (0x19),
    ZCL_TYPE_32BITMAP               (0x1B),
    ZCL_TYPE_BYTE                   (0x20),
    ZCL_TYPE_USHORT                 (0x21),
    ZCL_TYPE_UINT32                 (0x23),
    ZCL_TYPE_SBYTE                  (0x28),
    ZCL_TYPE_SHORT                  (0x29),
    ZCL_TYPE_INT                    (0x2B),
    ZCL_TYPE_8BIT_ENUM              (0x30),
    ZCL_TYPE_16BIT_ENUM             (0x31),
    ZCL_TYPE_OCTET_STRING           (0x41),
    ZCL_TYPE_CHAR_STRING            (0x42),
    ZCL_TYPE_LONG_OCTET_STRING      (0x43),
    ZCL_TYPE_ARRAY                  (0x48),
    ZCL_TYPE_STRUCT                 (0x4C),
    ZCL_TYPE_SET                    (0x50),
    ZCL_TYPE_BAG                    (0x51),
    ZCL_TYPE_UTC_TIME               (0xE2),
    ZCL_TYPE_IEEEADDR               (0xF0),
    /**
     * This constant also serves as the fallback of getByIntValue. As a result, a real 0xFF code
     * and any unlisted code both come back as ZCL_TYPE_INVALID.
     */
    ZCL_TYPE_INVALID                (0xFF);

    public final int type;

    ZclAttributeType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Builds a fresh EnumSet and scans it in declaration order on every call, with no cached map.
     * A listed code such as 0x21 returns ZCL_TYPE_USHORT, while an unlisted one such as 0x0A
     * returns ZCL_TYPE_INVALID, never null.
     */
    public static ZclAttributeType getByIntValue(int type){
        final EnumSet<ZclAttributeType> zclAttributeTypeEnumSet = EnumSet.allOf(ZclAttributeType.class);
        for (ZclAttributeType zclAttributeType : zclAttributeTypeEnumSet) {
            if (zclAttributeType.getType() == type) {
                return zclAttributeType;
            }
        }
        return ZCL_TYPE_INVALID;
    }

}
