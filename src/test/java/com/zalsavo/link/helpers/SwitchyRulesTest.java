/*
 * Unit tests for SwitchyHelper and the accessory decoders, run without a server. They cover
 * parsing accessory ids typed by a user and decoding the little-endian binary records of paired
 * and unpaired wireless units. They also cover packing calendar entries into 32-bit words and
 * back, resolving each entry's year against a given time, and building zones from raw attributes,
 * including setpoint scaling. The static helpers build the inputs: record writes one paired-unit
 * record, calendarModel wraps raw words in the calendar attribute, utc makes exact GMT dates, and
 * toArray unboxes a list.
 */
package com.zalsavo.link.helpers;

import com.zalsavo.link.dto.ZbArrayDto;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.CalendarEntry;
import com.zalsavo.link.model.ZigBeeDataModel;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessDimplex;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessNobo;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessTemperatureSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessUnpairedSensor;
import com.zalsavo.link.model.zigbee.DEFAAttribute;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the Switchy accessory, calendar and zone screens rest on. */
public class SwitchyRulesTest {

    @Test
    public void accessorySerialParsing() {
        // Four groups are read as bytes with the first group lowest: 001-002-003-004 gives
        // 0x04030201.
        assertEquals(0x04030201L, SwitchyHelper.convertSensorIdFromUser("001-002-003-004"));
        assertEquals(0xFF0000FFL, SwitchyHelper.convertSensorIdFromUser("255 000 000 255"));
        // A single number is trimmed and taken as the id itself.
        assertEquals(4711L, SwitchyHelper.convertSensorIdFromUser(" 4711 "));
        // Each of these must throw IllegalArgumentException, including zero written with one or
        // five digits, 123456, a group above 255 and a 13-digit string.
        for (String bad : new String[]{null, "", "abc", "0", "00000", "123456", "256-000-000-001", "1234567890123"}) {
            try {
                SwitchyHelper.convertSensorIdFromUser(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /**
     * Writes one 14-byte record: a 4-byte id, the byte 0x12, type, flags, two payload bytes, a
     * zero byte and a 4-byte time; the buffer's byte order applies to both ints.
     */
    static ByteBuffer record(ByteBuffer b, int id, int type, int flags, int pd3, int pd4, int zbTime) {
        return b.putInt(id).put((byte) 0x12).put((byte) type).put((byte) flags).put((byte) pd3).put((byte) pd4).put((byte) 0).putInt(zbTime);
    }

    @Test
    public void accessoryRecordDecoding() {
        // Room for four 14-byte records, in little-endian order for the ints.
        ByteBuffer b = ByteBuffer.allocate(14 * 4).order(ByteOrder.LITTLE_ENDIAN);
        record(b, 0xF1020304, 7, 0x2C, 0xC9, (3 << 2) | 1, 3600);
        record(b, 77, 6, 0xEF, 0x2F, 5, 0);
        record(b, 78, 5, 0x02 | (3 << 2) | 0x10, 0, 0, 0);
        record(b, 79, 1, 0, 0x13, 0, 0);
        List<SbNordicWirelessUnit> l = SbNordicWirelessUnit.deserializeList(b.array());
        assertEquals(4, l.size());
        SbWirelessNobo nobo = (SbWirelessNobo) l.get(0);
        assertEquals(0xF1020304L, nobo.getId());
        assertEquals(30.0f, nobo.getSetbackTemperature(), 0.01f);
        assertEquals(22.8f, nobo.getComfortTemperature(), 0.01f);
        assertEquals(SbZone.ZONE_3, nobo.getZone());
        // 946684800000 ms is 2000-01-01 00:00 UTC, so a time of 3600 seconds lands one hour after
        // that.
        assertEquals(new Date(946684800000L + 3600000L), nobo.getTimestamp());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(nobo.getFwVersion().getVersion()[0], nobo.getFwVersion().getVersion()[1]));
        SbWirelessTemperatureSensor t = (SbWirelessTemperatureSensor) l.get(1);
        assertEquals(-17, t.getTemperature());
        assertEquals(SbBatteryLevel.NORMAL, t.getBatteryLevel());
        assertEquals(SbZone.ZONE_5, t.getZone());
        SbWirelessDimplex d = (SbWirelessDimplex) l.get(2);
        assertEquals(SbDimplexType.ORION, d.getDimplexType());
        assertEquals(SbWirelessDeviceType.MOTION, l.get(3).getType());

        // Unpaired sensors are 5-byte records: a 2-byte id, a 2-byte master id and one type byte,
        // so 10 bytes hold two sensors.
        ByteBuffer u = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        u.putShort((short) 0xFFFE).putShort((short) 7).put((byte) 3).putShort((short) 4711).putShort((short) 0).put((byte) 0xF2);
        List<SbWirelessUnpairedSensor> un = SbWirelessUnpairedSensor.createListFromBinary(u.array());
        // Comparing with the int 0xFFFE shows that the id is read unsigned.
        assertEquals(0xFFFE, un.get(0).getId());
        assertEquals(7, un.get(0).getMasterId());
        assertEquals(SbWirelessDeviceType.SMOKE, un.get(0).getType());
        assertEquals(SbWirelessDeviceType.BASE, un.get(1).getType());
    }

    static ZigBeeDataModel calendarModel(long... raw) {
        ZigBeeDataModel m = new ZigBeeDataModel();
        List<Long> v = new ArrayList<>();
        for (long r : raw) v.add(r);
        m.addOrUpdateAttribute(new DEFAAttribute(260, 2, 64768, 17, 72, new ZbArrayDto<>(v, ZclAttributeType.ZCL_TYPE_32BITMAP)));
        return m;
    }

    static Date utc(int y, int mon, int d, int h, int min) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(y, mon - 1, d, h, min);
        return c.getTime();
    }

    @Test
    public void calendarBitPackingAndYear() {
        // A model without the calendar attribute gives null, not an empty list.
        assertNull(SwitchyHelper.generateCalendarEntries(new ZigBeeDataModel(), new Date()));
        Date now = utc(2026, 12, 20, 12, 0);
        // The raw words carry no year, so it is chosen from now: 15 March is placed in 2027, the
        // year after now.
        List<CalendarEntry> e = SwitchyHelper.generateCalendarEntries(calendarModel(0x3799E001L, 0xC9DC0000L), now);
        assertEquals(new CalendarEntry(utc(2027, 3, 15, 6, 30), true), e.get(0));
        assertEquals(utc(2026, 12, 19, 23, 0), e.get(1).getDateTime()); // within the last day: kept in this year
        assertFalse(e.get(1).isOnOff());
        // Packing the decoded entries gives back the same words, so nothing is lost at minute
        // resolution.
        assertEquals(Arrays.asList(0x3799E001L, 0xC9DC0000L), SwitchyHelper.generateRawCalendarEntries(e));
        List<CalendarEntry> six = new ArrayList<>();
        // Six entries with different months, days, hours, minutes and on/off flags must survive
        // packing and unpacking; all fall in 2027, after now.
        for (int i = 1; i <= 6; i++) six.add(new CalendarEntry(utc(2027, i * 2 - 1, i * 5, i * 3, i * 9), i % 2 == 0));
        assertEquals(six, SwitchyHelper.generateCalendarEntries(calendarModel(toArray(SwitchyHelper.generateRawCalendarEntries(six))), now));
    }

    static long[] toArray(List<Long> l) {
        long[] a = new long[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i);
        return a;
    }

    @Test
    public void zoneModesAndSetpointScaling() {
        // Every mode maps to its id and back again, while id 4 has no mode.
        for (SwitchyZoneMode m : SwitchyZoneMode.values()) assertEquals(m, SwitchyZoneMode.getMode(m.getModeId()));
        assertNull(SwitchyZoneMode.getMode(4));
        ZigBeeDataModel m = new ZigBeeDataModel();
        int ep = SwitchyZone.ZONE_2.getEndpointId();
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 64770, 0, 48, 3));
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 64770, 16, 25, 4));
        // A regulator level of 128 out of 255 reads as 50 percent: 128 * 100 / 255 ≈ 50.2.
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 64771, 32432, 32, 128));
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 6, 0, 16, true));
        // -32768 is the ZCL value for an invalid measurement, so the zone reports no sensor.
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 513, 0, 41, -32768));
        // Setpoints are stored in hundredths of a degree: 2399 gives 23, so the fraction is
        // dropped rather than rounded.
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 513, 32432, 41, 2399));
        m.addOrUpdateAttribute(new DEFAAttribute(260, ep, 513, 32433, 41, 1800));
        Zone z = SwitchyHelper.generateZones(m).get(0);
        assertEquals(SwitchyZone.ZONE_2, z.getZoneId());
        assertEquals(SwitchyZoneMode.REGULATOR_MODE, z.getMode());
        assertFalse(z.getLowTempAlertEnabled());
        assertTrue(z.getHighTempAlertEnabled());
        assertEquals(Integer.valueOf(50), z.getRegulatorCurrentLevel());
        assertFalse(z.hasTemperatureSensor());
        assertEquals(Integer.valueOf(23), z.getThermostatCurrentSetpoint());
        // The on/off setting picks the setpoint: true gives the first one (2399 → 23), and false
        // gives the second (1800 → 18).
        z.setting = false;
        assertEquals(Integer.valueOf(18), z.getThermostatCurrentSetpoint());
        // Converting a percent to the 0..255 scale and back loses nothing for 5..95: 50 gives
        // 12750 / 100 ≈ 128, and 12800 / 255 ≈ 50.2 rounds back to 50.
        for (int level = 5; level <= 95; level++)
            assertEquals(level, SwitchyHelper.divideRound(SwitchyHelper.divideRound(level * 255, 100) * 100, 255));
        // divideCeil rounds up: 7 / 2 = 3.5 gives 4.
        assertEquals(4, SwitchyHelper.divideCeil(7, 2));
    }
}
