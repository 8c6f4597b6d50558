/*
 * Immutable holder for a JSON-RPC error's code, message and optional data; data has no getter, so
 * it is read through its public field.
 */
package com.zalsavo.link.dto;

/**
 * The error member of a JSON-RPC 2.0 response.
 */
public class JsonRpcErrorDto {
    public final int code;
    public final String message;
    public final Object data;

    public JsonRpcErrorDto(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
