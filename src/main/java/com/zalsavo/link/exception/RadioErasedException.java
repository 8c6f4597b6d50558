/*
 * Checked exception built from a cause, a message or nothing; it adds no fields.
 */
package com.zalsavo.link.exception;

public class RadioErasedException extends Exception {

    public RadioErasedException(Exception exception) {
        super(exception);
    }

    public RadioErasedException(final String message) {
        super(message);
    }

    public RadioErasedException() {
    }
}
