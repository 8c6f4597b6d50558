package com.tellaza.defa.futura2.activity.pickuptime;

import io.reactivex.functions.Consumer;

/**
 * Ignores state updates of the first device connection subscription.
 */
public final class _$$Lambda$Futura2PickupTimePresenter$EylOvlgxMqrsOO45pcIa3a3s2Ow
       implements Consumer<Integer> {
    public static final _$$Lambda$Futura2PickupTimePresenter$EylOvlgxMqrsOO45pcIa3a3s2Ow INSTANCE =
            new _$$Lambda$Futura2PickupTimePresenter$EylOvlgxMqrsOO45pcIa3a3s2Ow();

    private _$$Lambda$Futura2PickupTimePresenter$EylOvlgxMqrsOO45pcIa3a3s2Ow() {
    }

    /**
     * The empty body means states from that stream never change the overlay or the menu. The other
     * device subscription handles those changes.
     */
    @Override
    public final void accept(Integer state) {
    }

}
