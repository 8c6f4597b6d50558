/*
 * Declares the single injection point, a WebViewActivity, for the null-Bluetooth wiring.
 */
package com.tellaza.defa.api.bluetooth;

public interface NullBluetoothComponent {
    void inject(com.tellaza.defa.activity.webview.WebViewActivity activity);
}
