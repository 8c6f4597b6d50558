/*
 * Turns Bluetooth scan results into Device objects for devices that advertise the firmware
 * service. startScan checks the adapter's current state once, then passes on scan results whose
 * advertisement lists that service and whose manufacturer data yields an accepted serial number.
 * isFirmwareDevice parses the raw advertisement bytes and stores each accepted serial in
 * serialNumbers by device address. toDevice later reads it back, so the filter must run before the
 * mapping for the same result.
 */
package com.tellaza.defa.api.bluetooth.controller;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothScanner;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.DBService;
import com.tellaza.defa.api.bluetooth.util.ScanData;
import com.tellaza.defa.model.Device;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class ScannerController implements BluetoothService.ServiceLifecycleCallback {

  /**
   * Filled by isFirmwareDevice and read by toDevice; keyed by device address and never cleared, so
   * a later scan overwrites a device's earlier serial.
   */
  public final Map<String, String> serialNumbers = new HashMap<>();

  public RxBluetoothScanner scanner;
  public RxBluetoothReceiver receiver;

  public ScannerController(RxBluetoothScanner scanner, RxBluetoothReceiver receiver) {
    this.scanner = scanner;
    this.receiver = receiver;
  }

  @Override
  public void onDestroy() {
    scanner.stop();
  }

  public Observable<Device> startScan() {
    Observable<Device> discoveredDevicesObservable =
        receiver.onAdapterStateChangeOrInitialValue
            .firstOrError()
            .flatMapObservable(this::deviceFoundOrError)
            .filter(scanData -> {
              byte[] scanRecord = scanData.scanRecord;
              return scanRecord != null && isFirmwareDevice(scanData);
            })
            .map(this::toDevice);

    return discoveredDevicesObservable;
  }

  public ObservableSource<ScanData> deviceFoundOrError(boolean isSuccess) throws Exception {
    // true passes scan results on from the scanner; false gives a FAILED_TO_START_SCAN error.
    return isSuccess ? scanner.onDeviceFound : Observable.error(new BluetoothException(BluetoothException.Error.FAILED_TO_START_SCAN));
  }

  public boolean isFirmwareDevice(ScanData data) throws Exception {
    // Only the first UUID of each service UUID field is checked, so the firmware service must be
    // listed first in its field.
    for (UUID uuid : parseServiceUuids(data.scanRecord)) {
      if (uuid != null && Objects.equals(uuid, DBService.Firmware.uuid)) {

        // Extract the serial number from the manufacturer specific data
        byte[] scanRecord = data.scanRecord;
        String serialNumber = parseSerialNumber(scanRecord);
        if (serialNumber == null) {
          return false;
        }

        // Accepts 24 digits whose middle eight are 00705250, or 24 zeros. The empty string
        // returned for unrecognised manufacturer data matches neither.
        if (serialNumber.matches("\\d{8}00705250\\d{8}") || serialNumber.matches("[0]{24}")) {
          serialNumbers.put(data.device.getAddress(), serialNumber);
          return true;
        } else {
          return false;
        }

      }
    }
    return false;
  }

  // Collects the first service UUID of each 16-bit and 128-bit service UUID field in the advertisement data.
  private static List<UUID> parseServiceUuids(byte[] scanRecord) {
    List<UUID> uuids = new ArrayList<>();
    if (scanRecord == null) {
      return uuids;
    }
    int offset = 0;
    while (offset < scanRecord.length - 1) {
      // Each advertisement field is a length byte followed by that many bytes: one type byte, then
      // the data.
      int length = scanRecord[offset] & 0xff;
      if (length == 0) {
        break;
      }
      int typeOffset = offset + 1;
      // A field running past the end of the record stops parsing.
      if (typeOffset + length > scanRecord.length) {
        break;
      }
      int type = scanRecord[typeOffset] & 0xff;
      int dataOffset = typeOffset + 1;
      if (type == 0x02 || type == 0x03) {
        // 16-bit UUIDs are stored low byte first and widened with the Bluetooth base UUID, so
        // bytes 0F 18 become 0000180f-0000-1000-8000-00805f9b34fb. A field too short to hold one
        // adds null, which isFirmwareDevice skips.
        uuids.add(length > 2
            ? UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb",
                (scanRecord[dataOffset] & 0xff) | ((scanRecord[dataOffset + 1] & 0xff) << 8)))
            : null);
      } else if (type == 0x06 || type == 0x07) {
        uuids.add(parseUuid128(scanRecord, dataOffset, length));
      }
      // The next field starts after the type byte plus length bytes.
      offset = typeOffset + length;
    }
    return uuids;
  }

  // Reads a little endian 128-bit UUID, skipping ahead 16 bytes whenever the buffer is too short.
  private static UUID parseUuid128(byte[] scanRecord, int offset, int length) {
    while (length >= 16) {
      try {
        // wrap throws IndexOutOfBoundsException when fewer than 16 bytes remain from offset. The
        // first 8 bytes read become the least significant half, which reverses the little-endian
        // layout into UUID order.
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord, offset, 16).order(ByteOrder.LITTLE_ENDIAN);
        long leastSignificantBits = buffer.getLong();
        long mostSignificantBits = buffer.getLong();
        return new UUID(mostSignificantBits, leastSignificantBits);
      } catch (IndexOutOfBoundsException e) {
        Log.e("AdvertisementPacketPr", e.toString());
        offset += 16;
        length -= 16;
      }
    }
    return null;
  }

  // Returns the serial number from the first manufacturer specific data field, an empty string if that
  // field does not hold one, or null if there is no such field.
  private static String parseSerialNumber(byte[] scanRecord) {
    int offset = 0;
    while (offset < scanRecord.length - 1) {
      int length = scanRecord[offset] & 0xff;
      if (length == 0) {
        break;
      }
      offset++;
      // offset now points at the type byte; 0xFF marks manufacturer data, and only the first such
      // field is examined.
      if ((scanRecord[offset] & 0xff) == 0xFF) {
        int dataLength = length - 1;
        // Only data of exactly 14 bytes that fits inside the record is parsed.
        if (dataLength == 14 && offset + 1 + dataLength <= scanRecord.length) {
          byte[] manufacturerData = new byte[14];
          System.arraycopy(scanRecord, offset + 1, manufacturerData, 0, dataLength);
          // Requires the two leading bytes 123 and 2; the remaining 12 bytes hold three serial
          // parts.
          if ((manufacturerData[0] & 0xff) == 123 && (manufacturerData[1] & 0xff) == 2) {
            long[] parts = new long[3];
            for (int i = 0; i < parts.length; i++) {
              int start = 2 + i * 4;
              // Each part is a little-endian unsigned 32-bit value; the long cast keeps the top
              // byte from making it negative. Bytes 4E 61 BC 00 give 12345678.
              parts[i] = ((long) (manufacturerData[start + 3] & 0xff) << 24)
                  | ((manufacturerData[start + 2] & 0xff) << 16)
                  | ((manufacturerData[start + 1] & 0xff) << 8)
                  | (manufacturerData[start] & 0xff);
            }
            // Each part is zero-padded to 8 digits but not cut. A part above 99,999,999 gives more
            // than 24 digits and fails the serial check.
            return String.format(Locale.ROOT, "%08d%08d%08d", parts[0], parts[1], parts[2]);
          }
        }
        return "";
      }
      // length counts the type byte, so this lands on the next length byte.
      offset += length;
    }
    return null;
  }

  public Device toDevice(ScanData data) throws Exception {
    BluetoothDevice bluetoothDevice = data.device;

    Device device = new Device();
    device.setId(bluetoothDevice.getAddress());
    device.setFamily("BLUETOOTH");
    // Falls back to a fixed alias when the device reports no name.
    device.setAlias(bluetoothDevice.getName() != null ? bluetoothDevice.getName() : "Bluetooth Hub");

    // Add serial number to the device object
    device.setSerialNumber(serialNumbers.get(bluetoothDevice.getAddress()));

    return device;
  }

  @Override
  public void onCreate(Scheduler bluetoothScheduler) {
    // do nothing
  }
}
