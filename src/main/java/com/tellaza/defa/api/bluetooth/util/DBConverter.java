/*
 * Converts between the byte and string forms used over Bluetooth and the app's scheduling models.
 * A weekly program travels as a string whose first character packs the enabled and pre-heating
 * bits, followed by cron-like "minute hour * * days" text. toWeeklyProgram parses that string,
 * convertWeeklyProgram turns the result into a PickupTime, and generatePickupTimes applies both
 * steps to a device's two programs. convertPickupTime goes from a PickupTime to a WeeklyProgram,
 * and dataForWeeklyProgramWithHour writes a WeeklyProgram back out as the string. The other
 * helpers encode small integers and UTF-8 strings, compare timestamps with the current time, and
 * compute a year's DST transitions.
 */
package com.tellaza.defa.api.bluetooth.util;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.api.bluetooth.model.WeeklyProgram;
import com.tellaza.defa.futura2.model.HeatingSetting;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.utility.TimeClusterSettings;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DBConverter {

    /**
     * Writes the low 16 bits as two little-endian bytes. For example, 0x1234 gives {0x34, 0x12},
     * and any higher bits are dropped.
     */
    public static byte[] uint16(final int value) {
        byte[] b = new byte[2];
        b[1] = (byte) ((value >> 8) & 255);
        b[0] = (byte) (value & 255);

        return b;
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte[] uint8(final int value) {
        byte[] b = new byte[1];
        b[0] = (byte) (value & 255);
        return b;
    }

    /**
     * Encodes as UTF-8, so each non-ASCII character takes more than one byte.
     */
    public static byte[] stringToByteArray(final String value) {
        return value.getBytes(Charset.forName("UTF-8"));
    }


    /**
     * Treats the timestamp as seconds. Returns true when it is at or after ten seconds ago,
     * shifted by the default zone's raw and DST offsets. For example, in a zone at UTC+1 without
     * DST, 3,600,000 ms is added to that reference point before comparing.
     */
    public static boolean isNewAlarm(final long alarmTimeStampInSeconds) {
        final Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.SECOND, -10);
        int yesterdayOffset = yesterday.get(Calendar.ZONE_OFFSET) + yesterday.get(Calendar.DST_OFFSET);
        // The multiplication is done in long arithmetic, so seconds scaled to milliseconds do not
        // overflow.
        return ((alarmTimeStampInSeconds * 1000 >= yesterday.getTimeInMillis() + yesterdayOffset));
    }


    /**
     * Finds the first two offset transitions after the start of the given year in the default
     * zone. For each one it keeps the last millisecond before the transition, and it returns those
     * together with the standard and summer offsets in minutes.
     */
    public static TimeClusterSettings getDstTransitionForYear(final int year) {
        final TimeZone defaultTimeZone = TimeZone.getDefault();
        final DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(defaultTimeZone);
        final Calendar timeZoneCalendar = Calendar.getInstance(defaultTimeZone);

        final DateFormat dtf = DateFormat.getDateTimeInstance();
        dtf.setTimeZone(defaultTimeZone);

        timeZoneCalendar.setTimeInMillis(System.currentTimeMillis());
        final DateTime startDateTime = new DateTime(year, 1, 1, 0, 0, 0, dateTimeZone);


        final Calendar[] dstEdges = new Calendar[2];
        dstEdges[0] = Calendar.getInstance(defaultTimeZone);
        // Subtracting 1 ms gives the last instant that still has the old offset.
        dstEdges[0].setTimeInMillis(dateTimeZone.nextTransition(startDateTime.getMillis()) - 1);


        dstEdges[1] = Calendar.getInstance(defaultTimeZone);
        // Adding the 1 ms back restarts the search at the first transition itself, so this edge
        // belongs to the transition that follows it.
        dstEdges[1].setTimeInMillis(dateTimeZone.nextTransition(dstEdges[0].getTimeInMillis() + 1) - 1);

        // Offsets are in minutes east of UTC. For example, a zone at UTC+1 with one hour of DST
        // savings gives 60 and 120.
        final int normalTimeZoneOffset = (defaultTimeZone.getRawOffset()) / 60000;
        final int summerTimeZoneOffset = defaultTimeZone.getDSTSavings() / 60000 + normalTimeZoneOffset;

        return new TimeClusterSettings(dstEdges[0].getTime(), dstEdges[1].getTime(), normalTimeZoneOffset, summerTimeZoneOffset);
    }

    /**
     * The time must be strictly later than the current epoch second, so a value equal to now
     * counts as past.
     */
    public static boolean hasNextPickupTime(final long nextPickUpTimeSeconds) {
        return nextPickUpTimeSeconds > (System.currentTimeMillis() / 1000);
    }

    public static List<PickupTime> generatePickupTimes(final TimeZone timeZone, final boolean isDstActive, final Device device) {
        List<PickupTime> pickupTimes = new ArrayList<>();

        // Each program string must hold at least one character, because toWeeklyProgram reads its
        // first character. In the result, program 1 comes before program 2.
        PickupTime weekly_one = convertWeeklyProgram(timeZone, isDstActive, toWeeklyProgram(device.getWeeklyProgram1()));
        PickupTime weekly_two = convertWeeklyProgram(timeZone, isDstActive, toWeeklyProgram(device.getWeeklyProgram2()));

        if (weekly_one != null) {
            pickupTimes.add(weekly_one);
        }
        if (weekly_two != null) {
            pickupTimes.add(weekly_two);
        }

        return pickupTimes;
    }

    /**
     * Returns null only for a null program. The enabled flag is true only when the stored value is
     * exactly 1.
     */
    private static PickupTime convertWeeklyProgram(final TimeZone timeZone, final boolean isDstActive, final WeeklyProgram weeklyProgram) {
        if (weeklyProgram == null) {
            return null;
        }

        boolean enabled = weeklyProgram.isEnabled() == 1;
        int minutes = weeklyProgram.getMinute();
        int hours = weeklyProgram.getHour();
        int heating = weeklyProgram.getPreHeating();

        // first parse days of week
        ArrayList<Integer> byteArrayDays = weeklyProgram.getDays();
        EnumSet<CalendarDay> daysEnumeration = EnumSet.noneOf(CalendarDay.class);
        // A day entry with bit 0x80 set is a bitmask in which bit i stands for CalendarDay number
        // (i + 6) % 7. Any other entry is itself a day number, shifted the same way. For example,
        // 0x83 sets bits 0 and 1, giving numbers 6 and 0, and a plain 1 gives 0.
        for (Integer dayEntry : byteArrayDays) {
            if ((dayEntry & 0x80) != 0) {
                for (int i = 0; i < 7; i++) {
                    if ((1 << i & dayEntry) != 0) {
                        daysEnumeration.add(CalendarDay.getByNumber((i + 6) % 7));
                    }
                }
            } else {
                daysEnumeration.add(CalendarDay.getByNumber((dayEntry + 6) % 7));
            }
        }

        // Every converted program gets both the ENGINE and INTERIOR heaters. Days are held in an
        // EnumSet, so repeated days collapse into one.
        EnumSet<PB1Heater> heaters = EnumSet.of(PB1Heater.ENGINE, PB1Heater.INTERIOR);
        PickupTime pickupTime = new PickupTime(timeZone, isDstActive, enabled, hours, minutes, daysEnumeration, heaters, heating);

        return pickupTime;
    }


    /**
     * Serialises a program as the config character plus "minute hour * * days". For example, a
     * program that is enabled, with pre-heating 0, minute 30, hour 6 and days [3, 1, 2, 5], is
     * sorted to [1, 2, 3, 5] and grouped as [1, 2, 3] and [5]. The output is the character with
     * value 1 followed by "30 6 * * 1-3,5".
     */
    public static String dataForWeeklyProgramWithHour(final WeeklyProgram weeklyProgram) {
        ArrayList<Integer> newWeekDaysEnumeration = weeklyProgram.getDays();

        // Sorting first is what lets the loop below find runs of consecutive days.
        Collections.sort(newWeekDaysEnumeration);

        ArrayList<ArrayList<Integer>> dayGroups = new ArrayList<>();
        ArrayList<Integer> currentDayGroup = new ArrayList<>();
        for (int i = 0; i < newWeekDaysEnumeration.size(); i++) {
            // A new group starts whenever the next day is not exactly one more than the last day
            // of the current group. The Integer from get is unboxed against the int on the right,
            // so values are compared, not references.
            if ((currentDayGroup.size() > 0) && (currentDayGroup.get(currentDayGroup.size() - 1) != (newWeekDaysEnumeration.get(i) - 1))) {
                dayGroups.add(new ArrayList<>(currentDayGroup));
                currentDayGroup.clear();
            }

            currentDayGroup.add(newWeekDaysEnumeration.get(i));
        }

        if (currentDayGroup.size() > 0) {
            dayGroups.add(currentDayGroup);
        }

        byte configByte = 0x0;

        configByte |= (byte) weeklyProgram.isEnabled();
        configByte |= (byte) (weeklyProgram.getPreHeating() << 1);
        // Bit 0 holds the enabled value and the pre-heating value starts at bit 1. Bit 4 is set
        // only when the day list is empty.
        configByte |= (byte) (((newWeekDaysEnumeration.size() == 0) ? 1 : 0) << 4);

        StringBuilder dataString = new StringBuilder();
        dataString.append((char) configByte);
        dataString.append(weeklyProgram.getMinute());
        dataString.append(" ");
        dataString.append(weeklyProgram.getHour());
        dataString.append(" * * ");


        if (dayGroups.size() > 0) {
            for (int i = 0; i < dayGroups.size(); i++) {
                ArrayList<Integer> daysBlob = dayGroups.get(i);

                if (i > 0) {
                    dataString.append(",");
                }

                // A run of two days is written as "a,b" and a longer run as "a-b". A group of
                // seven or more is written as "0-6" whatever its values are.
                if (daysBlob.size() < 7) {
                    if (daysBlob.size() > 1) {
                        dataString.append(daysBlob.get(0));
                        dataString.append(daysBlob.size() == 2 ? "," : "-");
                        dataString.append(daysBlob.get(daysBlob.size() - 1));
                    } else {
                        dataString.append(daysBlob.get(daysBlob.size() - 1));
                    }
                } else {
                    dataString.append("0-6");
                }
            }
        } else {
            // An empty day list puts "*" in the days position.
            dataString.append("*");
        }

        return dataString.toString();
    }

    /**
     * Packs all days into one bitmask entry marked with 0x80, where CalendarDay number n sets bit
     * (n + 1) % 7. This is the inverse of the mapping in convertWeeklyProgram: for example, number
     * 0 sets bit 1 and number 6 sets bit 0. With no days, the list stays empty.
     */
    public static WeeklyProgram convertPickupTime(final TimeZone timeZone, final boolean isDstActive, PickupTime pickupTime) {
        WeeklyProgram pickupTimeDays = new WeeklyProgram();
        int weekDaysByte = 0x80;

        EnumSet<CalendarDay> days = pickupTime.getDays(timeZone, isDstActive);
        ArrayList<Integer> byteArrayDaysArray = new ArrayList<>();
        for (CalendarDay day : days) {
            weekDaysByte = (weekDaysByte | (1 << ((day.getNumber() + 1) % 7)));
        }
        if (weekDaysByte != 0x80) {
            byteArrayDaysArray.add(weekDaysByte);
        }

        pickupTimeDays.setMinute(pickupTime.getMinute(timeZone, isDstActive));
        pickupTimeDays.setHour(pickupTime.getHour(timeZone, isDstActive));
        pickupTimeDays.setEnabled(pickupTime.isEnabled() ? 1 : 0);
        pickupTimeDays.setPreHeating(pickupTime.getPreheating());
        pickupTimeDays.setDays(byteArrayDaysArray);

        return pickupTimeDays;
    }

    /**
     * Parses the string form written by dataForWeeklyProgramWithHour. data must not be empty,
     * because its first character is read as the config byte.
     */
    private static WeeklyProgram toWeeklyProgram(final String data) {
        WeeklyProgram weeklyProgram = new WeeklyProgram();
        ArrayList<Integer> daysArray = new ArrayList<>();
        char possibleConfigByte = data.charAt(0);
        byte weeklyProgramConfigByteEnabledMask = 0x1;
        byte weeklyProgramConfigByteHeaterMask = 0x7;
        byte weeklyProgramConfigByteHeaterOffset = 0x1;

        weeklyProgram.setEnabled((possibleConfigByte & weeklyProgramConfigByteEnabledMask));
        // Bits 1 to 3 of the config character hold the pre-heating value.
        weeklyProgram.setPreHeating((possibleConfigByte >> weeklyProgramConfigByteHeaterOffset) & weeklyProgramConfigByteHeaterMask);

        // The tokens after the config character are the minute, the hour, two placeholder fields,
        // and the days list at index 4.
        String[] timeDataArray = data.substring(1).split(" ");
        int parsedMinutes = 0;
        int parsedHours = 0;
        // Only NumberFormatException is caught, so an unparsable minute or hour leaves 0.
        try {
            parsedMinutes = Integer.parseInt(timeDataArray[0]);
            parsedHours = Integer.parseInt(timeDataArray[1]);
        } catch (NumberFormatException ignored) {
        }

        weeklyProgram.setMinute(parsedMinutes);
        weeklyProgram.setHour(parsedHours);

        // Without a days token the program gets an empty day list, the same as "*".
        if (timeDataArray.length > 4) {
            String[] daysArrayString = timeDataArray[4].split(",");
            for (String day : daysArrayString) {
                // A "*" discards any days already collected from earlier comma-separated parts.
                if (day.equalsIgnoreCase("*")) {
                    daysArray = new ArrayList<>();
                } else if (day.contains("-")) {
                    String[] dayRangeArray = day.split("-");

                    int firstDay = 0;
                    int secondDay = 0;
                    try {
                        firstDay = Integer.parseInt(dayRangeArray[0]);
                        secondDay = Integer.parseInt(dayRangeArray[dayRangeArray.length - 1]);
                    } catch (NumberFormatException ignored) {
                    }

                    // Expands an inclusive range, so "1-3" adds 1, 2 and 3. A range whose end is
                    // 0, or fails to parse, adds nothing.
                    while ((firstDay <= secondDay) && (secondDay > 0)) {
                        daysArray.add(firstDay);
                        firstDay++;
                    }
                } else {
                    // A single day that fails to parse is added as 0.
                    int parsedDays = 0;
                    try {
                        parsedDays = Integer.parseInt(day);
                    } catch (NumberFormatException ignored) {
                    }

                    daysArray.add(parsedDays);
                }
            }
            weeklyProgram.setDays(daysArray);
        } else {
            weeklyProgram.setDays(new ArrayList<>());
        }

        return weeklyProgram;
    }

    /**
     * TIMER maps to 1, OFF to 2, and every other setting to 0.
     */
    public static int heatingSettingToState(final HeatingSetting heatingSetting) {
        switch (heatingSetting) {
            case TIMER:
                return 1;
            case OFF:
                return 2;
            default:
                return 0;
        }
    }
}
