package com.tellaza.defa.futura2.activity.pickuptime;

import io.reactivex.functions.Consumer;

/**
 * Ignores errors of the first device connection subscription.
 */
public final class _$$Lambda$Futura2PickupTimePresenter$8q687Jpzw6TgYfQbReyW_a_j5OM
       implements Consumer<Throwable> {
    public static final _$$Lambda$Futura2PickupTimePresenter$8q687Jpzw6TgYfQbReyW_a_j5OM INSTANCE =
            new _$$Lambda$Futura2PickupTimePresenter$8q687Jpzw6TgYfQbReyW_a_j5OM();

    private _$$Lambda$Futura2PickupTimePresenter$8q687Jpzw6TgYfQbReyW_a_j5OM() {
    }

    /**
     * The empty body drops errors from that stream, so they never reach showError.
     */
    @Override
    public final void accept(Throwable throwable) {
    }

}
