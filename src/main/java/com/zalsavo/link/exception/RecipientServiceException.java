package com.zalsavo.link.exception;

/**
 * Recipient specific exception.
 *
 */
public class RecipientServiceException extends Exception {

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped
	 */
	public RecipientServiceException(Exception cause) {
		// Message becomes cause.toString(); there is no no-argument constructor here.
		super(cause);
	}

	/**
	 * Initialize with a custom message.
	 * 
	 * @param message
	 *            custom message
	 */
	public RecipientServiceException(String message) {
		super(message);
	}

}
