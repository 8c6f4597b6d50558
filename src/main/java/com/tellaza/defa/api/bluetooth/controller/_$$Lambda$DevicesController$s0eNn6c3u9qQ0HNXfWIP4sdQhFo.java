package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Function;

public final /* synthetic */ class _$$Lambda$DevicesController$s0eNn6c3u9qQ0HNXfWIP4sdQhFo implements Function {
    public static final /* synthetic */ _$$Lambda$DevicesController$s0eNn6c3u9qQ0HNXfWIP4sdQhFo INSTANCE = new _$$Lambda$DevicesController$s0eNn6c3u9qQ0HNXfWIP4sdQhFo();

    private /* synthetic */ _$$Lambda$DevicesController$s0eNn6c3u9qQ0HNXfWIP4sdQhFo() {
    }

    /**
     * Identity mapper shared through INSTANCE, for operators that require a function when no
     * transformation is wanted.
     */
    public final Object apply(Object obj) {
        return obj;
    }
}
