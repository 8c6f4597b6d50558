/*
 * Converts pickup-time schedules between a device attribute's byte array and PickupTime objects,
 * and orders such lists for display in a given time zone. Each schedule entry is a fixed
 * seven-byte record that starts with a tag byte. generatePickupTimes reads records in the same
 * layout that generateRawPickupTimes writes, so a change to one must be mirrored in the other.
 * Times inside records stay in raw device time, and sortPickupTimes uses a zone offset only to
 * choose the order.
 */
package com.zalsavo.link.helpers.pb1;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.zigbee.DEFAAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

public class PB1Helper {
    private static final long MS_PER_MINUTE = 60000;
    /**
     * Length of one encoded record, in this order: tag, flags, hour, minute, day mask, heater
     * mask, preheating.
     */
    private static final short PICKUP_TIME_PAYLOAD_SIZE_RAW = (short) 7;
    private static final byte PICKUP_TIME_TAG = (byte) 59;

    public static List<PickupTime> generatePickupTimes(ZigBeeDataModel dm) {
        // A missing attribute gives null rather than an empty list, while an attribute with zero
        // bytes gives an empty list.
        DEFAAttribute att = dm.getAttribute(51899, 16, 64512, 1);
        if (att == null) {
            return null;
        }
        List<PickupTime> ret = new ArrayList();
        byte[] rawArray = att.getByteArray();
        // A trailing partial record makes the whole result null; the complete records before it
        // are not returned either.
        if (rawArray.length % 7 != 0) {
            return null;
        }
        int ptr = 0;
        while (ptr < rawArray.length) {
            // Each record must begin with the tag byte, and one bad record discards every record,
            // including those already decoded.
            if (rawArray[ptr] != PICKUP_TIME_TAG) {
                return null;
            }
            int ptr2 = ptr + 1;
            // Flag bits are 1 enabled, 32 oversleeping, 64 activated and 128 cancelled; any other
            // bits in this byte are ignored.
            boolean enabled = (rawArray[ptr2] & 1) != 0;
            boolean oversleeping = (rawArray[ptr2] & 32) != 0;
            boolean activated = (rawArray[ptr2] & 64) != 0;
            boolean cancelled = (rawArray[ptr2] & 128) != 0;
            int ptr3 = ptr + 2;
            byte hour = rawArray[ptr3];
            byte minute = rawArray[ptr + 3];
            EnumSet<CalendarDay> days = EnumSet.noneOf(CalendarDay.class);
            for (CalendarDay day : CalendarDay.values()) {
                // Bit n of the day mask, with n taken from CalendarDay.getNumber(), marks that
                // day; for example a mask of 0b101 selects the days numbered 0 and 2.
                if ((rawArray[ptr + 4] & (1 << day.getNumber())) != 0) {
                    days.add(day);
                }
            }
            EnumSet<PB1Heater> heaters = EnumSet.noneOf(PB1Heater.class);
            for (PB1Heater heater : PB1Heater.values()) {
                if ((rawArray[ptr + 5] & heater.getCode()) != 0) {
                    heaters.add(heater);
                }
            }
            // Uses the unchecked constructor, so hour and minute stay in raw device time and
            // out-of-range bytes are kept as read.
            ret.add(new PickupTime(enabled, hour, minute, days, heaters, rawArray[ptr + 6], activated, oversleeping, cancelled));
            ptr += PICKUP_TIME_PAYLOAD_SIZE_RAW;
        }
        return ret;
    }

    public static byte[] generateRawPickupTimes(List<PickupTime> pickupTimes) {
        // More than six entries is rejected before any bytes are written; an empty list gives a
        // zero-length array.
        if (pickupTimes.size() > 6) {
            throw new IllegalArgumentException("The device does not support more than 6 pickup times.");
        }
        byte[] rawArray = new byte[(pickupTimes.size() * PICKUP_TIME_PAYLOAD_SIZE_RAW)];
        int ptr = 0;
        for (PickupTime pt : pickupTimes) {
            int ptr2 = ptr + 1;
            rawArray[ptr] = PICKUP_TIME_TAG;
            int ptr3 = ptr2 + 1;
            // Uses the same bit positions that generatePickupTimes reads back.
            rawArray[ptr2] = (byte) (((pt.isEnabled() ? 1 : 0) | (pt.isOversleeping() ? 32 : 0) | (pt.isActivated() ? 64 : 0) | (pt.isCancelled() ? 128 : 0)));
            int ptr4 = ptr3 + 1;
            rawArray[ptr3] = (byte) pt.getRawHour();
            int ptr5 = ptr4 + 1;
            rawArray[ptr4] = (byte) pt.getRawMinute();
            rawArray[ptr5] = 0;
            for (CalendarDay cd : pt.getRawDays()) {
                rawArray[ptr5] = (byte) (rawArray[ptr5] | (1 << cd.getNumber()));
            }
            ptr5++;
            rawArray[ptr5] = 0;
            for (PB1Heater heater : pt.getHeaters()) {
                rawArray[ptr5] = (byte) (rawArray[ptr5] | heater.getCode());
            }
            // ptr lands on the preheating byte, the seventh of the record, and the increment below
            // moves it to the next record's tag.
            ptr = ptr5 + 1;
            rawArray[ptr] = (byte) pt.getPreheating();
            ptr++;
        }
        return rawArray;
    }

    /**
     * Sorts the given list in place by raw time, so it must be modifiable, then rotates it so that
     * entries whose local time crosses midnight move to the correct end; the same list is
     * returned.
     */
    public static List<PickupTime> sortPickupTimes(List<PickupTime> pickupTimes, TimeZone tz, boolean useDSTOffset) {
        long offsetLong = (long) tz.getRawOffset();
        if (useDSTOffset && tz.useDaylightTime()) {
            offsetLong += (long) tz.getDSTSavings();
        }
        // Uses the same offset rule as PickupTime.getOffset: DST savings are added whenever the
        // zone uses daylight time, not only on dates when it is in effect.
        int offset = (int) (offsetLong / MS_PER_MINUTE);
        Collections.sort(pickupTimes);
        // With offset +60 and sorted raw times 00:30, 08:00, 23:30, only 23:30 reaches 1470
        // minutes, so the list rotates right by one to 23:30, 00:30, 08:00, which reads 00:30,
        // 01:30, 09:00 in local time.
        int rotateRight = 0;
        for (PickupTime pt : pickupTimes) {
            int ptTime = (pt.getRawHour() * 60) + pt.getRawMinute() + offset;
            if (ptTime < 0) {
                rotateRight--;
            } else if (ptTime >= 1440) {
                rotateRight++;
            }
        }
        Collections.rotate(pickupTimes, rotateRight);
        return pickupTimes;
    }
}
