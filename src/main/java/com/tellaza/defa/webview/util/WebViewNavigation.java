/*
 * Declares page loading against a base URL, script evaluation with injectJavascript returning its
 * results as an Observable of strings, cookie sync, flush and removal, and a navigation-change
 * listener.
 */
package com.tellaza.defa.webview.util;

import com.tellaza.defa.webview.WebViewController;

import io.reactivex.Observable;

/**
 * What the web portal screen asks of its web view.
 */
public interface WebViewNavigation {
    void evaluateJs(String script);

    void flushCookies();

    void init();

    Observable<String> injectJavascript(String jsFunctionCall);

    void loadPage(String url, boolean shouldCache);

    void removeAllCookies();

    void setBaseUrl(String url);

    void setListener(WebViewController.OnNavigationChangeListener listener);

    void syncCookies();
}
