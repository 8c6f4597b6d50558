package com.zalsavo.link.exception;

/**
 * PB1 device specific exception.
 *
 */
public class PB1ServiceException extends Exception {

	/**
	 * Initialize with a custom message.
	 * 
	 * @param message
	 *            custom message
	 */
    public PB1ServiceException(String message) {
        // No cause is attached.
        super(message);
    }

	/**
	 * Wraps provided exception.
	 * 
	 * @param cause
	 *            exception to be wrapped
	 */
    public PB1ServiceException(Exception cause) {
        // Message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

	/**
	 * Default constructor.
	 */
    public PB1ServiceException() {
    }

}
