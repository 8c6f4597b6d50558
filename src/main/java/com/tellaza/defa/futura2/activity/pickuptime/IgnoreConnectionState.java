package com.tellaza.defa.futura2.activity.pickuptime;

import io.reactivex.functions.Consumer;

/**
 * Ignores state updates of the first device connection subscription.
 */
public final class IgnoreConnectionState
       implements Consumer<Integer> {
    public static final IgnoreConnectionState INSTANCE =
            new IgnoreConnectionState();

    private IgnoreConnectionState() {
    }

    /**
     * The empty body means states from that stream never change the overlay or the menu. The other
     * device subscription handles those changes.
     */
    @Override
    public final void accept(Integer state) {
    }

}
