package com.zalsavo.link.exception;

import com.zalsavo.link.client.ClientException;

/**
 * Unit service specific exception.
 *
 */
public class UnitServiceException extends Exception {

    /**
     * Wraps client exception.
     *
     * @param clientException client exception
     */
    public UnitServiceException(ClientException clientException) {
        // A ClientException argument resolves to this overload; both it and the Exception one
        // store the argument as cause.
        super(clientException);
    }

    /**
     * Initialize with custom message.
     *
     * @param message custom message
     */
    public UnitServiceException(String message) {
        super(message);
    }

    /**
     * Wraps another exception.
     *
     * @param exception exception to be wrapped
     */
    public UnitServiceException(Exception exception) {
        super(exception);
    }

}
