/*
 * Unchecked exception carrying one or more ZigBee statuses; toString renders the class name
 * followed by each status with its code in hex.
 */
package com.zalsavo.link.exception;

import com.zalsavo.link.enums.ZbStatus;

import java.util.ArrayList;
import java.util.List;

public class ZbStatusException extends RuntimeException {

	public final List<ZbStatus> statuses;

	public ZbStatusException(ZbStatus status) {
		statuses = new ArrayList<ZbStatus>();
		statuses.add(status);
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show in statuses.
	 */
	public ZbStatusException(List<ZbStatus> statuses) {
		this.statuses = statuses;
	}

	public List<ZbStatus> getStatuses() {
		return statuses;
	}

	@Override
	public String toString() {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(ZbStatusException.class.toString());
		messageBuilder.append(" Got non-successful ZigBee status(es): ");

		for (ZbStatus status : statuses) {
			// A status with code 5 prints as "(0x05)" after its name; each entry ends with a
			// space.
			messageBuilder.append(String.format("%s (0x%02x) ", status.toString(), status.getCode()));
		}

		return messageBuilder.toString();
	}
}
