/*
 * Declares the pickup time screen's view calls for errors, progress, Bluetooth and connection
 * state, and moving to the dashboard; Presenter is empty.
 */
package com.tellaza.defa.futura2.activity.pickuptime;

public interface Futura2PickupTimeContract {

    interface View {
        void showError(Throwable throwable);

        void showBluetoothStateChanged(boolean enabled);

        void showBleConnectionStateChange(boolean connected);

        void transitionToDashboard();

        void showProgress(boolean visible);
    }

    interface Presenter {
    }
}
