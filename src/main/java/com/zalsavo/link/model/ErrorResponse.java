/*
 * Carries an error code, a fallback message and an untyped error payload, all fixed at
 * construction; the class is marked deprecated.
 */
package com.zalsavo.link.model;

@Deprecated
public class ErrorResponse {
    public String defaultMessage;
    public ErrorCode errorCode;
    /**
     * Typed as Object, so its shape can't be checked at compile time.
     */
    public Object errorData;

    public enum ErrorCode {
        Unspecified,
        DuplicateRecipients,
        OldPasswordIncorrect,
        NewPasswordInvalid,
        TooManyLoginAttempts
    }

    public ErrorResponse(ErrorCode errorCode, String defaultMessage, Object errorData) {
        this.errorCode = errorCode;
        this.defaultMessage = defaultMessage;
        this.errorData = errorData;
    }

    public String getDefaultMessage() {
        return this.defaultMessage;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public Object getErrorData() {
        return this.errorData;
    }
}
