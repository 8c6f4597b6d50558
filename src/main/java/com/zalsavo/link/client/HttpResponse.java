/*
 * Holds one HTTP result as status code, body text and content type, the value every IBasicClient
 * request method returns.
 */
package com.zalsavo.link.client;

public class HttpResponse {
	
	/**
	 * Boxed, so it is null when the no-argument constructor is used.
	 */
	public Integer statusCode;
	
	public String responseString;
	
	public String contentType;

	public HttpResponse() {
		super();
	}

	public String getContentType() {
		return contentType;
	}
	
	public String getResponseString() {
		return responseString;
	}

	public Integer getStatusCode() {
		return statusCode;
	}
	
	public HttpResponse(Integer statusCode, String responseString, String contentType) {
		super();
		this.statusCode = statusCode;
		this.responseString = responseString;
		this.contentType = contentType;
	}

	/**
	 * Copies through the getters, so a subclass that overrides them decides what is copied.
	 */
	public HttpResponse(HttpResponse org) {
		super();
		this.statusCode = org.getStatusCode();
		this.responseString = org.getResponseString();
		this.contentType = org.getContentType();
	}
}
