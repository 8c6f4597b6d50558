/*
 * Stateless RxJava Consumer whose accept does nothing, the same behaviour as DropEmissions.
 */
package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Consumer;

public final class NoOpConsumer implements Consumer {
    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    private NoOpConsumer() {
    }

    public final void accept(Object obj) {
        // The received bytes are ignored.
    }
}
