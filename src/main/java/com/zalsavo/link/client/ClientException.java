/*
 * Checked exception for client failures, built from a cause, a message, or neither.
 */
package com.zalsavo.link.client;

public class ClientException extends Exception {

    public ClientException(Exception ex) {
        super(ex);
    }

    public ClientException() {
    }

    public ClientException(String message) {
        super(message);
    }
}
