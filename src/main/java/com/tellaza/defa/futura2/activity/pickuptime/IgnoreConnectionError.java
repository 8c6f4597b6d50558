/*
 * A shared no-op error handler. Errors from the subscription that uses it are dropped without
 * reaching the view.
 */
package com.tellaza.defa.futura2.activity.pickuptime;

import io.reactivex.functions.Consumer;

/**
 * Ignores errors of the first device connection subscription.
 */
public final class IgnoreConnectionError
       implements Consumer<Throwable> {
    public static final IgnoreConnectionError INSTANCE =
            new IgnoreConnectionError();

    private IgnoreConnectionError() {
    }

    @Override
    public final void accept(Throwable throwable) {
    }

}
