/*
 * Stateless RxJava Function that returns each input unchanged, passing items through a map step.
 */
package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Function;

public final class Identity implements Function {
    public static final Identity INSTANCE = new Identity();

    private Identity() {
    }

    public final Object apply(Object obj) {
        return obj;
    }
}
