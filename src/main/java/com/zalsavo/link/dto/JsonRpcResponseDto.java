/*
 * Immutable JSON-RPC response holding a result, an error or both, plus the request id. Every
 * constructor sets the protocol version to "2.0".
 */
package com.zalsavo.link.dto;

public class JsonRpcResponseDto<T> {
	public final String jsonrpc;
	public final T result;
	public final JsonRpcErrorDto error;
	/**
	 * Typed as Object, so the id keeps whatever JSON type the request used, such as a number or a
	 * string.
	 */
	public final Object id;

	

	public JsonRpcResponseDto(T result, JsonRpcErrorDto error, Object id) {
		super();
		this.jsonrpc = "2.0";
		this.result = result;
		this.error = error;
		this.id = id;
	}
	
	
	public JsonRpcErrorDto getError() {
		return this.error;
	}
	
	public Object getId() {
		return this.id;
	}
	
	public T getResult() {
		return this.result;
	}

	/**
	 * Leaves result null, giving an error-only response.
	 */
	public JsonRpcResponseDto(	JsonRpcErrorDto error, Object id) {
		super();
		this.jsonrpc = "2.0";
		this.result = null;
		this.error = error;
		this.id = id;
	}
	
	/**
	 * Leaves error null, giving a success-only response.
	 */
	public JsonRpcResponseDto(	T result, Object id) {
		super();
		this.jsonrpc = "2.0";
		this.result = result;
		this.error = null;
		this.id = id;
	}

	public String getJsonrpc() {
		return this.jsonrpc;
	}



	/**
	 * Takes the id from the request so the response answers that request.
	 */
	public JsonRpcResponseDto(JsonRpcErrorDto error, JsonRpcDto request) {
		this(error, request.getId());
	}
	
	public JsonRpcResponseDto(T result, JsonRpcDto request) {
		this(result, request.getId());
	}
}
