/*
 * Declares a blocking JSON-RPC client whose calls take a serial number and a request and return
 * the parsed response or throw ClientException.
 */
package com.zalsavo.link.client;

import com.zalsavo.link.dto.JsonRpcDto;
import com.zalsavo.link.dto.JsonRpcResponseDto;
import com.google.gson.reflect.TypeToken;

public interface IBlockingClient {
	
	boolean isLoading();
	
	JsonRpcResponseDto sendJsonRpcCommand(int serieNr, JsonRpcDto jsonRpcRequest) throws ClientException;
	/**
	 * responseToken names the type Gson parses the whole response into, and resultTypeToken names
	 * the type of its result; both are raw TypeTokens.
	 */
	JsonRpcResponseDto sendJsonRpcCommand(int serieNr, JsonRpcDto jsonRpcRequest, TypeToken responseToken, TypeToken resultTypeToken) throws ClientException;
}
