package com.zalsavo.link.exception;

/**
 * Admin service specific exception.
 *
 */
public class AdminServiceException extends Exception {

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped
	 */
	public AdminServiceException(Exception cause) {
		// The message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

	/**
	 * Initialize with a custom message.
	 * 
	 * @param message
	 *            custom message
	 */
	public AdminServiceException(String message) {
		// No cause is attached.
		super(message);
	}

	/**
	 * Default constructor.
	 */
	public AdminServiceException() {
	}

}
