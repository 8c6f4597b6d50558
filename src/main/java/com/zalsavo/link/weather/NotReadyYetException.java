/*
 * Unchecked, message-less exception signalling that requested data is not yet available.
 */
package com.zalsavo.link.weather;

public class NotReadyYetException extends RuntimeException {
	public NotReadyYetException()
	{
		super();
	}

}
