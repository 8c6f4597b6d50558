package com.tellaza.defa.webview.javascript;

import android.webkit.JavascriptInterface;

import io.reactivex.subjects.PublishSubject;

import static com.tellaza.defa.webview.javascript.JSCall.JsMethod.*;

public class RxJavascriptInterface {

    public final PublishSubject<JSCall> onNativeCall = PublishSubject.create();

    /**
     * Called when authentication failed in the webview
     */
    @JavascriptInterface
    public void authFailure(String error) {
        onNativeCall.onNext(new JSCall(AUTH_FAILURE, error));
    }

    /**
     * Called when authentication was successful in the webview
     */
    @JavascriptInterface
    public void authSuccess(String unused) {
        onNativeCall.onNext(new JSCall(AUTH_SUCCESS, unused));
    }

    @JavascriptInterface
    public void fetchLastBuild(String lastBuildFn) {
        onNativeCall.onNext(new JSCall(LAST_BUILD, lastBuildFn));
    }

    /**
     * Called after user successfully logged in through the website/webview
     */
    @JavascriptInterface
    public void login(String ssoToken) {
        onNativeCall.onNext(new JSCall(ON_LOGIN, ssoToken));
    }

    /**
     * Called after user logs out of the website/webview
     */
    @JavascriptInterface
    public void logout() {
        onNativeCall.onNext(new JSCall(ON_LOGOUT, null));
    }

    /**
     * Called when the page asks to open a BLE unit; forwarded as a serial number scan
     */
    @JavascriptInterface
    public void openBleUnit(String json) {
        onNativeCall.onNext(new JSCall(SCAN_BY_SERIAL_NUMBER, json));
    }

    /**
     * Called when the page asks to open a unit's detail view
     */
    @JavascriptInterface
    public void openUnitDetail(String dsn) {
        onNativeCall.onNext(new JSCall(OPEN_UNIT, dsn));
    }

    /**
     * Called when site requests a refresh of units
     */
    @JavascriptInterface
    public void refreshUnits() {
        onNativeCall.onNext(new JSCall(REFRESH_UNITS, null));
    }

    /**
     * Called when the page asks to remove a BLE unit
     */
    @JavascriptInterface
    public void removeBLEUnit(String json) {
        onNativeCall.onNext(new JSCall(REMOVE_BLE_UNIT, json));
    }

    /**
     * Called when the page asks for a scan for BLE units; the argument is ignored
     */
    @JavascriptInterface
    public void scanForBleUnits(String unused) {
        onNativeCall.onNext(new JSCall(SCAN_FOR_BLE_UNITS, null));
    }

    /**
     * Called when the scripts have been injected into the page
     * and are available in the global object
     */
    @JavascriptInterface
    public void scriptLoaded(String scriptVersion) {
        onNativeCall.onNext(new JSCall(SCRIPT_LOADED, scriptVersion));
    }

    @JavascriptInterface
    public void setUnits(String json) {
        onNativeCall.onNext(new JSCall(UPDATE_UNITS, json));
    }

    @JavascriptInterface
    public void showTermsAccepted() {
        onNativeCall.onNext(new JSCall(SHOW_TERMS_ACCEPTED, null));
    }

    @JavascriptInterface
    public void showTermsCancel() {
        onNativeCall.onNext(new JSCall(SHOW_TERMS_CANCEL, null));
    }

    @JavascriptInterface
    public void showTermsForm() {
        onNativeCall.onNext(new JSCall(SHOW_TERMS, null));
    }

    @JavascriptInterface
    public void showTermsView() {
        onNativeCall.onNext(new JSCall(SHOW_TERMS_VIEW, null));
    }

    /**
     * Called when the page asks for a BLE device firmware upgrade
     */
    @JavascriptInterface
    public void upgradeBleDevice(String dfuConfigJson) {
        onNativeCall.onNext(new JSCall(JSCall.JsMethod.UPGRADE_BLE_DEVICE, dfuConfigJson));
    }
}
