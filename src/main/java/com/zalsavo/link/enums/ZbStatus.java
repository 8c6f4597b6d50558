/*
 * Gives each supported ZCL status a constant with its numeric code. Codes received from a device
 * resolve back to constants through a static map, which is filled once when the class loads.
 */
package com.zalsavo.link.enums;

import java.util.HashMap;

/**
 * ZB statuses coming from DEFA Link devices. Only statuses defined by ZigBee specification is used.
 *
 * (See ZigBee Specification/ZigBee Cluster Library./ZCL Command and Attribute Status ID Values)
 */
public enum ZbStatus {
    /**
     * Every code is distinct. This matters because a duplicate would replace the earlier
     * constant's entry in the lookup map, making that constant unreachable through getByCode.
     */
    SUCCESS             (0x00),
    FAILURE             (0x01),
    RESERVED10          (0x10),
    RESERVED20          (0x20),
    NOT_AUTHORIZED      (0x7E),
    RESERVED_FIELD_NOT_ZERO   (0x7F),
    MALFORMED_COMMAND   (0x80),
    UNSUP_CLUSTER_COMMAND      (0x81),
    UNSUP_GENERAL_COMMAND      (0x82),
    UNSUP_MANUF_CLUSTER_COMMAND     (0x83),
    UNSUP_MANUF_GENERAL_COMMAND     (0x84),
    INVALID_FIELD                   (0x85),
    UNSUPPORTED_ATTRIBUTE           (0x86),
    INVALID_VALUE                   (0x87),
    READ_ONLY                       (0x88),
    INSUFFICIENT_SPACE              (0x89),
    DUPLICATE_EXISTS                (0x8A),
    NOT_FOUND                       (0x8B),
    UNREPORTABLE_ATTRIBUTE          (0x8C),
    INVALID_DATA_TYPE               (0x8D),
    INVALID_SELECTOR            (0x8E),
    WRITE_ONLY                  (0x8F),
    INCONSISTENT_STARTUP_STATE  (0x90),
    DEFINED_OUT_OF_BAND         (0x91),
    INCONSISTENT                (0x92),
    ACTION_DENIED               (0x93),
    TIMEOUT                     (0x94),
    ABORT                       (0x95),
    INVALID_IMAGE               (0x96),
    WAIT_FOR_DATA               (0x97),
    NO_IMAGE_AVAILABLE          (0x98),
    REQUIRE_MORE_IMAGE          (0x99),
    HARDWARE_FAILURE            (0xC0),
    SOFTWARE_FAILURE            (0xC1),
    CALIBRATION_ERROR           (0xC2)
    ;
    /**
     * Keyed by status code. It is filled by the static block below and is not changed anywhere in
     * this class afterwards.
     */
    public static final HashMap<Integer, ZbStatus> lookup = new HashMap<>();

    static {
        // Enum constants are initialised before any later static block runs, so values() already
        // returns all of them at this point.
        for (ZbStatus s : ZbStatus.values()) {
            lookup.put(s.getCode(), s);
        }
    }

    public final int code;

    ZbStatus(int code) {
        this.code = code;
    }

    /**
     * Returns null for any code without a constant, for example 0x02 or 0xC3. The lookup never
     * falls back to FAILURE, so callers must handle null themselves.
     */
    public static ZbStatus getByCode(int code) {
        return lookup.get(code);
    }

    public int getCode() {
        return this.code;
    }

}
