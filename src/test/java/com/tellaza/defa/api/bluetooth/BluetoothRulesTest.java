package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.tellaza.defa.api.bluetooth.controller.DevicesController;
import com.tellaza.defa.api.bluetooth.controller.ScannerController;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothScanner;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DBConverter;
import com.tellaza.defa.api.bluetooth.util.DBDescriptor;
import com.tellaza.defa.api.bluetooth.util.DBService;
import com.tellaza.defa.api.bluetooth.util.ScanData;
import com.tellaza.defa.model.Device;
import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.model.PickupTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {
    final BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    /** An advertisement: a 128-bit service UUID field, then a manufacturer field with marker and serial parts. */
    static byte[] record(UUID service, int marker, long... serial) {
        ByteBuffer b = ByteBuffer.allocate(18 + 16).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{17, 7}).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        b.put(new byte[]{15, (byte) 0xFF, 0x7B, (byte) marker});
        for (long s : serial) b.putInt((int) s);
        return b.array();
    }

    @Test
    public void advertisingFilterAcceptsFirmwareUnitsWithTheProductSerial() throws Exception {
        ScannerController scanner = new ScannerController(new RxBluetoothScanner(adapter, null), null);
        BluetoothDevice named = adapter.getRemoteDevice("C0:FF:EE:00:00:01"), unnamed = adapter.getRemoteDevice("C0:FF:EE:00:00:02");
        shadowOf(named).setName("Garage");
        UUID firmware = DBService.Firmware.uuid;

        ScanData unit = new ScanData(null, named, record(firmware, 2, 12345678, 705250, 4242));
        assertTrue(scanner.isFirmwareDevice(unit));
        Device d = scanner.toDevice(unit);
        assertEquals("123456780070525000004242", d.getSerialNumber());
        assertEquals("Garage", d.getAlias());
        assertEquals("BLUETOOTH", d.getFamily());
        assertEquals(named.getAddress(), d.getId());

        ScanData blank = new ScanData(null, unnamed, record(firmware, 2, 0, 0, 0));
        assertTrue(scanner.isFirmwareDevice(blank));
        assertEquals("Bluetooth Hub", scanner.toDevice(blank).getAlias());
        assertEquals("000000000000000000000000", scanner.toDevice(blank).getSerialNumber());

        assertFalse(scanner.isFirmwareDevice(new ScanData(null, named, record(firmware, 2, 12345678, 705251, 4242))));
        assertFalse(scanner.isFirmwareDevice(new ScanData(null, named, record(firmware, 3, 12345678, 705250, 4242))));
        assertFalse(scanner.isFirmwareDevice(new ScanData(null, named, record(DBService.WarmUp.uuid, 2, 12345678, 705250, 4242))));
    }

    static void value(RxBluetoothDevice device, DBCharacteristic c, byte... value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c.uuid, 0, 0);
        characteristic.setValue(value);
        device.characteristics.put(c.uuid, characteristic);
    }

    @Test
    public void answersThatArriveBeforeTheRequestReturnsAreNotLost() {
        BluetoothDevice bt = adapter.getRemoteDevice("C0:FF:EE:00:00:04");
        RxBluetoothDevice device = new RxBluetoothDevice(bt);
        device.gatt = ShadowBluetoothGatt.newInstance(bt);
        // Robolectric's GATT answers each request inside the call, before it returns
        shadowOf(device.gatt).setGattCallback(device.gattCallback);
        BluetoothGattService service = new BluetoothGattService(DBService.WarmUp.uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic mode = new BluetoothGattCharacteristic(DBCharacteristic.WarmUpMode.uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        mode.addDescriptor(new BluetoothGattDescriptor(DBDescriptor.CharClientConfig.uuid, 0));
        mode.setValue(new byte[]{1});
        service.addCharacteristic(mode);
        shadowOf(device.gatt).addDiscoverableService(service);

        device.discoverServices().timeout(2, TimeUnit.SECONDS).blockingFirst();
        assertEquals(1, device.readAttributes(Collections.singletonList(mode.getUuid())).timeout(2, TimeUnit.SECONDS).blockingFirst().size());
        device.write(DBCharacteristic.WarmUpMode, new byte[]{3}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).timeout(2, TimeUnit.SECONDS).blockingFirst();
        device.setCharacteristicNotification(DBCharacteristic.WarmUpMode, true).timeout(2, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void characteristicsDecodeIntoTheStoredDevice() throws Exception {
        BluetoothDevice bt = adapter.getRemoteDevice("C0:FF:EE:00:00:03");
        RxBluetoothDevice device = new RxBluetoothDevice(bt);
        device.gatt = ShadowBluetoothGatt.newInstance(bt);
        DevicesController controller = new DevicesController(null, adapter, null, null, null);
        controller.devices.put(bt.getAddress(), device);
        value(device, DBCharacteristic.FirmwareAlias, "Garage".getBytes());
        value(device, DBCharacteristic.FirmwareApiVersion, (byte) 13);
        value(device, DBCharacteristic.FirmwareHwVersion, (byte) 2);
        value(device, DBCharacteristic.FirmwareBuildNumber, (byte) 0x2C, (byte) 0x01);
        value(device, DBCharacteristic.WarmUpMode, (byte) 3);
        value(device, DBCharacteristic.WarmUpCable, (byte) 1);
        value(device, DBCharacteristic.GenericIgnition, (byte) 0);
        value(device, DBCharacteristic.WarmUpRelaysActive, (byte) 1);
        value(device, DBCharacteristic.WarmUpTemperature, (byte) 0x0B, (byte) 0xFA); // -1525
        value(device, DBCharacteristic.GenericBatteryVoltage, (byte) 0xE2, (byte) 0x04); // 1250
        value(device, DBCharacteristic.WarmUpNextPickupStamp, (byte) 0x00, (byte) 0xE1, (byte) 0xF5, (byte) 0x05);
        value(device, DBCharacteristic.WarmUpWeeklyProgram1, "\u000730 6 * * 1-5".getBytes());
        value(device, DBCharacteristic.WarmUpWeeklyProgram2, "\u00100 0 * * *".getBytes());

        Device d = controller.createDevice("123456780070525000004242", device);
        assertEquals("Garage", d.getAlias());
        assertEquals("123456780070525000004242", d.getSerialNumber());
        assertEquals(300, d.getBuildNumber());
        assertEquals(2, d.getHardwareVersion());
        assertEquals(3, d.getWarmUpMode());
        assertTrue(d.isWarmUpCableConnected());
        assertFalse(d.isGenericIgnition());
        assertTrue(d.isWarmUpRelaysActive());
        assertEquals(-15.25f, d.getOutsideTemperature(), 0);
        assertEquals(12.5f, d.getBatteryVoltage(), 0);
        assertEquals(100000000L, d.getWarmUpNextPickupTimestamp());
        assertTrue(d.isUpgradeAvailable());
        assertEquals("\u000730 6 * * 1-5", d.getWeeklyProgram1());
    }

    @Test
    public void weeklyProgramsEncodeAndDecodeAsTheUnitStoresThem() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        EnumSet<CalendarDay> weekdays = EnumSet.range(CalendarDay.MONDAY, CalendarDay.FRIDAY);
        PickupTime weekdaysAt0630 = new PickupTime(utc, false, true, 6, 30, weekdays, EnumSet.of(PB1Heater.ENGINE), 3);
        String encoded = DBConverter.dataForWeeklyProgramWithHour(DBConverter.convertPickupTime(utc, false, weekdaysAt0630));
        assertEquals("\u000730 6 * * 190", encoded);
        PickupTime noDays = new PickupTime(utc, false, false, 22, 5, EnumSet.noneOf(CalendarDay.class), EnumSet.of(PB1Heater.ENGINE), 0);
        assertEquals("\u00105 22 * * *", DBConverter.dataForWeeklyProgramWithHour(DBConverter.convertPickupTime(utc, false, noDays)));

        Device device = new Device();
        device.setWeeklyProgram1(encoded);
        device.setWeeklyProgram2("\u000445 7 * * 0,6");
        List<PickupTime> decoded = DBConverter.generatePickupTimes(utc, false, device);
        assertEquals(weekdaysAt0630.enabled, decoded.get(0).isEnabled());
        assertEquals(6, decoded.get(0).getHour(utc, false));
        assertEquals(30, decoded.get(0).getMinute(utc, false));
        assertEquals(3, decoded.get(0).getPreheating());
        assertEquals(weekdays, decoded.get(0).getDays(utc, false));
        assertFalse(decoded.get(1).isEnabled());
        assertEquals(2, decoded.get(1).getPreheating());
        assertEquals(EnumSet.of(CalendarDay.SATURDAY, CalendarDay.SUNDAY), decoded.get(1).getDays(utc, false));
    }
}
