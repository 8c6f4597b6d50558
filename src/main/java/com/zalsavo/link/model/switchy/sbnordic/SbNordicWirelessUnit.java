/*
 * Parses a little-endian byte stream of fixed-size wireless unit records into typed subclass
 * objects, and holds the fields that every unit shares. deserializeList reads a common header and
 * three payload bytes, then switches on the device type to decode those bytes into the matching
 * subclass's readings. readTimestamp decodes the four-byte time at the end of each record. Units
 * compare and hash by id alone, so two readings of the same unit with different values are equal.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.util.ByteBufferUtil;
import com.zalsavo.link.util.DateUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** BASE CLASS - Represent any known SmartBase Nordic wireless unit. */
public abstract class SbNordicWirelessUnit implements Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * Read as an unsigned 32-bit value, so a parsed id lies between 0 and 4294967295 and is never
	 * negative.
	 */
	public final long id;
	public final Version fwVersion;
	/**
	 * Raw status byte, copied from the record without interpretation; Java bytes are signed, so
	 * values 0x80 and above read back negative.
	 */
	public final byte status;
	public final Date timestamp;
	public final SbWirelessDeviceType type;

	public SbNordicWirelessUnit(long id, SbWirelessDeviceType type, Version fwVersion, byte status, Date timestamp) {
		this.id = id;
		this.fwVersion = fwVersion;
		this.status = status;
		this.timestamp = timestamp;
		this.type = type;
	}

	/**
	 * Parses byte array containing SbNordicWirelessUnits to a list of objects.
	 *
	 * @param array serialized byte array of sequentially written <code>SbNordicWirelessUnit</code>s
	 * @return list of parsed units
	 */
	public static List<SbNordicWirelessUnit> deserializeList(byte[] array) {
		// Each record is 14 bytes: a 4-byte id, a firmware byte, a type byte, three payload bytes,
		// a status byte and a 4-byte timestamp. An input whose length is not a multiple of 14 runs
		// out of bytes inside its last record, and an empty array yields an empty list.
		ByteBuffer buffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
		List<SbNordicWirelessUnit> list = new ArrayList<>();

		while (buffer.hasRemaining()) {
			// Common parameters
			long id = ByteBufferUtil.readUnsignedInt(buffer);
			int rawFwVer = ByteBufferUtil.readUnsignedByte(buffer);
			// The firmware byte packs two version parts into its nibbles, so 0x23 becomes {2, 3}.
			Version fwVersion = new Version(new int[]{(rawFwVer & 0xF0) >> 4, rawFwVer & 0x0F});
			SbWirelessDeviceType type = SbWirelessDeviceType.getType(ByteBufferUtil.readUnsignedByte(buffer));

			// Specific parameters
			int rawSpecialFlags = ByteBufferUtil.readUnsignedByte(buffer);
			// All three payload bytes (rawSpecialFlags, pdIndex3, pdIndex4) are always read, even
			// by types that use none of them, so every record keeps the same length.
			int pdIndex3 = ByteBufferUtil.readUnsignedByte(buffer);
			int pdIndex4 = ByteBufferUtil.readUnsignedByte(buffer);
			byte status = buffer.get();

			// The timestamp follows the status byte and ends the record, so the next loop pass
			// starts at the next record's id.
			Date timestamp = readTimestamp(buffer);

			SbNordicWirelessUnit createdValue;
			// A type not listed here throws, which aborts the whole parse and drops the units
			// already decoded.
			switch (type) {
				case MOTION:
					// Motion: the low nibble of pdIndex3 is the battery level and bit 4 is the
					// motion flag, while the whole rawSpecialFlags byte is passed in as the
					// sensitivity.
					SbBatteryLevel mBatteryLevel = SbBatteryLevel.getSbBatteryLevel(pdIndex3 & 0x0F);
					boolean mMotionDetected = ((pdIndex3 >> 4) & 1) != 0;
					createdValue = new SbWirelessMotionSensor(id, fwVersion, status, timestamp,
							rawSpecialFlags, mBatteryLevel, mMotionDetected);
					break;
				case TEMPERATURE:
					// Temperature: the battery level is in the high nibble of pdIndex3 and the
					// zone in the low nibble of pdIndex4.
					SbBatteryLevel tBatteryLevel = SbBatteryLevel.getSbBatteryLevel((pdIndex3 >> 4) & 0x0F);
					SbZone tZone = SbZone.getZone(pdIndex4 & 0x0F);
					// Convert 12bit temperature range into signed 32bit int (for instance 0xFEF into 0xFFFFFFEF)
					int aTemperature = ((pdIndex3 & 0x0F) << 8 | rawSpecialFlags) << 20 >> 20;
                    // aTemperature spans -2048 to 2047; for example, a pdIndex3 low nibble of 0x1
                    // with flags 0x2C gives 0x12C = 300.
                    createdValue = new SbWirelessTemperatureSensor(id, fwVersion, status, timestamp,
                            aTemperature, tBatteryLevel, tZone);
                    break;
				case SMOKE:
					// Smoke: the battery level is in the low nibble of the flags byte, bit 4 sets
					// smokeDetected and bit 5 is passed as the sensor's testMode.
					SbBatteryLevel batteryLevel = SbBatteryLevel.getSbBatteryLevel(rawSpecialFlags & 0x0F);
					boolean smokeDetected = ((rawSpecialFlags >> 4) & 1) != 0;
					boolean batteryGood = ((rawSpecialFlags >> 5) & 1) != 0;
					createdValue = new SbWirelessSmokeSensor(id, fwVersion, status, timestamp,
							batteryLevel, smokeDetected, batteryGood);
					break;
				case CONTACT:
					// Contact: the battery level is in the low nibble, and bit 4 is passed as the
					// sensor's open flag.
					batteryLevel = SbBatteryLevel.getSbBatteryLevel(rawSpecialFlags & 0x0F);
					boolean motionState = ((rawSpecialFlags >> 4) & 1) != 0;
					createdValue = new SbWirelessContactSensor(id, fwVersion, status, timestamp,
							batteryLevel, motionState);
					break;
				case TIPPER:
					// Tipper: three 4-bit zones, the first two from the two nibbles of the flags
					// byte and the third from the low nibble of pdIndex3.
					SbZone zone1 = SbZone.getZone(rawSpecialFlags & 0x0F);
					SbZone zone2 = SbZone.getZone((rawSpecialFlags >> 4) & 0x0F);
					SbZone zone3 = SbZone.getZone(pdIndex3 & 0x0F);
					createdValue = new SbWirelessTipper(id, fwVersion, status, timestamp,
							zone1, zone2, zone3);
					break;
				case SOCKET:
					SbZone zone = SbZone.getZone(rawSpecialFlags & 0x0F);
					createdValue = new SbWirelessSocket(id, fwVersion, status, timestamp, zone);
					break;
				case UNDEFINED:
					createdValue = new SbWirelessUndefinedSensor(id, fwVersion, status, timestamp);
					break;
				case NOBO:
					// Nobo: the setback is a 9-bit value in tenths, with the flags byte as bits
					// 0-7 and bit 0 of pdIndex3 as bit 8; for example, flags 0xD2 with that bit
					// clear gives 210, or 21.0.
					float setbackTemperature = (float) (((pdIndex3 & 0x01) << 8 | rawSpecialFlags) / 10.0);
					// The comfort value takes bits 1-7 of pdIndex3 as its low 7 bits and bits 0-1
					// of pdIndex4 as bits 7-8; for example, pdIndex3 0xB4 and pdIndex4 0x01 give
					// 90 | 128 = 218, or 21.8.
					float comfortTemperature = (float) (((pdIndex3 >> 1) | ((pdIndex4 & 0x03) << 7)) / 10.0);
					SbZone aZone;
					// If SbZone.getZone rejects the zone code, the Nobo gets a null zone instead
					// of failing the parse.
					try {
						aZone = SbZone.getZone((pdIndex4 >> 2) & 0x0F);
					} catch (IllegalArgumentException ex) {
						aZone = null;
					}
					// The mode is the top two bits of pdIndex4, kept as a raw int from 0 to 3.
					int aMode = (pdIndex4 >> 6) & 0x03;
					createdValue = new SbWirelessNobo(id, fwVersion, status, timestamp, aZone,
							setbackTemperature, comfortTemperature, aMode);
					break;
                case DIMPLEX:
                    // Dimplex: bits 0-1 of the flags byte give the SbDimplexType, bits 2-3 the
                    // heat mode and bit 4 the button state.
                    boolean mButtonState = ((rawSpecialFlags >> 4) & 1) != 0;
                    SbDigiHeatMode mode = SbDigiHeatMode.getMode((rawSpecialFlags >> 2) & 0x03);
                    SbDimplexType dimplexType = SbDimplexType.getType(rawSpecialFlags & 0x03);
                    createdValue = new SbWirelessDimplex(id, fwVersion, status, timestamp, mButtonState, mode, dimplexType);
                    break;
				default:
					throw new IllegalArgumentException("Received unhandled wireless unit type " + type);
			}
			list.add(createdValue);
		}

		return list;
	}

	/**
	 * Consumes the next four bytes in the buffer's own byte order and hands them to DateUtil to
	 * convert into a Date.
	 */
	public static Date readTimestamp(ByteBuffer buffer) {
		return DateUtil.getTimestampFromZbUtcTime((int) ByteBufferUtil.readUnsignedInt(buffer));
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared, so a temperature sensor and a socket that share an id are
		// equal.
		return o instanceof SbNordicWirelessUnit && ((SbNordicWirelessUnit) o).id == this.id;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of id together, which keeps it consistent with equals
		// because equal ids give equal hashes.
		return (int) (id ^ (id >>> 32));
	}

	public long getId() {
		return id;
	}

	public Version getFwVersion() {
		return fwVersion;
	}

	public byte getStatus() {
		return status;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public SbWirelessDeviceType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SbNordicWirelessUnit{" +
				"id=" + id +
				", type=" + type +
				", fwVersion=" + fwVersion +
				", status=" + status +
				", timestamp=" + timestamp +
				'}';
	}
}
