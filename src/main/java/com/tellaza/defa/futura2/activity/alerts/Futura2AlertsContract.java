/*
 * Declares the alerts screen contract: the view receives a Realm ordered collection of alarms for
 * its adapter, Bluetooth and connection state, and errors, while Presenter is empty.
 */
package com.tellaza.defa.futura2.activity.alerts;

import com.tellaza.defa.api.bluetooth.model.Alarm;

import io.realm.OrderedRealmCollection;

public interface Futura2AlertsContract {

    interface View {

        void initAdapter(OrderedRealmCollection<Alarm> alarms);

        void showBluetoothStateChanged(boolean enabled);

        void showBleConnectionStateChange(boolean connected);
        void showError(Throwable throwable);
    }

    interface Presenter {
    }
}
