package com.zalsavo.link.util;

import java.util.Date;

/**
 * ZigBee time: the UTC time type counts seconds since 2000-01-01 00:00 UTC.
 */
public final class DateUtil {
    /** 2000-01-01T00:00:00Z in milliseconds since the Unix epoch. */
    public static final long ZB_EPOCH_MILLIS = 946684800000L;

    private DateUtil() {}

    /**
     * @return the time of a ZigBee UTC time.
     */
    public static Date getTimestampFromZbUtcTime(int zbUtcTime) {
        return new Date(ZB_EPOCH_MILLIS + (zbUtcTime & 0xFFFFFFFFL) * 1000L);
    }
}
