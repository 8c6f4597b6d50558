/*
 * Brings a stored Realm schema up one version at a time. Each block handles one version and
 * increments oldVersion, so a file at version 4 passes through every block, and one at 6 starts at
 * the third block. A version below 4 matches no block and is left unchanged.
 */
package com.tellaza.defa.storage.repository;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Realm migration agent.
 */
public class Migration implements RealmMigration{
	@Override
	public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
		RealmSchema schema = realm.getSchema();

		if(oldVersion ==4){
			schema.get("Device")
					.addField("upgradeAvailable", boolean.class);
			oldVersion++;
		}

		if(oldVersion ==5){
			schema.create("JournalRecord")
					.addField("timestamp", long.class)
					.addPrimaryKey("timestamp")
					.addField("message", String.class);

			oldVersion++;
		}

		if(oldVersion == 6){
			RealmObjectSchema device = schema.get("Device");
			// The rename cannot use a name already taken, so any existing upgradeAvailable field
			// is dropped first, and the values of upgradeRequired replace it.
			if (device.hasField("upgradeRequired")) {
				if (device.hasField("upgradeAvailable")) {
					device.removeField("upgradeAvailable");
				}
				device.renameField("upgradeRequired", "upgradeAvailable");
			}
			device
					.renameField("transientOffline", "offline")
					.addField("autoUpgrade", boolean.class)
					.addField("retryCount", int.class)
					.addField("notifications", int.class)
					.addField("timeSinceLastAlert", Date.class);
			oldVersion++;
		}

		if (oldVersion == 7) {
			// The integer flags warmUpCableConnected and genericIgnition become booleans through
			// temporary fields. Each object stores value > 0 (3 gives true, 0 gives false), then
			// the old fields are removed and the temporary fields take their names. The
			// setRequired calls make the listed fields non-nullable.
			schema.get("Device")
					.addField("outsideTemperature", float.class)
					.addField("batteryVoltage", float.class)
					.addField("warmUpRelaysActive", boolean.class)
					.addField("warmUpNextPickupTimestamp", long.class)
					.addField("weeklyProgram1", String.class)
					.addField("weeklyProgram2", String.class)
					.setRequired("type", true)
					.setRequired("tested", true)
					.setRequired("offline", true)
					.setRequired("hardwareVersion", true)
					.setRequired("buildNumber", true)
					.setRequired("apiVersion", true)
					.setRequired("alwaysOn", true)
					.addField("warmUpCableConnected_tmp", boolean.class)
					.addField("genericIgnition_tmp", boolean.class)
					.transform(obj -> {
						int warmUpCableConnected = obj.getInt("warmUpCableConnected");
						int genericIgnition = obj.getInt("genericIgnition");
						obj.setBoolean("warmUpCableConnected_tmp", warmUpCableConnected > 0);
						obj.setBoolean("genericIgnition_tmp", genericIgnition > 0);
					})
					.removeField("warmUpCableConnected")
					.removeField("genericIgnition")
					.renameField("warmUpCableConnected_tmp", "warmUpCableConnected")
					.renameField("genericIgnition_tmp", "genericIgnition");

			oldVersion++;
		}

		// As the last step, this block does not increment oldVersion. It adds the Alarm class with
		// id as its primary key and gives each Device a list of alarms.
		if (oldVersion == 8) {
			schema.create("Alarm")
					.addField("id", String.class)
					.addPrimaryKey("id")
					.addField("type", int.class)
					.addField("timestamp", Date.class)
					.addField("iconTag", String.class)
					.addField("headline", String.class)
					.addField("message", String.class)
					.addField("read", boolean.class);
			schema.get("Device")
					.addRealmListField("alarms", schema.get("Alarm"));
		}
	}
}
