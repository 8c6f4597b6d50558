package com.zalsavo.link.exception;

/**
 * Switchy specific exception.
 *
 */
public class SwitchyServiceException extends Exception {

	/**
	 * Initialize with a custom message.
	 * 
	 * @param message
	 *            custom message
	 */
	public SwitchyServiceException(String message) {
		// No cause is attached.
		super(message);
	}

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped
	 */
	public SwitchyServiceException(Exception cause) {
		// Message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

	/**
	 * Default constructor.
	 */
	public SwitchyServiceException() {
	}

}
