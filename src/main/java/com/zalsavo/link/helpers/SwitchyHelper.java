package com.zalsavo.link.helpers;

import com.zalsavo.link.dto.jsonrpc.command.bundle.request.CommandBundleBuilder;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.exception.RadioErasedException;
import com.zalsavo.link.model.CalendarEntry;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.model.zigbee.DEFAAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Contains useful helper methods and functions for dealing with the SWITCHY package.
 *
 */
public class SwitchyHelper {
    /**
     * Reads the attribute that generateZone turns into the currentRegulatorLevel percentage.
     */
    public static void addCurrentRegulatorLevelRequest(CommandBundleBuilder builder, int endpointId) {
        builder.addReadAttributesCommand(260, endpointId, 64771,
                Arrays.asList(32432));
    }

    /**
     * Reads the two attributes that generateZone divides by 100 into localRegulatorHigherSetpoint
     * and baseRegulatorLevelSetpoint.
     */
    public static void addCurrentThermostatSetpointRequest(CommandBundleBuilder builder, int endpointId) {
        builder.addReadAttributesCommand(260, endpointId, 513,
                Arrays.asList(
                        32432,
                        32433));
    }

    /**
     * All three reads go into the caller's builder, so they are sent in the same bundle as
     * whatever else it already holds.
     */
    public static void addNotificationAttributes(CommandBundleBuilder builder) {
        //Request information about the current state of various alerts
        builder.addReadAttributesCommand(260, 3, 1280, Arrays.asList(
                32416,
                32418));

        builder.addReadAttributesCommand(260, 2, 64768, Arrays.asList(
                32));

        builder.addReadAttributesCommand(260, 2, 1, Arrays.asList(
                16,
                53));
    }

    /**
     * Accepts either twelve digits or up to five digits. Twelve digits are read as four
     * three-digit byte values, with the first group in the lowest byte. Up to five digits are read
     * as a plain number. Example: "001-002-003-004" is stripped to 001002003004 and becomes
     * 0x04030201. Any other digit count, a group above 255, or a result of zero throws
     * IllegalArgumentException.
     */
    public static long convertSensorIdFromUser(String userSensorId) {
        if (userSensorId == null) throw new IllegalArgumentException();

        long sensorId = 0x00L;

        //Clean and prepare user-provided string
        userSensorId = userSensorId.replaceAll("[^0-9]", "");

        // An input with no digits at all ends up here with length 0 and falls into the short
        // branch. There Integer.valueOf throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        if (userSensorId.length() == 12) {
            final int numDecimalsPerByte = 3;
            final int numBytes = 4;

            //convert the provided address from three-digit byte representation to actual bytes
            for (int i=0; i<numBytes; i++) {
                int byteStartIndex = i * numDecimalsPerByte;
                int byteEndIndex = byteStartIndex + numDecimalsPerByte;

                // A three-digit group is at most 999, so it always parses as an int; anything
                // above 255 is rejected on the next line.
                long curByte = Integer.valueOf(userSensorId.substring(byteStartIndex, byteEndIndex));

                if (curByte > 0xFF) throw new IllegalArgumentException();

                // curByte is a long, so shifting the top group by 24 cannot turn the result
                // negative.
                sensorId |= curByte << (i * 8);
            }
        }
        else if (userSensorId.length() <= 5) {
            //convert user-provided abbreviated sensor ID (max five digits)
            sensorId = Integer.valueOf(userSensorId);
        }
        else {
            //unknown format
            throw new IllegalArgumentException();
        }

        //A sensor ID of zero is rejected
        if (sensorId == 0x00) throw new IllegalArgumentException();

