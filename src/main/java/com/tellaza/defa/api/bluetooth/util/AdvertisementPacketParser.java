/*
 * Extracts values from raw Bluetooth LE advertisement bytes. manufacturerData walks the
 * length-type-data records of a scan record to find the manufacturer-specific field, and turns a
 * 14-byte payload with a matching two-byte prefix into a decimal digit string.
 * decodeService128BitUUID reads a 128-bit service UUID starting at a given offset. Both methods
 * are static and share no state.
 */
package com.tellaza.defa.api.bluetooth.util;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public final class AdvertisementPacketParser {

    /**
     * Returns one of three results. It gives null when no manufacturer-specific field is reached.
     * It gives an empty string when that field is found but its data is not 14 bytes or its prefix
     * differs. Otherwise it gives the digit string. Only the first such field is examined, because
     * every path inside it returns.
     */
    public static String manufacturerData(final byte[] scanRecord) {
        final int length = scanRecord.length;
        int currentPos = 0;

        // Each record begins with a length byte that counts the type byte plus the data. A zero
        // length byte ends the walk, and stopping one short of the array end keeps the following
        // type-byte read in bounds. An empty array returns null at once.
        while ((currentPos < length - 1) && (scanRecord[currentPos] != 0)) {
            // Masking with 0xFF reads the length as unsigned, so 0x80 means 128 and not a negative
            // value.
            int fieldLength = scanRecord[currentPos++] & 0xFF;
            final int fieldName = 0 | scanRecord[currentPos] & 0xFF;

            // 0xFF: manufacturer specific data field
            if (fieldName == 0xFF) {
                int dataPos = currentPos + 1;
                int dataLength = fieldLength - 1;
                // The payload is copied only when it is exactly 14 bytes long and lies entirely
                // inside the array.
                if (dataLength == 14 && dataPos + dataLength <= length) {
                    byte[] pairingData14Bytes = new byte[14];
                    byte[] pairingUUID16Bytes = new byte[12];
                    System.arraycopy(scanRecord, dataPos, pairingData14Bytes, 0, dataLength);
                    // Payload bytes 0 and 1 form the prefix checked below. Bytes 2 to 13 are the
                    // 12 bytes that get turned into digits.
                    System.arraycopy(pairingData14Bytes, 2, pairingUUID16Bytes, 0, 12);

                    int[] version = {0x000 | pairingData14Bytes[0] & 0xFF, 0x000 | pairingData14Bytes[1] & 0xFF};
                    // Digits are produced only when the two prefix bytes, read as unsigned values,
                    // equal 123 and 2.
                    if (version[0] == 123 && version[1] == 2) {
                        int step = 4;
                        byte[] temp = new byte[step];
                        long temp_long;
                        long[] pairing_UUID_per_decimal = {0, 0, 0};
                        // Each of the three 4-byte groups is assembled little-endian into a
                        // non-negative long. For example, the bytes 0x01 0x00 0x00 0x00 give 1.
                        for (int i = 0; i < 3; i++) {
                            System.arraycopy(pairingUUID16Bytes, i * step, temp, 0, step);

                            temp_long = 0x000 | temp[3] & 0xFF;
                            temp_long = (temp_long << 8) | 0x000 | temp[2] & 0xFF;
                            temp_long = (temp_long << 8) | 0x000 | temp[1] & 0xFF;
                            temp_long = (temp_long << 8) | 0x000 | temp[0] & 0xFF;

                            pairing_UUID_per_decimal[i] = temp_long;
                        }

                        // %08d pads each group with zeros to eight digits, so a group value of 1
                        // becomes 00000001. A group above 99999999 prints more than eight digits,
                        // so the total length is not fixed.
                        String pairing_uuid_str = String.format("%08d%08d%08d", pairing_UUID_per_decimal[0], pairing_UUID_per_decimal[1], pairing_UUID_per_decimal[2]);
                        return pairing_uuid_str;
                    }
                }

                return "";
            }
            // currentPos already points at the type byte, and fieldLength counts that byte, so
            // this lands on the next record's length byte.
            currentPos += fieldLength;
        }
        return null;
    }


    /**
     * Tries a 16-byte read at offset i and returns on the first success. The first eight bytes,
     * read little-endian, become the UUID's low half and the next eight its high half. A size
     * below 16 returns null without reading.
     */
    public static UUID decodeService128BitUUID(final byte[] rec, int i, int size) {
        int LENGTH_128BITS = 16;

        while (size >= LENGTH_128BITS) {
            try {
                ByteBuffer uuidBytes = ByteBuffer.wrap(rec, i++, LENGTH_128BITS).order(
                        ByteOrder.LITTLE_ENDIAN);

                long lsb = uuidBytes.getLong();
                long msb = uuidBytes.getLong();

                return new UUID(msb, lsb);
            } catch (IndexOutOfBoundsException e) {
                Log.e("AdvertisementPacketPr", e.toString());
                i += LENGTH_128BITS - 1;
                size -= LENGTH_128BITS;
            }
        }

        return null;
    }
}
