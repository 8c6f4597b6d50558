/*
 * Declares the contract between the web-view screen and its presenter. View covers the screen
 * side: wiring a JavaScript bridge through initView, evaluating or injecting JavaScript, the terms
 * and logout flow, and opening Bluetooth scanner or device screens from string data. It also
 * covers firmware upgrade warnings and failures, and clearing history and cached resources.
 * Presenter holds only logout and starting a firmware upgrade for a device id.
 */
package com.tellaza.defa.activity.webview;

import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;

import io.reactivex.Observable;

public interface WebViewContract {

    interface View {
        void initView(final RxJavascriptInterface rxJavascriptInterface);

        void evaluateJavascript(String url);

        void setTermsAccepted();

        void onLogout();

        void showBleScanner(String data);

        void showBleDevice(String data);

        void showError(final Throwable throwable);

        void showError(final Throwable throwable, String feature);

        void showUpgradeWarning(String deviceName, String firmwareVersion, boolean force);

        void showIncompatibleFirmwareWarning();

        void goOutOfTermsView();

        void setRefreshEnabled(Boolean refreshing);

        void clearHistory();

        void clearCachedResources();

        void showTerms();

        /**
         * This is the only View method that returns a value, and it comes as an Observable of
         * String, so the caller must subscribe to receive it.
         */
        Observable<String> injectJavascript(final String injectableJavascript);

        void onRefresh();

        void showFirmwareUpgradeFailedWithRestartWarning(String version, String latestFirmwareVersion);

        void showFirmwareUpgradeFailed(String version, String latestFirmwareVersion);

        void syncWebView();

        void showLinkDevice(UnitInfo unitInfo);

        void showFirmwareUpgradeFailedLostConnection(String version, String latestFirmwareVersion);
    }

    interface Presenter {
        void onLogout();

        void startFirmwareUpgrade(String deviceId);
    }
}
