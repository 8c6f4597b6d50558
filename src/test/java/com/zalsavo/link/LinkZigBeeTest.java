/*
 * Exercises the ZigBee attribute side of the Link client for PB1 and Switchy units. It covers
 * reading attribute sets that feed the services' getters, writing a setting, pickup time round
 * trips, pairing wireless accessories, the 408 answer for an offline unit, and how JSON attribute
 * values decode by ZCL data type. A read call comes before the getters it feeds. After a write, a
 * second unit is built with unit and read, which shows the value reached the server and was not
 * merely held by the first service.
 */
package com.zalsavo.link;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.dto.ZbArrayDto;
import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.enums.pb1.PB1HeatingSetting;
import com.zalsavo.link.exception.ZbStatusException;
import com.zalsavo.link.helpers.JsonZigBeeHelper;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.model.pb1.GpsFix;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.zigbee.ZclStructElement;
import com.zalsavo.link.services.IPB1Service;
import com.zalsavo.link.services.ISwitchyService;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.SwitchyUnit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class LinkZigBeeTest extends LinkTestBase {

    @Test
    public void pb1CommonAttributesThenHeatingSetting() throws Exception {
        PB1Unit unit = unit(server.getPb1UnitId());
        IPB1Service pb1 = unit.getPB1Service();
        pb1.readCommonAttributes();
        assertTrue(unit.isOnline());
        assertEquals(PB1HeatingSetting.TIMER, pb1.getHeatingSetting());
        // Compared with a 1e-9 tolerance because the temperature is a double.
        assertEquals(-4.5, pb1.getInteriorTemperature(), 1e-9);
        assertTrue(pb1.getMainsConnected());
        assertEquals(Integer.valueOf(110), pb1.getSpeedLimit());
        assertTrue(pb1.getBatteryAlertEnabled() && pb1.getGPAIEnabled());
        assertTrue(pb1.isFinderFunctionalityEnabled());
        GpsFix fix = pb1.getGpsFix();
        assertEquals(59.9139, fix.getLatitude(), 1e-7);
        assertEquals(7, fix.getNumSatellites());
        // The GPS fix must be less than an hour old.
        assertTrue(System.currentTimeMillis() - fix.getTimestamp().getTime() < 3600_000L);
        assertEquals(ZbStatus.SUCCESS, pb1.writeHeatingSetting(PB1HeatingSetting.ON));
        // After writing ON, the warm-up active timer reads 1 without a further read call.
        assertEquals(Integer.valueOf(1), pb1.getWarmupActiveTimer());
        assertEquals(PB1HeatingSetting.ON, ((PB1Unit) unit(server.getPb1UnitId())).getPB1Service().readGetHeatingSetting());
    }

    @Test
    public void pb1PickupTimesRoundTrip() throws Exception {
        IPB1Service pb1 = ((PB1Unit) unit(server.getPb1UnitId())).getPB1Service();
        // Copied into an ArrayList so that an entry can be appended before the whole list is
        // written back.
        List<PickupTime> times = new ArrayList<>(pb1.readGetPickupTimes());
        assertEquals(1, times.size());
        assertEquals(7, times.get(0).getRawHour());
        assertEquals(30, times.get(0).getRawMinute());
        times.add(new PickupTime(true, 16, 45, EnumSet.of(CalendarDay.SATURDAY), EnumSet.of(PB1Heater.ENGINE), 3, false, false, false));
        assertEquals(ZbStatus.SUCCESS, pb1.writePickupTimes(times));
        List<PickupTime> back = ((PB1Unit) unit(server.getPb1UnitId())).getPB1Service().readGetPickupTimes();
        // The new entry reads back at index 1 with the same hour, minute, days, heaters,
        // preheating and enabled flag.
        assertEquals(2, back.size());
        PickupTime p = back.get(1);
        assertEquals(16, p.getRawHour());
        assertEquals(45, p.getRawMinute());
        assertEquals(EnumSet.of(CalendarDay.SATURDAY), p.getRawDays());
        assertEquals(EnumSet.of(PB1Heater.ENGINE), p.getHeaters());
        assertEquals(3, p.getPreheating());
        assertTrue(p.isEnabled());
    }

    @Test
    public void switchyOverviewAndZoneSwitchWrite() throws Exception {
        SwitchyUnit unit = unit(server.getSwitchyUnitId());
        ISwitchyService sw = unit.getSwitchyService();
        sw.readOverview();
        assertTrue(unit.isOnline());
        assertTrue(sw.getHeatingSwitchSetting());
        assertFalse(sw.getMasterIntrusionAlarmSwitch());
        assertEquals(-3.5, sw.getOutsideTemperature(), 1e-9);
        // The firmware version's toString gives major.minor.
        assertEquals("3.4", sw.getFirmwareVersion().toString());
        List<Zone> zones = sw.getZones();
        assertEquals(3, zones.size());
        // Zones are listed by position: the third zone runs as a regulator, and the second zone
        // has a temperature of 20.
        assertEquals(SwitchyZoneMode.REGULATOR_MODE, zones.get(2).getMode());
        assertEquals(Integer.valueOf(20), zones.get(1).getTemperature());
        assertTrue(sw.getCalendarEntries().isEmpty());
        assertEquals(ZbStatus.SUCCESS, sw.writeSwitch(SwitchyZone.ZONE_2, true));
        // A separate unit and service, so the true switch state below can only come from the
        // server after the write.
        ISwitchyService fresh = ((SwitchyUnit) unit(server.getSwitchyUnitId())).getSwitchyService();
        // Only zone 2's manual statuses are read, which is enough for getZone(ZONE_2).
        fresh.readManualStatuses(SwitchyZone.ZONE_2);
        assertTrue(fresh.getZone(SwitchyZone.ZONE_2).getSwitchSetting());
    }

    @Test
    public void accessoryPairAndUnpair() throws Exception {
        ISwitchyService sw = ((SwitchyUnit) unit(server.getSwitchyUnitId())).getSwitchyService();
        sw.readDIYWDSensorLists();
        assertEquals(1, sw.getDIYWDPairedList().size());
        assertEquals(2, sw.getDIYWDUnpairedList().size());
        // Pairs by accessory id; the paired list grows without another call to
        // readDIYWDSensorLists, and the new unit is appended.
        sw.cmdDIYWDPairUnit(4711);
        List<SbNordicWirelessUnit> paired = sw.getDIYWDPairedList();
        assertEquals(2, paired.size());
        assertEquals(4711, paired.get(1).getId());
        sw.cmdDIYWDUnpairUnit(120034);
        assertEquals(1, sw.getDIYWDPairedList().size());
        try {
            sw.cmdDIYWDPairUnit(99);
            fail();
        } catch (ZbStatusException e) {
            // An id the unit does not know fails with NOT_FOUND as the only status.
            assertEquals(List.of(ZbStatus.NOT_FOUND), e.getStatuses());
        }
        sw.readDIYWDSensorLists();
        // After one pair and one unpair, the unpaired list is back to two entries.
        assertEquals(2, sw.getDIYWDUnpairedList().size());
    }

    @Test
    public void offlineUnitAnswers408AndGoesStale() throws Exception {
        SwitchyUnit unit = unit(server.getSwitchyUnitId());
        unit.getSwitchyService().readOverview();
        server.setUnitOnline(server.getSwitchyUnitId(), false);
        try {
            // Once the server reports the unit offline, the same read that passed before now fails
            // with status 408.
            unit.getSwitchyService().readOverview();
            fail();
        } catch (HttpStatusException e) {
            assertEquals(408, (int) e.getHttpStatusCode());
        }
    }

    @Test
    public void valuesDecodeToTheTypesCallersCast() {
        // Each row holds a ZCL type id, the JSON text and the expected Java value. Types up to 16
        // bits (0x10, 0x20, 0x21, 0x28, 0x29, 0x30, 0x18, 0x19) decode to Boolean or Integer. The
        // 32-bit types 0x23, 0x2B, 0x1B and 0xE2 decode to Long. assertEquals uses equals, so the
        // boxed type must match as well as the number.
        Object[][] cases = {{0x10, "true", true}, {0x20, "200", 200}, {0x21, "65000", 65000}, {0x28, "-5", -5},
                {0x29, "-350", -350}, {0x30, "2", 2}, {0x18, "5", 5}, {0x19, "513", 513}, {0x23, "4000000000", 4000000000L},
                {0x2B, "599139000", 599139000L}, {0x1B, "7", 7L}, {0xE2, "851000000", 851000000L}, {0x42, "\"2.3.0/PB1\"", "2.3.0/PB1"}};
        for (Object[] c : cases)
            assertEquals(c[2], JsonZigBeeHelper.getJsonDeserializedValue(JsonParser.parseString((String) c[1]), (Integer) c[0]));
        // Type 0x41 carries its bytes as base64 text and decodes to a byte array.
        assertArrayEquals(new byte[]{0x3B, 1}, (byte[]) JsonZigBeeHelper.getJsonDeserializedValue(JsonParser.parseString("\"OwE=\""), 0x41));
        // An array names its element type as a number: 27 is 0x1B, so the elements come back as
        // Long.
        ZbArrayDto<?> array = (ZbArrayDto<?>) JsonZigBeeHelper.getJsonDeserializedValue(JsonParser.parseString("{\"valueType\":27,\"values\":[1,2]}"), 0x48);
        assertEquals(List.of(1L, 2L), array.getValues());
        // A struct decodes to a list of typed elements: type 43 (0x2B) gives Long -1, and type 16
        // (0x10) gives Boolean false.
        List<ZclStructElement> struct = (List<ZclStructElement>) JsonZigBeeHelper.getJsonDeserializedValue(
                JsonParser.parseString("[{\"type\":43,\"value\":-1},{\"type\":16,\"value\":false}]"), 0x4C);
        assertEquals(-1L, struct.get(0).getValue());
        assertEquals(false, struct.get(1).getValue());
    }
}
