/*
 * Maps a wireless unit's type, zone and battery level to localized strings and formats its serial
 * number. Each lookup builds a fresh map from an enum constant to a string resource id, and falls
 * back to an unknown string on any exception, including the NullPointerException raised when a
 * missing map entry is unboxed. Type checks come before every cast, because only some unit classes
 * carry a zone or a battery level.
 */
package com.tellaza.defa.switchy.utility;

import android.content.Context;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessContactSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessMotionSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessNobo;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessSmokeSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessSocket;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessTemperatureSensor;
import com.tellaza.defa.R;

import java.util.HashMap;

public final class AccessoryHelper {

    public static String nameForAccessory(Context context, SbNordicWirelessUnit nordicUnit) {
        // A null type, or a type not put in the map, gives a null id; unboxing it for getString
        // throws, and the catch returns the unknown name.
        HashMap<SbWirelessDeviceType, Integer> numbers = new HashMap<>();
        numbers.put(SbWirelessDeviceType.UNDEFINED, R.string.unknown);
        numbers.put(SbWirelessDeviceType.MOTION, R.string.least_device_name_motion);
        numbers.put(SbWirelessDeviceType.CONTACT, R.string.least_device_name_contact);
        numbers.put(SbWirelessDeviceType.SMOKE, R.string.least_device_name_smoke);
        numbers.put(SbWirelessDeviceType.TIPPER, R.string.least_device_name_opening_sensor);
        numbers.put(SbWirelessDeviceType.DIMPLEX, R.string.least_device_name_dimplex);
        numbers.put(SbWirelessDeviceType.TEMPERATURE, R.string.least_device_name_temperature);
        numbers.put(SbWirelessDeviceType.NOBO, R.string.least_device_name_nobo);
        numbers.put(SbWirelessDeviceType.SOCKET, R.string.least_device_name_socket);

        try {
            return context.getString(numbers.get(nordicUnit.getType()));
        } catch (Exception e) {
            return context.getString(R.string.unknown);
        }
    }

    /**
     * Same lookup as nameForAccessory, with the unknown description serving as both the UNDEFINED
     * entry and the fallback.
     */
    public static String descriptionForAccessory(Context context, SbNordicWirelessUnit nordicUnit) {
        HashMap<SbWirelessDeviceType, Integer> numbers = new HashMap<>();
        numbers.put(SbWirelessDeviceType.UNDEFINED, R.string.least_device_description_unknown);
        numbers.put(SbWirelessDeviceType.MOTION, R.string.least_device_description_motion);
        numbers.put(SbWirelessDeviceType.CONTACT, R.string.least_device_description_contact);
        numbers.put(SbWirelessDeviceType.SMOKE, R.string.least_device_description_smoke);
        numbers.put(SbWirelessDeviceType.TIPPER, R.string.least_device_description_opening_sensor);
        numbers.put(SbWirelessDeviceType.DIMPLEX, R.string.least_device_description_dimplex);
        numbers.put(SbWirelessDeviceType.TEMPERATURE, R.string.least_device_description_temperature);
        numbers.put(SbWirelessDeviceType.NOBO, R.string.least_device_description_nobo);
        numbers.put(SbWirelessDeviceType.SOCKET, R.string.least_device_description_socket);


        try {
            return context.getString(numbers.get(nordicUnit.getType()));
        } catch (Exception e) {
            return context.getString(R.string.least_device_description_unknown);
        }
    }

    /**
     * Only NOBO, SOCKET and TEMPERATURE units carry a zone, and every other type gives null. Each
     * cast relies on getType matching the object's class; otherwise it throws ClassCastException,
     * which is not caught here.
     */
    public static SbZone zoneForAccessory(SbNordicWirelessUnit nordicUnit) {
        if (nordicUnit.getType() == SbWirelessDeviceType.NOBO) {
            return ((SbWirelessNobo) nordicUnit).getZone();
        } else if (nordicUnit.getType() == SbWirelessDeviceType.SOCKET) {
            return ((SbWirelessSocket) nordicUnit).getZone();
        } else if (nordicUnit.getType() == SbWirelessDeviceType.TEMPERATURE) {
            return ((SbWirelessTemperatureSensor) nordicUnit).getZone();
        }

        return null;
    }

