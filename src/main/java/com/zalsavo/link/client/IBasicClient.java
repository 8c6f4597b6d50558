/*
 * Declares a minimal HTTP client with one method per verb returning an HttpResponse, plus a
 * loading flag and shutdown.
 */
package com.zalsavo.link.client;

import org.apache.http.entity.StringEntity;

public interface IBasicClient {
	HttpResponse get(String url) throws ClientException;
	HttpResponse post(String url, final StringEntity entity) throws ClientException;
	HttpResponse put(String url, final StringEntity entity) throws ClientException;
	HttpResponse delete(String url) throws ClientException;
	
	boolean isLoading();
	
	void shutdown();
}
