package com.zalsavo.link.exception;

import com.zalsavo.link.client.ClientException;

/**
 * Automatic test service specific exception.
 *
 */
public class AutomaticTestServiceException extends Exception {

    /**
     * wraps client exception
     *
     * @param clientException client exception
     */
    public AutomaticTestServiceException(ClientException clientException) {
        // A ClientException argument resolves to this overload; either way it is stored as the
        // cause.
        super(clientException);
    }

    /**
     * @param message custom message
     */
    public AutomaticTestServiceException(String message) {
        super(message);
    }

    /**
     * @param exception exception to be wrapped
     */
    public AutomaticTestServiceException(Exception exception) {
        // Message becomes cause.toString().
        super(exception);
    }
}
