/*
 * Realm repository for Device objects that also writes warm-up state received over Bluetooth onto
 * the stored device.
 */
package com.tellaza.defa.storage.repository;

import androidx.annotation.Keep;

import com.tellaza.defa.api.bluetooth.model.BleData;
import com.tellaza.defa.model.Device;
import com.google.gson.Gson;

import io.realm.Realm;

@Keep
public class DeviceRepository extends BaseRepository<Device> {

	public DeviceRepository(Realm realm, Gson gson) {
		super(realm, Device.class, gson);
	}

	public void onDataChange(String deviceId, BleData bleData) {
		// Runs synchronously on the repository's Realm. query uses that same Realm, so the device
		// it finds is managed and the setters are saved in this transaction. An unknown device id
		// changes nothing.
		executeTransaction(r -> {
			Device device = query("id", deviceId);
			if (device != null) {
				device.setWarmUpMode(bleData.warmupMode);
				device.setWarmUpActive(bleData.isWarmupRelaysActive > 0);
			}
		});
	}
}
