/*
 * Declares the app-wide dependency graph: each accessor hands out one shared service, such as the
 * API client, repositories, Bluetooth broadcast receiver or analytics, and inject fills the
 * application object's fields.
 */
package com.tellaza.defa;

import com.tellaza.defa.api.bluetooth.gatt.RxBroadcastReceiver;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.utility.SystemUtils;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;
import com.google.firebase.analytics.FirebaseAnalytics;

public interface AppComponent {
    CoreLinkApi provideCoreLinkApi();

    DeviceRepository provideDeviceRepository();

    SystemUtils provideSystemUtils();

    PreferenceRepository providePreferenceRepository();

    RxBroadcastReceiver provideRxBroadcastReceiver();

    RxJavascriptInterface provideRxJavascriptInterface();

    FirebaseAnalytics provideFirebaseAnalytics();

    /**
     * initAppComponent calls this right after build, before onCreate continues its setup.
     */
    void inject(DEFALinkApplication defaLinkApplication);
}
