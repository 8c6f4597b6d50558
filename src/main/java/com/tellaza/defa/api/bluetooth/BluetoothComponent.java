/*
 * Declares what the Bluetooth dependency graph offers: injection into the web view activity, the
 * Bluetooth API, and the device and preference repositories.
 */
package com.tellaza.defa.api.bluetooth;

/**
 * Dagger component for the Bluetooth service.
 */

public interface BluetoothComponent {
    void inject(com.tellaza.defa.activity.webview.WebViewActivity activity);
    BluetoothApi provideBluetoothApi();
    com.tellaza.defa.storage.repository.DeviceRepository provideDeviceRepository();
    com.tellaza.defa.storage.repository.PreferenceRepository providePreferenceRepository();

}
