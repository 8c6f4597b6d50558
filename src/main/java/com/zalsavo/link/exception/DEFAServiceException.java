/*
 * Checked exception that wraps another exception, carries a message, or is created bare.
 */
package com.zalsavo.link.exception;

public class DEFAServiceException extends Exception {

    public DEFAServiceException(Exception exception) {
        super(exception);
    }

    public DEFAServiceException(final String message) {
        super(message);
    }

    public DEFAServiceException() {
    }
}
