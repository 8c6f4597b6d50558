/*
 * Declares the settings screen contract, in which the view shows device data, Bluetooth and
 * connection state and errors, and Presenter has only attachView.
 */
package com.tellaza.defa.futura2.activity.settings;

import com.tellaza.defa.model.Device;

import io.reactivex.Observable;

public interface Futura2SettingsContract {

    interface View {

        void showDeviceData(Device device);

        void showBluetoothStateChanged(boolean enabled);

        void showBleConnectionStateChange(boolean connected);

        void showError(Throwable throwable);

        /**
         * Alias edits reach the caller as an Observable of text rather than through a callback.
         */
        Observable<CharSequence> bindAliasView();

        void toggleSaveAlias(boolean visible);
    }

    interface Presenter {
        void attachView();
    }
}
