/*
 * Sets the four alarm bitmaps on the server's ZigBee unit to values that have unrelated bits set
 * and only some of each alarm's own bits. It then checks that every alarm reads as off, that
 * enabling sets exactly that alarm's bits, and that disabling clears exactly those bits. The other
 * bits must stay untouched throughout.
 */
package com.zalsavo.link;

import com.zalsavo.link.services.SwitchyService;
import com.zalsavo.link.unit.SwitchyUnit;

import defa.server.ZigBeeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The alarm switches share bitmaps with other flags: each write changes only its own bits. */
public class SwitchyNotificationMaskTest extends LinkTestBase {

    /**
     * Reads the raw value held in the service's data model under profile 260, so it reflects the
     * last readNotificationAttributes.
     */
    int raw(SwitchyService s, int ep, int cl, int attr) {
        return s.zigBeeDataModel.getAttribute(260, ep, cl, attr).getIntegerValue();
    }

    @Test
    public void alarmSwitchesKeepTheOtherBits() throws Exception {
        ZigBeeUnit zb = server.getZigBeeUnit(server.getSwitchyUnitId());
        zb.setAttribute(260, 2, 1, 16, 0xF1);          // mains: needs bits 0 and 1
        zb.setAttribute(260, 2, 1, 53, 0x42);          // battery: bits 0 and 7
        zb.setAttribute(260, 2, 0xFD00, 32, 0x0B);     // temperature: low (bit 1) without high (bit 2)
        zb.setAttribute(260, 3, 0x0500, 32416, 0x06);  // GPAI: bit 0
        SwitchyService s = (SwitchyService) ((SwitchyUnit) unit(server.getSwitchyUnitId())).getSwitchyService();
        s.readNotificationAttributes();
        // All four read false because each alarm needs every one of its bits: mains 0xF1 has bit 0
        // but lacks bit 1, and temperature 0x0B has bit 1 but lacks bit 2.
        assertEquals(false, s.getMainsAlarmEnabled());
        assertEquals(false, s.getBatteryAlarmEnabled());
        assertEquals(false, s.getTemperatureAlarmEnabled());
        assertEquals(false, s.getGPAIEnabled());

        s.writeMainsAlarmEnabled(true);
        s.writeBatteryAlarmEnabled(true);
        s.writeTemperatureAlarmEnabled(true);
        s.writeGPAIEnabled(true);
        s.readNotificationAttributes();
        // Enabling ORs in each alarm's bits: 0xF1|0x03 = 0xF3, 0x42|0x81 = 0xC3, 0x0B|0x06 = 0x0F,
        // 0x06|0x01 = 0x07.
        assertEquals(0xF3, raw(s, 2, 1, 16));
        assertEquals(0xC3, raw(s, 2, 1, 53));
        assertEquals(0x0F, raw(s, 2, 0xFD00, 32));
        assertEquals(0x07, raw(s, 3, 0x0500, 32416));
        assertEquals(true, s.getMainsAlarmEnabled() && s.getBatteryAlarmEnabled() && s.getTemperatureAlarmEnabled() && s.getGPAIEnabled());

        s.writeMainsAlarmEnabled(false);
        s.writeBatteryAlarmEnabled(false);
        s.writeTemperatureAlarmEnabled(false);
        s.writeGPAIEnabled(false);
        s.readNotificationAttributes();
        // Disabling clears the same bits: 0xF3 becomes 0xF0 and 0xC3 returns to 0x42. Temperature
        // ends at 0x09, below its starting 0x0B, because bit 1 is cleared along with bit 2. GPAI
        // returns to 0x06.
        assertEquals(0xF0, raw(s, 2, 1, 16));
        assertEquals(0x42, raw(s, 2, 1, 53));
        assertEquals(0x09, raw(s, 2, 0xFD00, 32));
        assertEquals(0x06, raw(s, 3, 0x0500, 32416));
    }
}
