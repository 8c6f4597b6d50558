/*
 * RxJava Function that always throws: its input, cast to Throwable, becomes the cause of a new
 * Exception.
 */
package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Function;

public final class WrapInException implements Function {
    public static final WrapInException INSTANCE = new WrapInException();

    private WrapInException() {
    }

    public final Object apply(Object obj) throws Exception {
        throw new Exception((Throwable) obj);
    }
}