        return sensorId;
    }

    /**
     * Return ceil(dividend/divisor) using only integer addition and truncated integer division.
     * (Requires differentiating the sign of positive and negative dividends, which is not implemented.)
     */
    public static int divideCeil(int dividend, int divisor) {
        // Example: divideCeil(7, 2) is (7 + 1) / 2 = 4. A divisor of zero throws
        // ArithmeticException.
        return (dividend + divisor - 1) / divisor;
    }

    /**
     * Divide using integer math, rounding to the nearest whole integer.
     * (Requires differentiating the sign of positive and negative dividends, which is not implemented.)
     */
    public static int divideRound(int dividend, int divisor) {
        // Example: divideRound(12800, 255) is (12800 + 127) / 255 = 50, and divideRound(7, 2)
        // gives 4.
        return (dividend + (divisor/2)) / divisor;
    }

    /**
     * Generate upcoming calendar entries based on the provided model.
     *
     * @param zbModel the model to read the calendar attribute from
     * @param curTime the current time
     * @return List of calendar entries OR null if there was no calendar entry information in the provided model
     */
    public static List<CalendarEntry> generateCalendarEntries(ZigBeeDataModel zbModel, Date curTime) {
        // The calendar is always read from endpoint 2, whichever zone is involved.
        DEFAAttribute calendarAttribute = zbModel.getAttribute(
                260,
                2,
                64768,
                17);

        if (calendarAttribute == null) {
            //No information about the calendar entries has been read in this model, so we can't generate any calendar
            //entries from it
            return null;
        }

        List<CalendarEntry> calEntries = new ArrayList<>();

        //Parse the 64-bit longs received from the Switchy into calendar entries
        List<Long> calEntryIntegers = (List<Long>) (List<?>) calendarAttribute.getZbArrayValues();

        //Work out what entries are active at curTime.  The Switchy works in GMT/UTC.
        TimeZone utc = TimeZone.getTimeZone("GMT");
        Calendar curTimeCal = GregorianCalendar.getInstance(utc);
        curTimeCal.setTime(curTime);
        // Going back one day keeps entries from the last 24 hours in the current year instead of
        // pushing them a year ahead. It also fixes the year used below, so just after the year
        // changes, entries are first built in the previous year.
        curTimeCal.add(Calendar.DAY_OF_MONTH, -1);

        // The cast above is unchecked. Every element must really be a Long, otherwise unboxing in
        // this loop throws ClassCastException.
        for (long calendarInt : calEntryIntegers) {

            //Parse the integer into a proper CalendarEntry
            int enabledInt = (int) (calendarInt & 0x0001L);
            boolean enabled = enabledInt > 0;

            // The bit layout is shared with generateRawCalendarEntries. Bit 0 is the enabled flag,
            // bits 12-17 the minute, 18-22 the hour, 23-27 the day of month, and 28-31 the month
            // counted from 1. No year is stored. Example: 0x3799E001 is enabled, month 3, day 15,
            // 06:30.
            int mSec = (int) ((calendarInt >> 12) & 0x003FL);
            int hour = (int) ((calendarInt >> 18) & 0x001FL);
            int day = (int) ((calendarInt >> 23) & 0x001FL);
            int month = (int) ((calendarInt >> 28) & 0x000FL);

            //Create a calendar event for THIS year.  (Ignore what year it is in the Switchy -- let the Switchy tell us the time.)
            int year = curTimeCal.get(Calendar.YEAR);

            TimeZone gmt = TimeZone.getTimeZone("GMT");
            Calendar entryCal = GregorianCalendar.getInstance(gmt);
            // month - 1 converts to Calendar's zero-based month; seconds are zeroed.
            entryCal.set(year, month-1, day, hour, mSec, 0);
            // set(...) keeps the milliseconds of the moment getInstance was called, so they are
            // cleared here to make entries compare and round-trip exactly.
            entryCal.set(Calendar.MILLISECOND, 0);

            //Calculate whether we're looking at an event in the past or the future
            if (entryCal.getTimeInMillis() < curTimeCal.getTimeInMillis()) {
                //something in the past -- move calendar event to the following year
                entryCal.add(Calendar.YEAR, 1);
            }

            //Store this new calendar entry
            CalendarEntry calEntry = new CalendarEntry(entryCal.getTime(), enabled);
            // Entries keep the order of the device array; they are not sorted by time.
            calEntries.add(calEntry);
        }

        //Now we have a list of calendar entries
        return calEntries;
    }

    /**
     * Generate a list of calendar entry integers that our Switchy can parse into its internal format.
     */
    public static List<Long> generateRawCalendarEntries(List<CalendarEntry> calEntries) {
        // This is the inverse of generateCalendarEntries. The year, seconds and milliseconds of
        // each entry are dropped.
        List<Long> rawEntries = new ArrayList<>();

        for (CalendarEntry calEntry : calEntries) {
            //Read the entry's fields in GMT
            Calendar tmpCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Fields must be read in GMT to match the zone generateCalendarEntries parses them in.
            // A local calendar would shift the hour and possibly the day.
            tmpCal.setTime(calEntry.getDateTime());

            long mSec = tmpCal.get(Calendar.MINUTE);
            long hour = tmpCal.get(Calendar.HOUR_OF_DAY);
            long day = tmpCal.get(Calendar.DAY_OF_MONTH);

            // Add 1 to the month, because it's 0-based in Java and 1-based in the Switchy
            long mon = tmpCal.get(Calendar.MONTH) + 1;

            long newEntLong = 0x0L;
            // The fields cannot overlap: minute 0-59 fits 6 bits at bit 12, hour fits 5 bits at
            // 18, day fits 5 bits at 23, and month 1-12 fits 4 bits at 28.
            newEntLong |= (mSec<<12);
            newEntLong |= (hour<<18);
            newEntLong |= (day<<23);
            newEntLong |= (mon<<28);

            // Set the enable/disable bit
            newEntLong |= calEntry.isOnOff() ? 0x0001L : 0x0000L;

            // Output order matches input order.
            rawEntries.add(newEntLong);
        }

        return rawEntries;
    }

    /**
     * Builds one zone from whatever attributes the model holds for this endpoint. Each field stays
     * null when its attribute has not been read. Integer values from cluster 513 are divided by
     * 100 with truncation, so 2150 becomes 21. Those from 64770 are used as read. Those from 64771
     * become a 0-100 share of 255.
     */
    public static Zone generateZone(ZigBeeDataModel zbModel, int endpointId) {
        SwitchyZoneMode mode = null;
        DEFAAttribute modeAttribute = zbModel.getAttribute(
                260, endpointId, 64770, 0);
        if (modeAttribute != null) {
            mode = SwitchyZoneMode.getMode(modeAttribute.getIntegerValue());
        }

        Boolean calendarOn = null;
        DEFAAttribute calendarEnableAttribute = zbModel.getAttribute(
                260, endpointId, 64770, 1);
        if (calendarEnableAttribute != null) {
            calendarOn = calendarEnableAttribute.getBooleanValue();
        }

        Boolean elfAutoEnabled = null;
        Boolean rfThermostatAttached = null;
        DEFAAttribute regulatorAttr = zbModel.getAttribute(
                260, endpointId, 64770, 16);
        if (regulatorAttr != null && regulatorAttr.getIntegerValue() != null) {
            Integer statusBits = regulatorAttr.getIntegerValue();
            // Shift binds tighter than &, so this tests bit 1 for elfAutoEnabled and bit 2 for
            // rfThermostatAttached; bit 0 is not used. Example: 6 sets both, 2 only the first.
            elfAutoEnabled = (statusBits >> 0x01 & 0x01) > 0;
            rfThermostatAttached = (statusBits >> 0x02 & 0x01) > 0;
        }

        Integer heatingSetpoint = null;
        DEFAAttribute heatingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 0);
        if (heatingSetpointAttribute != null && heatingSetpointAttribute.getIntegerValue() != null) {
            heatingSetpoint = heatingSetpointAttribute.getIntegerValue() / 100;
        }

        Integer coolingSetpoint = null;
        DEFAAttribute coolingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 64770, 17);
        if (coolingSetpointAttribute != null && coolingSetpointAttribute.getIntegerValue() != null) {
            coolingSetpoint = coolingSetpointAttribute.getIntegerValue();
        }

        Boolean valveOpen = null;
        DEFAAttribute valveOpenAttribute = zbModel.getAttribute(
                260, endpointId, 6, 0);
        if (valveOpenAttribute != null) {
            valveOpen = valveOpenAttribute.getBooleanValue();
        }

        Integer currentRegulatorLevel = null;
        DEFAAttribute currentRegulatorLevelAttribute = zbModel.getAttribute(
                260, endpointId, 64771, 32432);
        if (currentRegulatorLevelAttribute != null && currentRegulatorLevelAttribute.getIntegerValue() != null) {
            // Example: a raw 128 gives divideRound(12800, 255) = 50, and 255 gives 100.
            currentRegulatorLevel = divideRound(currentRegulatorLevelAttribute.getIntegerValue() * 100, 0xff);
        }

        Integer localRegulatorLower = null;
        DEFAAttribute localRegulatorLowerAttribute = zbModel.getAttribute(
                260, endpointId, 64771, 0);
        if (localRegulatorLowerAttribute != null && localRegulatorLowerAttribute.getIntegerValue() != null) {
            localRegulatorLower = divideRound(localRegulatorLowerAttribute.getIntegerValue() * 100, 0xff);
        }

        Integer localRegulatorHigher = null;
        DEFAAttribute localRegulatorHigherAttribute = zbModel.getAttribute(
                260, endpointId, 64771, 1);
        if (localRegulatorHigherAttribute != null && localRegulatorHigherAttribute.getIntegerValue() != null) {
            localRegulatorHigher = divideRound(localRegulatorHigherAttribute.getIntegerValue() * 100, 0xff);
        }

        Integer baseRegulatorLevel = null;
        DEFAAttribute baseRegulatorLevelAttribute = zbModel.getAttribute(
                260, endpointId, 64771, 32433);
        if (baseRegulatorLevelAttribute != null && baseRegulatorLevelAttribute.getIntegerValue() != null) {
            baseRegulatorLevel = divideRound(baseRegulatorLevelAttribute.getIntegerValue() * 100, 0xff);
        }

        Integer currentHeatingSetpoint = null;
        DEFAAttribute currentHeatingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 64770, 18);
        if (currentHeatingSetpointAttribute != null && currentHeatingSetpointAttribute.getIntegerValue() != null) {
            currentHeatingSetpoint = currentHeatingSetpointAttribute.getIntegerValue();
        }

        Integer currentCoolingSetpoint = null;
        DEFAAttribute currentCoolingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 17);
        if (currentCoolingSetpointAttribute != null && currentCoolingSetpointAttribute.getIntegerValue() != null) {
            currentCoolingSetpoint = currentCoolingSetpointAttribute.getIntegerValue() / 100;
        }

        Integer globalHeatingSetpoint = null;
        DEFAAttribute globalHeatingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 18);
        if (globalHeatingSetpointAttribute != null && globalHeatingSetpointAttribute.getIntegerValue() != null) {
            globalHeatingSetpoint = globalHeatingSetpointAttribute.getIntegerValue() / 100;
        }

        Integer globalCoolingSetpoint = null;
        DEFAAttribute globalCoolingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 19);
        if (globalCoolingSetpointAttribute != null && globalCoolingSetpointAttribute.getIntegerValue() != null) {
            globalCoolingSetpoint = globalCoolingSetpointAttribute.getIntegerValue() / 100;
        }

        Integer offHeatingSetpoint = null;
        DEFAAttribute offHeatingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 20);
        if (offHeatingSetpointAttribute != null && offHeatingSetpointAttribute.getIntegerValue() != null) {
            offHeatingSetpoint = offHeatingSetpointAttribute.getIntegerValue() / 100;
        }

        Integer offCoolingSetpoint = null;
        DEFAAttribute offCoolingSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 32434);
        if (offCoolingSetpointAttribute != null && offCoolingSetpointAttribute.getIntegerValue() != null) {
            offCoolingSetpoint = offCoolingSetpointAttribute.getIntegerValue() / 100;
        }

        Integer currentRegulatorLevelSetpoint = null;
        DEFAAttribute currentRegulatorLevelSetpointAttrute = zbModel.getAttribute(
                260, endpointId, 513, 32435);
        if (currentRegulatorLevelSetpointAttrute != null && currentRegulatorLevelSetpointAttrute.getIntegerValue() != null) {
            currentRegulatorLevelSetpoint = currentRegulatorLevelSetpointAttrute.getIntegerValue() / 100;
        }

        Integer localRegulatorHigherSetpoint = null;
        DEFAAttribute localRegulatorHigherSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 32432);
        if (localRegulatorHigherSetpointAttribute != null && localRegulatorHigherSetpointAttribute.getIntegerValue() != null) {
            localRegulatorHigherSetpoint = localRegulatorHigherSetpointAttribute.getIntegerValue() / 100;
        }

        Integer baseRegulatorLevelSetpoint = null;
        DEFAAttribute baseRegulatorLevelSetpointAttribute = zbModel.getAttribute(
                260, endpointId, 513, 32433);
        if (baseRegulatorLevelSetpointAttribute != null && baseRegulatorLevelSetpointAttribute.getIntegerValue() != null) {
            baseRegulatorLevelSetpoint = baseRegulatorLevelSetpointAttribute.getIntegerValue() / 100;
        }

        // Argument order must follow the Zone constructor. Many neighbours share the type Integer
        // or Boolean, so a swap would still compile.
        return new Zone(
                SwitchyZone.getByEndpointId(endpointId),
                mode,
                calendarOn,
                valveOpen,

                heatingSetpoint,
                coolingSetpoint,
                currentHeatingSetpoint,

                elfAutoEnabled,
                rfThermostatAttached,

                currentRegulatorLevel,
                localRegulatorLower,
                localRegulatorHigher,
                baseRegulatorLevel,

                currentCoolingSetpoint,
                globalHeatingSetpoint,
                globalCoolingSetpoint,
                offHeatingSetpoint,
                offCoolingSetpoint,
                currentRegulatorLevelSetpoint,
                localRegulatorHigherSetpoint,
                baseRegulatorLevelSetpoint);
    }

    /**
     * Zones come out in SwitchyZone declaration order, one for each endpoint the model knows. The
     * list is empty, never null, when none exist.
     */
    public static List<Zone> generateZones(ZigBeeDataModel zbModel) {
        List<Zone> zones = new ArrayList<>();
        for (SwitchyZone switchyZone : SwitchyZone.values()) {
            if (zbModel.doesEndpointExist(switchyZone.getEndpointId())) {
                zones.add(SwitchyHelper.generateZone(zbModel, switchyZone.getEndpointId()));
            }
        }
        return zones;
    }

    /**
     * Returns null when the attribute is absent. Example: 0x0102 gives components 1 and 2.
     */
    public static Version radioVersionAttributeToVersion(DEFAAttribute radioVersionAttr) throws RadioErasedException {
        if (radioVersionAttr == null) {
            return null;
        }
        //The version is a 16-bit value: high byte and low byte form the two version components
        int version = radioVersionAttr.getIntegerValue();
        // 0xffff is raised as RadioErasedException rather than returned as version 255.255.
        if (version == 0xffff) {
            throw new RadioErasedException("Radio version indicates an unprogrammed device.");
        }
        int[] components = new int[2];
        components[0] = version >> 8;
        components[1] = version & 0xff;
        return new Version(components);
    }
}
