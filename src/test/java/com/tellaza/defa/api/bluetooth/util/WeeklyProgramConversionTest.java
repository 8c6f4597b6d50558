package com.tellaza.defa.api.bluetooth.util;

import com.tellaza.defa.model.Device;
import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.model.PickupTime;

import org.junit.Test;

import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import static com.zalsavo.link.enums.CalendarDay.*;
import static org.junit.Assert.*;

/** Pickup time <-> the unit's weekly program text ("<cfg>m H * * <days>", cron days 0 = Sunday). */
public class WeeklyProgramConversionTest {
    static final TimeZone OSLO = TimeZone.getTimeZone("Europe/Oslo");

    static String toProgram(PickupTime time, boolean dst) {
        return DBConverter.dataForWeeklyProgramWithHour(DBConverter.convertPickupTime(OSLO, dst, time));
    }

    static List<PickupTime> fromPrograms(String one, String two, boolean dst) {
        Device device = new Device("C0:FF:EE:00:00:01", 110, "u", "BLUETOOTH", "s", true, false, 2, 1, 14, true, 2, false,
                false, false, 0f, 0f, false, 0L, one, two, false, false, 0, 0, null);
        return DBConverter.generatePickupTimes(OSLO, dst, device);
    }

    @Test
    public void pickupTimeToProgramAndBack() {
        EnumSet<PB1Heater> heaters = EnumSet.of(PB1Heater.ENGINE, PB1Heater.INTERIOR);
        // enabled, preheat 3, local 07:30 Monday to Friday: the days travel as a 0x80 bit set (bit 0 Sunday)
        PickupTime weekdays = new PickupTime(OSLO, false, true, 7, 30, EnumSet.range(MONDAY, FRIDAY), heaters, 3);
        assertEquals((char) 7 + "30 7 * * 190", toProgram(weekdays, false));
        // disabled, no days: config bit 4 and "*"; local 00:15 stays 00:15 (and its day) in summer time
        PickupTime once = new PickupTime(OSLO, true, false, 0, 15, EnumSet.noneOf(CalendarDay.class), heaters, 0);
        assertEquals((char) 0x10 + "15 0 * * *", toProgram(once, true));
        PickupTime sunday = new PickupTime(OSLO, true, true, 0, 15, EnumSet.of(SUNDAY), heaters, 1);
        assertEquals((char) 3 + "15 0 * * 129", toProgram(sunday, true));

        List<PickupTime> back = fromPrograms(toProgram(weekdays, false), toProgram(sunday, true), true);
        assertEquals(2, back.size());
        assertTrue(back.get(0).isEnabled());
        assertEquals(7, back.get(0).getHour(OSLO, true));
        assertEquals(30, back.get(0).getMinute(OSLO, true));
        assertEquals(3, back.get(0).getPreheating());
        assertEquals(EnumSet.range(MONDAY, FRIDAY), back.get(0).getDays(OSLO, true));
        assertEquals(EnumSet.of(SUNDAY), back.get(1).getDays(OSLO, true));
        assertEquals(0, back.get(1).getHour(OSLO, true));
    }

    @Test
    public void programsWrittenByTheUnitAreRead() {
        // cron ranges and lists as the unit keeps them; "*" is no day; a bad time reads as 00:00
        List<PickupTime> read = fromPrograms((char) 0x07 + "30 6 * * 1-5", (char) 0x10 + "0 0 * * *", false);
        assertEquals(EnumSet.range(MONDAY, FRIDAY), read.get(0).getDays(OSLO, false));
        assertEquals(6, read.get(0).getHour(OSLO, false));
        assertEquals(3, read.get(0).getPreheating());
        assertFalse(read.get(1).isEnabled());
        assertTrue(read.get(1).getDays(OSLO, false).isEmpty());
        read = fromPrograms((char) 0x01 + "5 22 * * 0,3", (char) 0x01 + "x y * * 6", false);
        assertEquals(EnumSet.of(SUNDAY, WEDNESDAY), read.get(0).getDays(OSLO, false));
        assertEquals(22, read.get(0).getHour(OSLO, false));
        assertEquals(5, read.get(0).getMinute(OSLO, false));
        assertEquals(EnumSet.of(SATURDAY), read.get(1).getDays(OSLO, false));
        assertEquals(0, read.get(1).getHour(OSLO, false));
    }
}
