/*
 * Holds the UUID of the standard Bluetooth client characteristic configuration descriptor.
 */
package com.tellaza.defa.api.bluetooth.util;

import java.util.UUID;

public enum DBDescriptor {
	CharClientConfig(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

	public UUID uuid;

	DBDescriptor(UUID uuid) {
		this.uuid = uuid;
	}
}
