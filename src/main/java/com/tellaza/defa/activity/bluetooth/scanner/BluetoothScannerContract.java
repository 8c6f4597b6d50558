/*
 * Declares the contract between the Bluetooth scanner screen and its presenter. Presenter takes
 * actions: starting or stopping a scan, connecting by address, watching adapter and GPS state, and
 * setting a device alias. View receives progress, scan results, connection, adapter-state and
 * error callbacks.
 */
package com.tellaza.defa.activity.bluetooth.scanner;

import com.tellaza.defa.model.Device;

public interface BluetoothScannerContract {

    interface View {

        void showProgress(boolean scanning);

        void onScanStarted();

        void onScanStopped();

        void showEnableBluetooth();

        void showEnableGps();

        void initView(boolean macAddressFieldsValid, boolean deviceNameProvided);

        void onAdapterStateChange(boolean adapterState);

        void showScanResult(Device device);

        void onDeviceConnected(Device device);

        void showError(Throwable error);
    }

    interface Presenter {

        void startScan();

        void stopScan();

        void connect(String address);

        void monitorAdapterState();

        void monitorGpsState();

        void setAlias(Device device, String alias);
    }
}
