package com.zalsavo.link.enums;

/**
 * Enum for the type of communication associated with a specific number.
 */
public enum AssociatedNumberType {
    UNKNOWN,
    SMS,
    VOICE,
    NO_PIN,
    EMAIL,
    APN,
    DB,
    C2DM,
    SNS
}
