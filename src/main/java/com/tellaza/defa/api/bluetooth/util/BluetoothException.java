/*
 * Checked exception that carries one Error constant, read via getError, telling callers which
 * Bluetooth step failed.
 */
package com.tellaza.defa.api.bluetooth.util;

public class BluetoothException extends Exception {
	public Error error;

	public BluetoothException(Error error) {
		this.error = error;
	}

	public Error getError() {
		return error;
	}

	public enum Error {NOT_FOUND, GATT_FAILURE, CONNECTION_FAILED, FAILED_TO_START_SCAN, DFU_FAILED, BLUETOOTH_TURNED_OFF, LOST_CONTACT, DEVICE_REMOVED}
}
