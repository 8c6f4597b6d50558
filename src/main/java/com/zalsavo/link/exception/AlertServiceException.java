package com.zalsavo.link.exception;

/**
 * Alert specific exception.
 *
 */
public class AlertServiceException extends Exception {

	/**
	 * Initialize with a custom message.
	 * 
	 * @param message
	 *            custom message
	 */
	public AlertServiceException(String message) {
		// No cause is attached here.
		super(message);
	}

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped
	 */
	public AlertServiceException(Exception cause) {
		// Message becomes cause.toString(), or null for a null cause.
		super(cause);
	}

	/**
	 * Default constructor.
	 */
	public AlertServiceException() {
	}

}
