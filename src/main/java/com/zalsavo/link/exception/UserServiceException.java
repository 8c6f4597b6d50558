package com.zalsavo.link.exception;

/**
 * User management specific exception.
 *
 */
public class UserServiceException extends Exception {

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped
	 */
	public UserServiceException(Exception cause) {
		// Message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

	/**
	 * Initialize with a custom message.
	 * 
	 * @param message
	 *            custom message
	 */
	public UserServiceException(String message) {
		// No cause is attached.
		super(message);
	}

	/**
	 * Default constructor.
	 */
	public UserServiceException() {
	}

}
