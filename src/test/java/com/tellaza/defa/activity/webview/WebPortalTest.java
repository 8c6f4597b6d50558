/*
 * Tests the web portal activity and the bridge object the page reaches as window.android. open
 * builds the portal for each test and takes the bridge registered under "android" from the shadow
 * WebView. It then replaces the presenter's view with a dynamic proxy that logs each call in calls
 * before forwarding it to the real activity, and called checks that log by prefix. The tests call
 * bridge methods directly, as the page does, and idle or poll the main looper. They then check the
 * WebView's last loaded URL or evaluated script, the intents that were started, preferences and
 * the repository.
 */
package com.tellaza.defa.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.bluetooth.scanner.BluetoothScannerActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** The web portal and the page bridge: each call made on window.android as the page makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WebPortalTest {
    DEFALinkApplication app;
    WebViewActivity portal;
    ShadowWebView web;
    RxJavascriptInterface page;
    /**
     * JUnit makes a new instance for each test method, so the call log starts empty in every test.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * Polls the condition every 20 ms for up to ten seconds, idling the main looper each time so
     * posted results are delivered; after that it fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Before
    public void open() {
        app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
        portal = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        // One idle so that work posted during setup has run before the shadow's bridge and state
        // are read.
        ShadowLooper.idleMainLooper();
        web = Shadows.shadowOf(portal.webView);
        page = (RxJavascriptInterface) web.getJavascriptInterface("android");
        // The real view is kept before the swap so that the proxy can forward to it.
        WebViewContract.View real = portal;
        portal.presenter.view = (WebViewContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewContract.View.class}, (p, m, a) -> {
                    // Each entry is the method name followed by its arguments as Arrays.toString
                    // prints them, so openBleUnit leads to "showBleScanner[F2-000123]"; calls
                    // without arguments are logged as the bare name.
                    calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    try {
                        return m.invoke(real, a);
                    } catch (InvocationTargetException e) {
                        // Rethrows the exception the real view threw instead of the reflection
                        // wrapper, so failures look the same as without the proxy.
                        throw e.getCause();
                    }
                });
    }

    /**
     * Matching by prefix lets a test check a call name together with only the start of its
     * arguments.
     */
    boolean called(String prefix) {
        for (String c : calls) if (c.startsWith(prefix)) return true;
        return false;
    }

    Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    void login() throws InterruptedException {
        // Builds the JSON the page sends, using the stub server's credentials, then waits until
        // the repository holds three records.
        page.login("{\"username\":\"" + TestApp.server().getUser() + "\",\"password\":\"" + TestApp.server().getPassword() + "\"}");
        waitFor(() -> portal.presenter.repository.where().findAll().size() == 3);
    }

    @Test
    public void portalLoadsEnvironmentPageShowsOfflinePageSendsOutsideLinksOutAndFollowsTheNetwork() throws Exception {
        String base = TestApp.server().getBaseUrl();
        // The first load is base + "/web/" with an AndroidWebview header set to "true".
        assertEquals(base + "/web/", web.getLastLoadedUrl());
        assertEquals("true", web.getLastAdditionalHttpHeaders().get("AndroidWebview"));

        // A load error on the portal page switches to the bundled offline page; once that page
        // finishes, the injected script contains feedback-title.
        web.getWebViewClient().onReceivedError(portal.webView, -2, "host lookup", base + "/web/");
        assertEquals("file:///android_asset/feedback-dark.html", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(portal.webView, web.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().contains("feedback-title"));

        // A link under the portal is reported as handled and loaded in the WebView itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(portal.webView, base + "/web/#units"));
        assertEquals(base + "/web/#units", web.getLastLoadedUrl());
        // An outside link is sent out as an ACTION_VIEW intent with no package set.
        web.getWebViewClient().shouldOverrideUrlLoading(portal.webView, "https://shop.example.org/");
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://shop.example.org/", out.getDataString());
        assertNull(out.getPackage());
        Shadows.shadowOf(app).checkActivities(true); // no installed app opens this link: it is dropped, the portal stays
        // With unresolvable intents refused by the shadow, the unknown-scheme link is still
        // reported as handled.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(portal.webView, "unknown-scheme:item"));

        // A connectivity broadcast makes the presenter update the refresh state and run script
        // that carries the page's data-offline marker.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> called("setRefreshEnabled"));
        assertTrue(web.getLastEvaluatedJavascript().contains("data-offline"));
    }

    @Test
    public void pageLoginStoresClientUserAndSessionAndFetchesUnits() throws Exception {
        login();
        assertNotNull(app.getClient());
        assertEquals(TestApp.server().getUser(), app.getSession().getUser().getUsername());
        assertEquals(TestApp.server().getUser(), portal.presenter.preference.getUser().getUsername());
        // The password also ends up in the default shared preferences under login_password.
        assertEquals(TestApp.server().getPassword(), android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("login_password", null));
        waitFor(() -> portal.presenter.preference.getUnits().size() == 3);
        // The login result is passed back to the page through the user channel's authCall.
        assertTrue(called("evaluateJavascript[Backbone.Radio.channel( 'user' ).request( 'model' ).authCall( {\"username\""));
    }

    @Test
    public void bridgeErrorsAreShownExceptAWrongPasswordAndTheNextCallStillRuns() throws Exception {
        // A wrong password followed by a good login must not show an error, because that failure
        // is not shown to the user.
        page.login("{\"username\":\"nobody@example.test\",\"password\":\"wrong\"}");
        login();
        assertFalse(calls.toString(), called("showError"));
        // A non-numeric unit id fails number parsing, and that failure is shown as an error. The
        // scriptLoaded call after it still runs, so the bridge keeps working after an error.
        page.openUnitDetail("no-such-unit");
        ShadowLooper.idleMainLooper();
        assertTrue(called("showError[java.lang.NumberFormatException"));
        page.scriptLoaded("1");
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().contains("defa.vars.android = true;"));
    }

    @Test
    public void pageRefreshUnitsFetchesThemAgain() throws Exception {
        login();
        // Both stores are emptied before refreshUnits, so the three units seen afterwards must
        // come from a new fetch.
        portal.presenter.preference.delete("units");
        portal.presenter.repository.executeTransaction(r -> portal.presenter.linkDevices.deleteAllFromRealm());
        page.refreshUnits();
        waitFor(() -> portal.presenter.preference.getUnits().size() == 3 && portal.presenter.linkDevices.size() == 3);
    }

    @Test
    public void pageOpensALinkUnitOnItsDashboard() throws Exception {
        login();
        page.openUnitDetail(String.valueOf(TestApp.server().getPb1UnitId()));
        waitFor(() -> called("showLinkDevice"));
        assertEquals(PB1DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening a unit also stores it as the current unit.
        assertEquals(Integer.valueOf(TestApp.server().getPb1UnitId()), portal.presenter.preference.getCurrentUnit().getUnitId());
    }

    @Test
    public void pageLogoutAndAuthFailureClearUserUnitsAndCookies() throws Exception {
        login();
        CookieManager.getInstance().setCookie(TestApp.server().getBaseUrl(), "session=1");
        page.logout();
        ShadowLooper.idleMainLooper();
        assertNull(app.getClient());
        assertNull(app.getSession().getUser());
        assertTrue(portal.presenter.preference.getUnits().isEmpty());
        assertEquals(0, portal.presenter.repository.where().findAll().size());
        // Logout clears the client, the session user, the stored units, the repository and all
        // cookies.
        assertFalse(CookieManager.getInstance().hasCookies());

        login();
        // An auth failure after a fresh login clears the session user and the stored user.
        page.authFailure("401");
        ShadowLooper.idleMainLooper();
        assertNull(app.getSession().getUser());
        assertNull(portal.presenter.preference.getUser());
    }

    @Test
    public void pageScriptLoadedGetsTheAppVars() throws Exception {
        page.scriptLoaded("1");
        ShadowLooper.idleMainLooper();
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js.contains("defa.vars.android = true;"));
        // The injected vars also hook the page up to refreshUnits.
        assertTrue(js.contains("window.android.refreshUnits()"));
    }

    @Test
    public void pageLastBuildCheckClearsTheCacheOnANewerBuild() throws Exception {
        // The page's answer arrives through the evaluateJavascript callback as a JSON string. The
        // first timestamp is only stored and does not clear the cache.
        page.fetchLastBuild("");
        waitFor(() -> web.getLastEvaluatedJavascriptCallback() != null);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"2026-03-01 10:00:00.000\"");
        waitFor(() -> portal.presenter.preference.getLastBuildTimestamp() != null);
        assertFalse(web.wasClearCacheCalled());
        // The first callback is kept so the test can tell when the second fetch has registered a
        // new one.
        Object first = web.getLastEvaluatedJavascriptCallback();
        page.fetchLastBuild("");
        waitFor(() -> web.getLastEvaluatedJavascriptCallback() != first);
        // A newer timestamp clears the cache and replaces the stored value.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"2026-03-02 08:00:00.000\"");
        waitFor(() -> web.wasClearCacheCalled());
        assertEquals("2026-03-02 08:00:00.000", portal.presenter.preference.getLastBuildTimestamp());
    }

    @Test
    public void pageTermsViewAcceptAndCancel() throws Exception {
        // Before the terms are accepted, they are shown with the accept mechanic.
        page.showTermsView();
        ShadowLooper.idleMainLooper();
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js.contains("mechanic: 'accept'"));
        assertFalse(js.contains("Failed to load"));
        page.showTermsAccepted();
        ShadowLooper.idleMainLooper();
        // Accepting writes "accepted" to the terms preferences and shows the menu again; later
        // showings use the show mechanic.
        assertTrue(app.getSharedPreferences("terms", Context.MODE_PRIVATE).contains("accepted"));
        assertTrue(web.getLastEvaluatedJavascript().contains("'menu:show'"));
        page.showTermsView();
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().contains("mechanic: 'show'"));
        // The log is cleared so that goOutOfTermsView only counts if cancel caused it.
        calls.clear();
        page.showTermsCancel();
        ShadowLooper.idleMainLooper();
        assertTrue(called("goOutOfTermsView"));
        assertTrue(web.getLastEvaluatedJavascript().contains("'menu:show'"));
    }

    @Test
    public void pageAuthSuccessSyncsCookiesAndBluetoothCallsReachTheirHandlers() throws Exception {
        // authSuccess leads to syncWebView. scanForBleUnits with an empty string opens the scanner
        // with a null serial, while openBleUnit passes its serial. The remove and upgrade calls
        // must not produce showError.
        page.authSuccess("");
        page.scanForBleUnits("");
        page.openBleUnit("F2-000123");
        page.removeBLEUnit("AA:BB:CC:DD:EE:FF");
        page.upgradeBleDevice("AA:BB:CC:DD:EE:FF");
        ShadowLooper.idleMainLooper();
        assertTrue(called("syncWebView"));
        assertTrue(called("showBleScanner[null]"));
        assertTrue(called("showBleScanner[F2-000123]"));
        assertEquals(BluetoothScannerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(calls.toString(), !called("showError"));
    }
}
