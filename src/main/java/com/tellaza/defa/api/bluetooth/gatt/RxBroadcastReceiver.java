/*
 * Wraps broadcast registration as an RxJava Observable. Subscribing registers a new receiver on
 * the held application with the given filter, and each non-null Intent it receives is emitted.
 * Disposing the subscription unregisters that receiver. Each subscriber gets its own receiver, and
 * the stream never completes on its own.
 */
package com.tellaza.defa.api.bluetooth.gatt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tellaza.defa.DEFALinkApplication;

import io.reactivex.Observable;

public class RxBroadcastReceiver {
    public DEFALinkApplication application;
    public RxBroadcastReceiver(DEFALinkApplication application) {
        this.application = application;
    }
    /**
     * When skipInitialSticky is true, the sticky broadcast replayed at registration is dropped and
     * only later broadcasts are emitted.
     */
    public Observable<Intent> registerReceiver(final IntentFilter intentFilter, final boolean skipInitialSticky ){
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering happens at disposal; broadcasts arriving after it are ignored.
                    if (emitter.isDisposed())
                        return;
                    else if (skipInitialSticky && isInitialStickyBroadcast())
                        return;
                    else if (intent != null)
                        emitter.onNext(intent);
                }
            };
            application.registerReceiver(receiver,intentFilter);
            // Runs on dispose, so the receiver lives exactly as long as the subscription.
            emitter.setCancellable(() -> application.unregisterReceiver(receiver));
        });
    }
}
