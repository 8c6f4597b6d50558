/*
 * Parses a little-endian list of unpaired sensors into objects, each holding a 16-bit address, a
 * 16-bit parent address and a device type. Unlike the paired units, it does not implement
 * Serializable and does not override equals, so two instances with the same address are not equal.
 */
package com.zalsavo.link.model.switchy.sbnordic;

import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.util.ByteBufferUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent SmartBase unpaired Nordic wireless sensors.
 */
public class SbWirelessUnpairedSensor {
	public final int id;
	/**
	 * Holds the parent address, which is the second field read in each record.
	 */
	public final int masterId;
	public final SbWirelessDeviceType type;

	public SbWirelessUnpairedSensor(int id, int masterId, SbWirelessDeviceType type) {
		this.id = id;
		this.masterId = masterId;
		this.type = type;
	}

	public static List<SbWirelessUnpairedSensor> createListFromBinary(byte[] array) {
		ByteBuffer buffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
		List<SbWirelessUnpairedSensor> list = new ArrayList<>();

		// Each record is 2 + 2 + 1 bytes, so an input whose length is not a multiple of 5 runs out
		// inside its last record, and an empty array gives an empty list.
		while (buffer.hasRemaining()) {
			// Masking with 0xFFFF turns the signed short into a value from 0 to 65535; the bytes
			// 0x34 0x12 give 0x1234 = 4660.
			int shortAddress = buffer.getShort() & 0xFFFF;
			int parentAddress = buffer.getShort() & 0xFFFF;
			SbWirelessDeviceType type = SbWirelessDeviceType.getType(ByteBufferUtil.readUnsignedByte(buffer));

			SbWirelessUnpairedSensor sensor = new SbWirelessUnpairedSensor(shortAddress, parentAddress, type);
			list.add(sensor);
		}

		return list;
	}

	public int getId() {
		return id;
	}

	public int getMasterId() {
		return masterId;
	}

	public SbWirelessDeviceType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SbWirelessUnpairedSensor{" +
				"id=" + id +
				", type=" + type +
				", masterId=" + masterId +
				'}';
	}
}
