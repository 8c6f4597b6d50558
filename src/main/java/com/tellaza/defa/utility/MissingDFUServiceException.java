/*
 * Exception whose localized message is whatever the public message field holds.
 */
package com.tellaza.defa.utility;

public class MissingDFUServiceException extends Exception {

    public String message;

    @Override
    public String getLocalizedMessage() {
        return message;
    }
}
