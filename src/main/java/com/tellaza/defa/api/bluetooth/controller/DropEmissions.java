/*
 * Stateless RxJava Consumer that discards every item, for subscribing only for a stream's side
 * effects.
 */
package com.tellaza.defa.api.bluetooth.controller;

import io.reactivex.functions.Consumer;

public final class DropEmissions implements Consumer {
    public static final DropEmissions INSTANCE = new DropEmissions();

    private DropEmissions() {
    }

    public final void accept(Object obj) {
        // The received bytes are ignored.
    }
}