    /**
     * The unknown label is read before the lookup so the empty catch can fall through to it. A
     * null or unmapped zone yields zone_unknown, while ZONE_UNDEFINED gets its own
     * zone_unspecified text.
     */
    public static String nameForZone(Context context, SbZone zone) {
        String unknownLabel = context.getString(R.string.zone_unknown);

        HashMap<SbZone, Integer> numbers = new HashMap<>();
        numbers.put(SbZone.ZONE_S, R.string.zone_s);
        numbers.put(SbZone.ZONE_1, R.string.zone_1);
        numbers.put(SbZone.ZONE_2, R.string.zone_2);
        numbers.put(SbZone.ZONE_3, R.string.zone_3);
        numbers.put(SbZone.ZONE_4, R.string.zone_4);
        numbers.put(SbZone.ZONE_5, R.string.zone_5);
        numbers.put(SbZone.ZONE_6, R.string.zone_6);
        numbers.put(SbZone.ZONE_A, R.string.zone_a);
        numbers.put(SbZone.ZONE_W, R.string.zone_w);
        numbers.put(SbZone.ZONE_UNDEFINED, R.string.zone_unspecified);

        try {
            return context.getString(numbers.get(zone));
        } catch (Exception ex) {
        }

        return unknownLabel;
    }

    public static String batteryLevelStringForAccessory(Context context, SbNordicWirelessUnit nordicUnit) {
        // Starts at UNKNOWN, so any type other than the four sensor types checked below reports
        // the unknown string.
        SbBatteryLevel batteryLevel = SbBatteryLevel.UNKNOWN;
        if (nordicUnit.getType() == SbWirelessDeviceType.MOTION) {
            batteryLevel = ((SbWirelessMotionSensor) nordicUnit).getBatteryLevel();
        }

        if (nordicUnit.getType() == SbWirelessDeviceType.CONTACT) {
            batteryLevel = ((SbWirelessContactSensor) nordicUnit).getBatteryLevel();
        }

        if (nordicUnit.getType() == SbWirelessDeviceType.SMOKE) {
            batteryLevel = ((SbWirelessSmokeSensor) nordicUnit).getBatteryLevel();
        }

        if (nordicUnit.getType() == SbWirelessDeviceType.TEMPERATURE) {
            batteryLevel = ((SbWirelessTemperatureSensor) nordicUnit).getBatteryLevel();
        }

        HashMap<SbBatteryLevel, Integer> numbers = new HashMap<>();
        numbers.put(SbBatteryLevel.UNKNOWN, R.string.unknown);
        numbers.put(SbBatteryLevel.LOW, R.string.battery_state_low);
        numbers.put(SbBatteryLevel.NORMAL, R.string.battery_state_normal);
        numbers.put(SbBatteryLevel.HIGH, R.string.battery_state_high);

        // A null level from a getter, or one missing from the map, unboxes null and falls back to
        // unknown.
        try {
            return context.getString(numbers.get(batteryLevel));
        } catch (Exception e) {
            return context.getString(R.string.unknown);
        }
    }

    /**
     * For NOBO units, the four low bytes of the id are printed least significant first, each as
     * three decimal digits: id 0x01020304 gives 004 003 002 001. Bits above the low 32 are
     * dropped. Other types, or a formatting failure, give the plain decimal id.
     */
    public static String prettySerialNumber(SbNordicWirelessUnit nordicUnit) {
        try {
            if (nordicUnit.getType() == SbWirelessDeviceType.NOBO) {
                long nubmer = nordicUnit.getId();
                return String.format("%03d %03d %03d %03d",
                        (nubmer >> 0) & 0xff,
                        (nubmer >> 8) & 0xff,
                        (nubmer >> 16) & 0xff,
                        (nubmer >> 24) & 0xff);

            }
        } catch (Exception e) {
            return nordicUnit.getId() + "";
        }

        return nordicUnit.getId() + "";
    }
}
