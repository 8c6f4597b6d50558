/*
 * Sends JSON-RPC commands for a unit through an injected IBasicClient. It serializes the DTO with
 * the inherited Gson, posts it, and parses the response body into the type given by clazzT.
 * isLoading simply forwards to the wrapped client.
 */
package com.zalsavo.link.client;

import com.zalsavo.link.dto.JsonRpcDto;
import com.zalsavo.link.dto.JsonRpcResponseDto;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.entity.StringEntity;

public class BlockingHttpClient extends DefaultBlockingClient {
    public final IBasicClient basicClient;

    public BlockingHttpClient(IBasicClient basicClient) {
        this.basicClient = basicClient;
    }

    @Override
    public boolean isLoading() {
        return basicClient.isLoading();
    }

    @Override
    public JsonRpcResponseDto sendJsonRpcCommand(int unitId, JsonRpcDto jsonRpcDto, TypeToken clazzT, TypeToken clazzE) throws ClientException {
        // Locale.ROOT keeps the unit id as ASCII digits whatever the default locale is; unit 42
        // gives /Link.svc/v1/units/42/rpc.
        final String partialUrl = String.format(Locale.ROOT, "/Link.svc/v1/units/%d/rpc", unitId);

        try {
            String request = gson.toJson(jsonRpcDto);
            StringEntity entity = new StringEntity(request, "UTF-8");
            entity.setContentType("application/json");
            HttpResponse httpResponse = basicClient.post(partialUrl, entity);
            // Failure statuses have already surfaced as exceptions from post, so only an accepted
            // body is parsed here.
            JsonRpcResponseDto resultT = gson.fromJson(httpResponse.getResponseString(), clazzT.getType());

            return resultT;
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e);
        }
    }
}
