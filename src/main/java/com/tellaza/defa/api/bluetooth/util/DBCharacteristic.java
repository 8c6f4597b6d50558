/*
 * Maps GATT characteristic UUIDs to named constants and gives each a readable label for display or
 * logs. Each custom UUID shares its second and third groups with the matching DBService entry. For
 * example, the WarmUp characteristics use FC00-10E0, like the WarmUp service, and the DFU ones
 * share the DFU service's suffix. lookup turns a UUID received from a device back into a constant,
 * and toString uses it to choose a label.
 */
package com.tellaza.defa.api.bluetooth.util;

import java.util.UUID;

public enum DBCharacteristic {

	/* DB characteristic list */
	WarmUpMode(UUID.fromString("CABB0002-FC00-10E0-8471-A42802089DC4")),
	WarmUpTemperature(UUID.fromString("CABB0005-FC00-10E0-8471-A42802089DC4")),
	WarmUpCable(UUID.fromString("CABB0006-FC00-10E0-8471-A42802089DC4")),
	WarmUpRelaysActive(UUID.fromString("CABB0007-FC00-10E0-8471-A42802089DC4")),
	WarmUpNextPickupStamp(UUID.fromString("CABB0020-FC00-10E0-8471-A42802089DC4")),
	WarmUpWeeklyProgram1(UUID.fromString("CABB0100-FC00-10E0-8471-A42802089DC4")),
	WarmUpWeeklyProgram2(UUID.fromString("CABB0101-FC00-10E0-8471-A42802089DC4")),
	WarmUpAlarms(UUID.fromString("CABB0200-FC00-10E0-8471-A42802089DC4")),

	GenericBatteryVoltage(UUID.fromString("CABB0008-FC02-12E0-8471-A42802089DC4")),
	GenericIgnition(UUID.fromString("CABB0100-FC02-12E0-8471-A42802089DC4")),

	TimesetUtcTime(UUID.fromString("CABB0001-FC13-01E0-8471-A42802089DC4")),
	TimesetZoneStdOffset(UUID.fromString("CABB0100-FC13-01E0-8471-A42802089DC4")),
	TimesetZoneDstOffset(UUID.fromString("CABB0101-FC13-01E0-8471-A42802089DC4")),
	TimesetDstStart(UUID.fromString("CABB0102-FC13-01E0-8471-A42802089DC4")),
	TimesetDstEnd(UUID.fromString("CABB0103-FC13-01E0-8471-A42802089DC4")),

	/* Dfu characteristic list */
	DFUControlPoint(UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123")),
	DFUPacket(UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123")),
	DFUStatusReport(UUID.fromString("00001533-1212-EFDE-1523-785FEABCD123")),
	DFUVersion(UUID.fromString("00001534-1212-EFDE-1523-785FEABCD123")),


	FirmwareBuildNumber(UUID.fromString("CABB0003-FC11-01E0-8471-A42802089DC4")),
	FirmwareHwVersion(UUID.fromString("CABB0012-FC11-01E0-8471-A42802089DC4")),
	FirmwareApiVersion(UUID.fromString("CABB0043-FC11-01E0-8471-A42802089DC4")),
	FirmwareAlias(UUID.fromString("CABB0044-FC11-01E0-8471-A42802089DC4"));


	public UUID uuid;

	DBCharacteristic(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Scans values() in order and returns the first constant whose UUID equals the argument. An
	 * unknown or null UUID gives null, so callers must null-check. Every UUID listed here is
	 * distinct, so at most one constant can match.
	 */
	public static DBCharacteristic lookup(UUID uuid) {
		for (DBCharacteristic dbCharacteristic : DBCharacteristic.values()) {
			if (dbCharacteristic.uuid.equals(uuid)) {
				return dbCharacteristic;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// The UUIDs are distinct, so this lookup resolves to this constant itself, and the switch
		// picks the label by identity.
		DBCharacteristic dbCharacteristic = lookup(uuid);
		if (dbCharacteristic == null) {
			return uuid.toString();
		}

		switch (dbCharacteristic) {
			case WarmUpMode:
				return "WarmUp mode";
			case WarmUpTemperature:
				return "WarmUp temperature";
			case WarmUpCable:
				return "WarmUp cable";
			case WarmUpRelaysActive:
				return "WarmUp relays active";
			case WarmUpNextPickupStamp:
				return "WarmUp next pick-up timestamp";
			case WarmUpWeeklyProgram1:
				return "WarmUp weekly program 1";
			case WarmUpWeeklyProgram2:
				return "WarmUp weekly program 2";
			case WarmUpAlarms:
				return "WarmUp alarms";
			case GenericBatteryVoltage:
				return "Generic battery voltage";
			case GenericIgnition:
				return "Generic ignition";
			case TimesetUtcTime:
				return "Timeset UTC time";
			case TimesetZoneStdOffset:
				return "Timeset zone std offset";
			case TimesetZoneDstOffset:
				return "Timeset zone DST offset";
			case TimesetDstStart:
				return "Timeset DST start";
			case TimesetDstEnd:
				return "Timeset DST end";
			case DFUControlPoint:
				return "DFU control point";
			case DFUPacket:
				return "DFU packet";
			case FirmwareBuildNumber:
				return "Firmware build number";
			case FirmwareHwVersion:
				return "Firmware hardware version";
			case FirmwareApiVersion:
				return "Firmware Api version";
			case FirmwareAlias:
				return "Firmware alias";
			// DFUStatusReport and DFUVersion have no case and land here. They print as their raw
			// UUID, e.g. 00001533-1212-efde-1523-785feabcd123, since UUID.toString gives lowercase
			// hex.
			default:
				return uuid.toString();
		}
	}
}
