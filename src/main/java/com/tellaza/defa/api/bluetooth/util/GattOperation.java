/*
 * Bundles one GATT callback's results in public mutable fields: the device MAC address, Android's
 * status and new-state codes, and the characteristic involved.
 */
package com.tellaza.defa.api.bluetooth.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class GattOperation {
	public String macAddress;
	public int status;
	public int newState;

	public BluetoothGattCharacteristic characteristic;

	public GattOperation(String macAddress, int status, int newState, BluetoothGattCharacteristic characteristic,
			BluetoothGattDescriptor descriptor) {
		this.macAddress = macAddress;
		this.status = status;
		this.newState = newState;
		this.characteristic = characteristic;
	}
}
