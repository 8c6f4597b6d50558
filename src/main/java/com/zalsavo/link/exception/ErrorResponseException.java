package com.zalsavo.link.exception;

import com.zalsavo.link.dto.JsonRpcErrorDto;
import com.zalsavo.link.model.ErrorResponse;

/**
 * ErrorResponseException signals that an error response was returned by the server.
 */
public class ErrorResponseException extends Exception {

    /**
     * Final and set in both constructors; getMessage() stays null since neither passes a message
     * to super.
     */
    public final JsonRpcErrorDto error;

    /**
     * @param error JSON-RPC error.
     */
    public ErrorResponseException(final JsonRpcErrorDto error) {
        this.error = error;
    }

    /**
     * @return JSON-RPC error.
     */
    public JsonRpcErrorDto getErrorResponse() {
        return error;
    }

    /**
     * @param errorResponse error response model
     * @deprecated Use {@link #ErrorResponseException(JsonRpcErrorDto)} instead.
     */
    @Deprecated
    public ErrorResponseException(final ErrorResponse errorResponse) {
        // Code is the enum ordinal, so reordering that enum changes the reported code.
        this.error = new JsonRpcErrorDto(errorResponse.getErrorCode().ordinal(),
                errorResponse.getDefaultMessage(), errorResponse.getErrorData());
    }
}
