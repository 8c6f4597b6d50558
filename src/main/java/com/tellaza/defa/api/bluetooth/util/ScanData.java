/*
 * Pairs a discovered BluetoothDevice with the raw advertising record bytes from one BLE scan
 * result.
 */
package com.tellaza.defa.api.bluetooth.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class ScanData {
	public BluetoothDevice device;
	public byte[] scanRecord;

	public ScanData(ScanResult result, BluetoothDevice device, byte[] scanRecord) {
		this.device = device;
		this.scanRecord = scanRecord;
	}
}
