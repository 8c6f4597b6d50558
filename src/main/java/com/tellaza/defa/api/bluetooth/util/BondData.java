/*
 * Holds the bond state value passed in at construction, in a public field.
 */
package com.tellaza.defa.api.bluetooth.util;

import android.bluetooth.BluetoothDevice;

public class BondData {
	public int bondState;

	public BondData(BluetoothDevice device, int bondState, int previousBondState) {
		this.bondState = bondState;
	}
}
