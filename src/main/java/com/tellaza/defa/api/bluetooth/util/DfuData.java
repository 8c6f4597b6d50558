/*
 * Event record for a firmware update on the device at macAddress, holding the Command kind plus a
 * progress integer.
 */
package com.tellaza.defa.api.bluetooth.util;

public class DfuData {
	public Command command;
	public String macAddress;
	public int progress;

	public DfuData(Command command, String macAddress, int progress) {
		this.command = command;
		this.macAddress = macAddress;
		this.progress = progress;

	}

	public enum Command {START, FAILURE, PROGRESS, FINISH, IGNORE}
}
