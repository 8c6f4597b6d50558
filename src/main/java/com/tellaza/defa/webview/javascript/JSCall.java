/*
 * Carries one bridge call from the page to native code: a method tag plus its string payload,
 * which RxJavascriptInterface builds and emits.
 */
package com.tellaza.defa.webview.javascript;

public class JSCall {

    public enum JsMethod {
        OPEN_UNIT,
        ON_LOGIN,
        ON_LOGOUT,
        SCAN_FOR_BLE_UNITS,
        SCAN_BY_SERIAL_NUMBER,
        REMOVE_BLE_UNIT,
        OPEN_BLE_UNIT_BY_SERIAL,
        AUTH_FAILURE,
        AUTH_SUCCESS,
        SCRIPT_LOADED,
        REFRESH_UNITS,
        UPDATE_UNITS,
        LAST_BUILD,
        UPGRADE_BLE_DEVICE,
        SHOW_TERMS,
        SHOW_TERMS_ACCEPTED,
        SHOW_TERMS_CANCEL,
        SHOW_TERMS_VIEW
    }

    /**
     * Null for calls without an argument, such as ON_LOGOUT.
     */
    public String body;
    public JsMethod method;

    public JSCall(JsMethod method, String body) {
        this.method = method;

        this.body = body;
    }
}
