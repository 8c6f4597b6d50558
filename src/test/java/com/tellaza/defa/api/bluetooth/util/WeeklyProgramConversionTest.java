package com.tellaza.defa.api.bluetooth.util;

import com.tellaza.defa.model.Device;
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
    public void localTimeAndDaysSurviveTheZoneAndTheUnitsCronForms() {
        EnumSet<PB1Heater> heaters = EnumSet.of(PB1Heater.ENGINE, PB1Heater.INTERIOR);
        // local 00:15 on Sunday in summer time is Saturday 22:15 UTC: the program keeps the local time and day
        PickupTime sunday = new PickupTime(OSLO, true, true, 0, 15, EnumSet.of(SUNDAY), heaters, 1);
        assertEquals((char) 3 + "15 0 * * 129", toProgram(sunday, true));
        // cron range and a time the unit garbled (read as 00:00)
        List<PickupTime> back = fromPrograms(toProgram(sunday, true), (char) 0x07 + "x y * * 1-5", true);
        assertEquals(EnumSet.of(SUNDAY), back.get(0).getDays(OSLO, true));
        assertEquals(0, back.get(0).getHour(OSLO, true));
        assertEquals(15, back.get(0).getMinute(OSLO, true));
        assertEquals(1, back.get(0).getPreheating());
        assertEquals(EnumSet.range(MONDAY, FRIDAY), back.get(1).getDays(OSLO, true));
        assertEquals(0, back.get(1).getHour(OSLO, true));
        assertEquals(3, back.get(1).getPreheating());
    }
}
