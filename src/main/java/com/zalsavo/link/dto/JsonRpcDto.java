package com.zalsavo.link.dto;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A JSON-RPC 2.0 request. Each request gets its own id, so its response can be matched to it.
 */
public class JsonRpcDto {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final String jsonrpc = "2.0";
    public final String method;
    public final Object params;
    public final int id;

    public JsonRpcDto(String method, Object params) {
        this.method = method;
        this.params = params;
        this.id = NEXT_ID.getAndIncrement();
    }

    public Object getId() {
        return id;
    }
}
