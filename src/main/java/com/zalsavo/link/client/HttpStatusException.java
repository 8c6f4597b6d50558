/*
 * Signals an HTTP status as a ClientException whose message is the code in decimal, e.g. 404 gives
 * "404".
 */
package com.zalsavo.link.client;

public class HttpStatusException extends ClientException {

	public Integer httpStatusCode;
	
	public HttpStatusException(int httpStatusCode) {
		super(Integer.toString(httpStatusCode));
		this.httpStatusCode = httpStatusCode;
	}

	public Integer getHttpStatusCode() {
		return this.httpStatusCode;
	}
}
