package com.zalsavo.link.exception;

/**
 * Cause is required; no message-only or no-argument constructor exists.
 */
public class WeatherServiceException extends Exception {

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped.
	 */
	public WeatherServiceException(Exception cause) {
		super(cause);
	}

}
