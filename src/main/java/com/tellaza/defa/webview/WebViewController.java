/*
 * Wraps an Android WebView so that pages load with a fixed header map, page events reach one
 * listener, and tapped links either stay in the view or go to another app. init must run before
 * loadPage, since it fills the headers and installs the Client that forwards events and routes
 * links. Work on the view from other threads goes through post to reach the UI thread.
 * injectJavascript returns a script's result as an RxJava Observable, while evaluateJs drops it.
 */
package com.tellaza.defa.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellaza.defa.webview.util.WebViewNavigation;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class WebViewController extends WebView implements WebViewNavigation {

    /**
     * Every Client callback uses this without a null check, so setListener must be called before
     * the first page starts loading.
     */
    public OnNavigationChangeListener listener;

    /**
     * Reference host for isBaseUrl; while it is null, every tapped link leaves the app.
     */
    public String baseUrl;

    /**
     * Sent with each loadUrl from loadPage and link routing; init adds its entries, so loads made
     * before init lack them.
     */
    public Map<String, String> header = new HashMap<>();


    public WebViewController(Context context) {
        super(context);
    }

    public WebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void evaluateJs(String script) {
        // Posted because evaluateJavascript must run on the view's UI thread; the callback is
        // null, so the script's value is discarded.
        post(() -> {
            evaluateJavascript(script, null);
        });
    }

    @Override
    public void flushCookies() {
        // From API 21 CookieManager.flush persists cookies; older versions use CookieSyncManager,
        // whose getInstance throws unless createInstance was called first.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote DevTools inspection is turned on only when the app is built debuggable.
            setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        header.put("AndroidWebview", "true");
        header.put("webview", "true");

        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowUniversalAccessFromFileURLs(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(getContext().getFilesDir().getAbsolutePath());
        getSettings().setSaveFormData(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSettings().setSafeBrowsingEnabled(true);
        }

        // Client routes every link and reports page start, finish and errors to listener.
        setWebViewClient(new Client());
        setWebChromeClient(new ChromeClient());

        // Fully transparent, so whatever is behind the view shows until the page paints.
        setBackgroundColor(0x00000000);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Observable<String> injectJavascript(String jsFunctionCall) {
        // Cold Observable: nothing runs until a subscription, and each subscriber evaluates the
        // script again. It emits at most one result and then completes; a null result completes
        // with no item.
        return Observable.create(e -> {
            post(() -> {
                evaluateJavascript(jsFunctionCall, value -> {
                    if (value != null) {
                        e.onNext(value);
                    }

                    e.onComplete();
                });
            });

        });
    }

    @Override
    public void loadPage(String url, boolean shouldCache) {
        post(() -> {
            getSettings().setCacheMode(shouldCache ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_CACHE_ONLY);
            loadUrl(url, header);
        });
    }

    @Override
    public void removeAllCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    @Override
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    private boolean isBaseUrl(String url) {
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        String baseHost = base.getHost() != null ? base.getHost() : baseUrl;
        // A target with no host, such as a mailto: link, never counts as base.
        if (target.getHost() == null || !baseHost.equalsIgnoreCase(target.getHost())) {
            return false;
        }
        return base.getScheme() == null || base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    @Override
    public void setListener(OnNavigationChangeListener l) {
        this.listener = l;
    }

    @Override
    public void syncCookies() {
        // Only needed below API 21; on later versions this does nothing.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    public class Client extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            listener.onPageLoaded();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            listener.onPageStarted();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            listener.loadOfflinePage();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b1 = isBaseUrl(url);
            boolean b2 = url.contains("acp") || url.contains("tsp") || url.contains("danTrack");

            // Because true is returned below, the WebView never navigates on its own; in-app loads
            // are repeated through loadUrl so that header goes with each followed link, and every
            // other URL goes to an external ACTION_VIEW activity.
            if (b1 && !b2) {
                view.loadUrl(url, header);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // If no app handles the URL, the exception is swallowed and the tap does nothing.
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }

            return true;
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only main-frame failures switch to the offline page
            if (request.isForMainFrame()) {

                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();

                listener.loadOfflinePage();

            } else {
                String log = String.format("%s: %s",
                        error.getDescription(),
                        request.getUrl().toString());
            }
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same routing as the String overload, used from API 21, with the URL taken from the
            // request.
            String url = request.getUrl().toString();

            boolean b1 = isBaseUrl(url);
            boolean b2 = (url.contains("acp") || url.contains("tsp") || url.contains("danTrack"));

            if (b1 && !b2) {
                view.loadUrl(url, header);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }

            return true;
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }

    /**
     * Receives Client's page events on the UI thread; loadOfflinePage follows legacy errors and
     * main-frame failures.
     */
    public interface OnNavigationChangeListener {
        void loadOfflinePage();

        void onPageLoaded();

        void onPageStarted();
    }


}
