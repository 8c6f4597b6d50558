/*
 * Alert subclass; its constructor forwards type, emergency flag, texts, icon tag, read state and
 * timestamp to Alert.
 */
package com.tellaza.defa.api.bluetooth.model;

import com.zalsavo.link.model.Alert;

import java.util.Date;

public class BleAlert extends Alert {

	public BleAlert(String incomingDeviceAddress, String incomingDeviceName, int type, boolean emergency,
	                String headline, String message, String iconTag, boolean read, Date timestamp) {
		super(type, emergency, headline, message, iconTag, read, timestamp);

	}
}
