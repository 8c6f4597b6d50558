/*
 * Hosts the app's main web page in a WebViewController and links it to WebViewPresenter, which
 * drives the page through the WebViewContract.View methods: loading pages, running JavaScript, and
 * showing terms, device dashboards and firmware dialogs. Setup waits for the Bluetooth service:
 * onServiceConnected injects dependencies and calls preparePresenter, which wires the presenter
 * and calls initView to configure and load the web view. onServiceNotAvailable only injects and
 * clears waitForService, and onCreate calls preparePresenter itself only if that flag is already
 * false. Native code talks to the page through JavaScript strings that trigger Backbone.Radio
 * channels, and the page calls back through the object registered as "android".
 */
package com.tellaza.defa.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.BluetoothActivity;
import com.tellaza.defa.activity.bluetooth.scanner.BluetoothScannerActivity;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.NullBluetoothComponent;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.ui.ErrorBar;
import com.tellaza.defa.utility.NotificationUtils;
import com.tellaza.defa.utility.SystemUtils;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.tellaza.defa.webview.WebViewController;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;
import com.google.common.io.ByteStreams;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Main activity responsible for web view.
 *
 */

public class WebViewActivity extends BluetoothActivity
        implements WebViewContract.View, WebViewController.OnNavigationChangeListener, SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Device IDs whose upgrade dialog is pending. An ID is added before the dialog opens and
     * removed by either dialog button, so repeated showUpgradeWarning calls for the same ID build
     * no second dialog.
     */
    public final List<String> displayedFirmwareWarnings = new ArrayList<>();

    /**
     * Set only by component.inject in onServiceConnected or onServiceNotAvailable, so it is null
     * before then; this is why onResume checks it.
     */
    @Inject
    public WebViewPresenter presenter;

    @BindView(R.id.defa_web_view) public WebViewController webView;
    @BindView(R.id.swipe_refresh_web_view) public SwipeRefreshLayout swipeRefreshLayout;

    public SharedPreferences sharedPreferences;
    /**
     * True while the offline feedback page is loaded. onPageLoaded then fills in its text, and
     * onRefresh resets it and reloads baseUrl instead of the current URL.
     */
    public Boolean noReplyMode = false;

    /**
     * Home page URL, and the origin that ACTION_VIEW links must match before they are loaded.
     */
    public String baseUrl;
    public boolean waitForService = true;
    public NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // opened from a push notification: the stored message history has been seen
        if (getIntent().getBooleanExtra(com.tellaza.defa.activity.BaseActivity.EXTRA_CLEAR_NOTIFICATIONS, false)) com.tellaza.defa.utility.Preferences.getInstance(this).addOrUpdateString(com.tellaza.defa.activity.BaseActivity.PREFS_ALERTS, "");
        setContentView(R.layout.activity_simplify);
        ButterKnife.bind(this);
        baseUrl = getApp().getSession().environment.webBaseUrl;
        // Handles the launching intent the same way as a later one. It runs after bind and after
        // baseUrl is set, because the ACTION_VIEW branch needs both webView and baseUrl.
        onNewIntent(getIntent());
        // The "terms" file holds only the acceptance marker that showTerms and goOutOfTermsView
        // test for.
        sharedPreferences = getSharedPreferences("terms", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.initChannels(this);
        if (!waitForService) preparePresenter();
    }

    @Override
    public void evaluateJavascript(@NonNull String javascript) {
        webView.evaluateJs(javascript);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void initView(@NonNull RxJavascriptInterface rxJavascriptInterface) {
        // Third-party cookie control exists only from Lollipop on; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // The page scripts reach the interface as window.android, which is the name showTerms
        // relies on for its callbacks.
        webView.init();
        webView.getViewTreeObserver().addOnScrollChangedListener(this);
        webView.addJavascriptInterface(rxJavascriptInterface, "android");
        webView.setListener(this);
        webView.setBaseUrl(baseUrl);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The second argument tells loadPage whether a network is available right now.
        webView.loadPage(baseUrl, SystemUtils.isConnectedToNetwork(this));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @NonNull
    @Override
    public Observable<String> injectJavascript(@NonNull String urlString) {
        return webView.injectJavascript(urlString);
    }

    @Override
    public void setRefreshEnabled(@NonNull Boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void clearCachedResources() {
        // Passing true also deletes cached disk files; the home page is then reloaded, so the
        // reload cannot come from the old cache.
        webView.clearCache(true);
        webView.loadPage(baseUrl, SystemUtils.isConnectedToNetwork(this));
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void loadOfflinePage() {
        // Set before loading, so the onPageLoaded of this page writes the offline messages into
        // it.
        noReplyMode = true;
        webView.loadUrl("file:///android_asset/feedback-dark.html");
    }

    @Override
    public void syncWebView() {
        webView.flushCookies();
    }

    @Override
    public void onLogout() {
        // Clears stored build, unit and user data before the session logout, and removes cookies
        // last so the next page load starts without the old web session.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .remove("last_build_timestamp")
                .remove("units")
                .remove("user")
                .apply();
        getApp().logout();
        webView.removeAllCookies();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the device repository and ends every presenter subscription once the activity is
        // gone.
        presenter.repository.close();
        presenter.disposable.dispose();
    }

    @Override
    public void onBackPressed() {
        // Back walks web history first. Because onPageLoaded clears history after every finished
        // load, this usually leaves the activity unless a page is still loading.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cookies are persisted before the web view pauses, so a process kill while in the
        // background does not lose them.
        webView.flushCookies();
        webView.onPause();
    }

    /**
     * The order matters. Monitors start first, the view and cached units are set, device queries
     * are built, and then initView loads the page. fetchUnits runs last, once the session user has
     * been set.
     */
    public final void preparePresenter() {
        presenter.monitorDevices();
        presenter.monitorJavascriptInterface();
        presenter.monitorNetworkState();

        presenter.view = this;
        presenter.unitInfoMap.putAll(presenter.preference.getUnits());
        // Live query results: btDevices covers family BLUETOOTH, and linkDevices covers AUTOMOTIVE
        // or HOME.
        presenter.btDevices = presenter.repository.where().equalTo("family", "BLUETOOTH").findAll();
        presenter.linkDevices = presenter.repository.where().equalTo("family", "AUTOMOTIVE").or()
                .equalTo("family", "HOME").findAll();
        presenter.view.initView(presenter.javascriptInterface);

        presenter.user = getApp().getSession().user;
        presenter.fetchUnits();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.syncCookies();
        // Clear current unit on resume
        if(presenter != null){
            presenter.preference.delete("current_unit");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without an action, including a launch with no action, are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_VIEW:
                Uri uri = intent.getData();
                // Only links with the same origin as baseUrl are loaded; any other link is dropped
                // without notice.
                if (isSameOriginAsBaseUrl(uri)) {
                    webView.loadPage(uri.toString(), true);
                }
                break;
            // A cancelled GATT connection sends the page back to its home route.
            case "com.tellaza.defa.ACTION_GATT_CONNECTION_CANCELED":
                evaluateJavascript(String.format("Backbone.Radio.channel( 'nav' ).trigger( '%s' );", "app:home"));
                break;
        }
    }

    private boolean isSameOriginAsBaseUrl(Uri uri) {
        if (uri == null || baseUrl == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        // Scheme and host are compared case-insensitively and the path is ignored. Port must match
        // exactly, and Uri reports -1 when no port is written, so a base without a port does not
        // match a link that spells out the default port.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    @Override
    public void onPageStarted() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPageLoaded() {
        swipeRefreshLayout.setRefreshing(false);
        // History is cleared after each load, so back navigation never returns to earlier pages,
        // such as the terms or offline page.
        webView.clearHistory();
        webView.syncCookies();

        // Fills the feedback page's title and comment with the localized no-connection messages.
        if (noReplyMode) {
            evaluateJavascript("$( '#feedback .feedback-title' ).text( '" + getString(R.string.no_internet_connection) +
                    "' );" + "$( '#feedback .feedback-comment' ).text( '" +
                    getString(R.string.this_feature_requires_internet) + "' );");
        }
    }

    @Override
    public void onServiceConnected(@NonNull BluetoothComponent component) {
        // Inject must come first, because preparePresenter uses the presenter that it supplies.
        component.inject(this);
        preparePresenter();
    }

    @Override
    public void onServiceNotAvailable(@NonNull NullBluetoothComponent component) {
        // Only clears the flag and does not call preparePresenter, so a presenter is prepared here
        // only when onCreate later sees the cleared flag.
        component.inject(this);
        waitForService = false;
    }

    @Override
    public void onRefresh() {
        // Re-fetches units and reloads the page. The current URL is reused unless the offline page
        // is showing or no URL exists yet; for example, after loadOfflinePage a pull goes back to
        // baseUrl.
        presenter.fetchUnits();
        swipeRefreshLayout.setRefreshing(true);
        webView.clearHistory();
        String url;
        if (!noReplyMode && webView.getUrl() != null) {
            url = webView.getUrl();
        } else {
            url = baseUrl;
        }
        // Reset before loading, so the new page's onPageLoaded does not write offline text into
        // it.
        noReplyMode = false;
        webView.loadPage(url, SystemUtils.isConnectedToNetwork(this));
    }

    @Override
    public void onScrollChanged() {
        if (webView != null) {
            // Pull-to-refresh is active only when the page is scrolled to the very top, so a pull
            // gesture does not clash with scrolling.
            int scrollY = webView.getScrollY();
            if (scrollY == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void setTermsAccepted() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Only the key's presence is tested elsewhere; the stored value is never read.
        edit.putString("accepted", "accepted");
        edit.apply();
        goOutOfTermsView();
    }

    @Override
    public void goOutOfTermsView() {
        swipeRefreshLayout.setEnabled(true);
        // Without acceptance the task is sent to the background instead of showing content, so the
        // app cannot be used until the terms are accepted.
        if (sharedPreferences.contains("accepted")) {
            evaluateJavascript("Backbone.Radio.channel( 'layout' ).trigger( 'menu:show' );");
            onRefresh();
        } else
            moveTaskToBack(true);
    }

    @Override
    public void showError(@NonNull final Throwable error, final String feature) {
        // Log error to Crashlytics
        Crashlytics.logException(error);
        // The error bar is shown first, then the page is told to navigate back.
        showError(error);
        evaluateJavascript(String.format("Backbone.Radio.channel( 'nav' ).trigger( '%s' );", "back"));
    }

    @Override
    public void showError(@NonNull Throwable error) {
        ErrorBar.make(this, findViewById(android.R.id.content), error, 0).show();
    }

    @Override
    public void showBleDevice(String macAddress) {
        Intent intent = new Intent(this, Futura2DashboardActivity.class);
        // The dashboard reads the device address under KEY_MAC_ADDRESS.
        intent.putExtra("KEY_MAC_ADDRESS", macAddress);
        startActivity(intent);
        animateForward();
        evaluateJavascript(String.format("Backbone.Radio.channel( 'nav' ).trigger( '%s' );", "back"));
    }

    @Override
    public void showLinkDevice(UnitInfo unitInfo) {
        // Dispatch on the ordinal of the unit's application type
        switch (unitInfo.getApplicationType().ordinal()) {
            // Ordinals 104 and 108 open SwitchyDashboardActivity and 100 opens
            // PB1DashboardActivity. Any other ordinal starts nothing, but the page is still sent
            // back.
            case 104:
            case 108:
                startActivity(new Intent(this, SwitchyDashboardActivity.class));
                animateForward();
                break;
            case 100:
                startActivity(new Intent(this, PB1DashboardActivity.class));
                animateForward();
                break;
        }
        evaluateJavascript(String.format("Backbone.Radio.channel( 'nav' ).trigger( '%s' );", "back"));
    }

    @Override
    public void showTerms() {
        // Fallback markup shown if the asset cannot be read.
        String terms = "<p>Failed to load 'License Agreement'. </p>";
        try {
            InputStream inputStream = getAssets().open("terms.html");
            terms = new String(ByteStreams.toByteArray(inputStream));
            // Line breaks and tabs are stripped and single quotes escaped, so the HTML fits inside
            // the single-quoted JavaScript literal below.
            terms = terms.replace("\n", "")
                    .replace("\r", "")
                    .replace("\t", "")
                    .replace("'", "\\'");
            inputStream.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        swipeRefreshLayout.setEnabled(false);
        // If the terms are already accepted, the form uses the 'show' mechanic with only a cancel
        // callback. Otherwise it uses 'accept' and also routes 'terms:accepted' to
        // window.android.showTermsAccepted.
        if (sharedPreferences.contains("accepted"))
            evaluateJavascript("Backbone.Radio.channel( 'layout' ).trigger( 'menu:hide' );" +
                    String.format("var termsForm = new defa.views.ClaimTermsForm({" +
                            "context: 'data', "+
                            "mechanic: '%s', " +
                            "terms: '%s'," +
                            "});", "show", terms) +
                    "termsForm.listenTo( termsForm, 'animateOut', function() { window.android.showTermsCancel() });" +
                    "Backbone.Radio.channel( 'layout' ).request( 'root' ).showChildView( 'main', termsForm )"
            );
        else
            evaluateJavascript("Backbone.Radio.channel( 'layout' ).trigger( 'menu:hide' );" +
                    String.format("var termsForm = new defa.views.ClaimTermsForm({" +
                            "context: 'data', "+
                            "mechanic: '%s', " +
                            "terms: '%s'," +
                            "});", "accept", terms) +
                    "termsForm.listenTo( termsForm, 'animateOut', function() { window.android.showTermsCancel() });" +
                    "termsForm.listenTo( termsForm, 'terms:accepted', function() { window.android.showTermsAccepted() });" +
                    "Backbone.Radio.channel( 'layout' ).request( 'root' ).showChildView( 'main', termsForm )"
            );
    }

    @Override
    public void showBleScanner(String serial) {
        Intent intent = new Intent(this, BluetoothScannerActivity.class);
        // The scanner reads the serial number under the "serial" key.
        intent.putExtra("serial", serial);
        startActivity(intent);
        animateForward();
        clearHistory();
    }

    @Override
    public void showUpgradeWarning(@NonNull final String id, @NonNull final String version, final boolean force) {
        // In the background a notification with ID 20 is posted before the duplicate check, so it
        // is refreshed on every call. Tapping it opens this activity.
        if (getApp().isInBackground()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.tellaza.defa.channelGeneral");
            builder.setAutoCancel(true)
                    .setContentTitle(getString(R.string.bluetooth_firmware_upgrade_title))
                    .setContentText(String.format(getString(R.string.bluetooth_firmware_upgrade_message), version))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, WebViewActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(20, builder.build());
        }

        // A warning for an ID that already has a pending dialog stops here.
        if (displayedFirmwareWarnings.contains(id)) {
            return;
        }
        displayedFirmwareWarnings.add(id);
        // The dialog appears when the app is in the background, the activity is visible, or force
        // is set; otherwise the ID stays recorded without any dialog.
        if (getApp().isInBackground() || isVisible() || force) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.bluetooth_firmware_upgrade_title))
                    .setMessage(String.format(getString(R.string.bluetooth_firmware_upgrade_message), version))
                    .setPositiveButton(getString(R.string.upgrade), (dialog, which) -> {
                        // Each button frees the ID for later warnings and cancels notification 20
                        // before acting.
                        displayedFirmwareWarnings.remove(id);
                        notificationManager.cancel(20);
                        presenter.startFirmwareUpgrade(id);
                    })
                    .setNegativeButton(getString(R.string.later), (dialog, which) -> {
                        displayedFirmwareWarnings.remove(id);
                        notificationManager.cancel(20);
                        evaluateJavascript("Backbone.Radio.channel( 'layout' ).trigger( 'idle' );");
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void showIncompatibleFirmwareWarning() {
        // The page is sent back before the dialog opens, so the dialog covers the previous screen.
        evaluateJavascript(String.format("Backbone.Radio.channel( 'nav' ).trigger( '%s' );", "back"));

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.incompatible_firmware_title))
                .setMessage(String.format(getString(R.string.incompatible_firmware_message)))
                .setNeutralButton(getString(R.string.ok), null)
                .create()
                .show();
    }

    @Override
    public void showFirmwareUpgradeFailed(@NonNull final String id, @NonNull final String version) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.firmware_upgrade_failed))
                .setMessage(String.format(getString(R.string.bluetooth_firmware_upgrade_message), version))
                .setPositiveButton(getString(R.string.retry), (dialog, which) -> presenter.setAutoUpgrade(id, true))
                .setNegativeButton(getString(R.string.later), (dialog, which) -> evaluateJavascript("Backbone.Radio.channel( 'layout' ).trigger( 'idle' );"))
                .create()
                .show();
    }

    @Override
    public void showFirmwareUpgradeFailedWithRestartWarning(@NonNull final String id, @NonNull final String version) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.firmware_upgrade_failed_three_times))
                .setMessage(String.format(getString(R.string.bluetooth_firmware_upgrade_failed_three_times), version))
                .setPositiveButton(getString(R.string.retry), (dialog, which) -> presenter.setAutoUpgrade(id, true))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> evaluateJavascript("Backbone.Radio.channel( 'layout' ).trigger( 'idle' );"))
                .create()
                .show();
    }

    @Override
    public void showFirmwareUpgradeFailedLostConnection(@NonNull String id, @NonNull String version) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.firmware_upgrade_failed))
                .setMessage(String.format(getString(R.string.bluetooth_firmware_upgrade_message_out_of_range), version))
                .setNeutralButton(getString(R.string.ok), (dialog, which) -> {
                    // Looks up the device by ID among the Bluetooth devices. If it is found,
                    // automatic upgrade is turned off inside a transaction; if not, nothing
                    // changes.
                    Device device = (Device) presenter.btDevices.where().equalTo("id", id).findFirst();
                    if (device != null) {
                        presenter.repository.executeTransaction(realm -> device.setAutoUpgrade(false));
                    }
                })
                .create()
                .show();
    }
}
