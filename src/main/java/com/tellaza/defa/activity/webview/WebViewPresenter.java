/*
 * Connects a web page shown by the view to stored devices, the link API, preferences and Bluetooth
 * firmware upgrades. The three monitor methods subscribe Realm change sets, the page's native
 * calls and connectivity broadcasts on the main thread, and every subscription goes into one
 * CompositeDisposable. Results reach the page only as JavaScript strings passed to the view.
 * Shared state links the paths: unitInfoMap is filled by fetchUnits and read by the CoreLink call,
 * fetchingUnit serialises unit requests, and upgradingDevices and the failure counter follow each
 * upgrade. view, btDevices and linkDevices are used without null checks, so they must be assigned
 * before any monitor or call runs.
 */
package com.tellaza.defa.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;
import com.tellaza.defa.api.bluetooth.gatt.RxBroadcastReceiver;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.DfuData;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.bugshaker.Journal;
import com.tellaza.defa.model.DEFAUser;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.model.User;
import com.tellaza.defa.storage.repository.ChangeSet;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.utility.SystemUtils;
import com.tellaza.defa.webview.javascript.JSCall;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.rx.CollectionChange;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WebViewPresenter implements WebViewContract.Presenter {
    /**
     * Collaborators from the constructor; of these only bluetoothApi is null-checked before use,
     * in the remove-device call and startFirmwareUpgrade.
     */
    public BluetoothApi bluetoothApi;
    public CoreLinkApi linkApi;
    public DeviceRepository repository;
    public PreferenceRepository preference;
    public SystemUtils systemUtils;
    public RxBroadcastReceiver receiver;
    public RxJavascriptInterface javascriptInterface;
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Every callback writes to this view, so it must be assigned before any subscription delivers
     * a result.
     */
    public WebViewContract.View view;

    /**
     * Set only after a successful login and cleared on logout; while it is null or lacks username
     * and password, fetchUnits does nothing.
     */
    public User user;
    /**
     * True while a fetchDevice or selectDevice request is pending; both handlers of each request
     * reset it, so a failed request does not block later selections.
     */
    public boolean fetchingUnit;
    public final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Keyed by the unit id as a decimal string, for example unit 42 under "42"; a miss in the
     * CoreLink call triggers fetchUnits and fetchDevice.
     */
    public final Map<String, UnitInfo> unitInfoMap = new HashMap<>();
    /**
     * Device key to last reported progress; an entry exists from startFirmwareUpgrade until the
     * upgrade errors or completes, and its presence both blocks a second upgrade and makes
     * updateDevice show the unit offline with progress.
     */
    public final Map<String, Integer> upgradingDevices = new HashMap<>();
    /**
     * Counts failures that fall to the default error branch, per device id; reaching 3 switches to
     * the restart warning, and a successful completion removes the entry.
     */
    public final Map<String, Integer> firmwareUpgradeFailedCounterList = new HashMap<>();

    /**
     * Searched by id for upgrades and auto-upgrade, and listed in full when the page reports it
     * has loaded.
     */
    public RealmResults<Device> btDevices;

    /**
     * Searched by the CoreLink call, marked offline on lost connectivity, and deleted from Realm
     * on logout.
     */
    public RealmResults<Device> linkDevices;

    public WebViewPresenter(BluetoothApi bluetoothApi,
                            CoreLinkApi linkApi,
                            DeviceRepository repository,
                            PreferenceRepository preference,
                            SystemUtils systemUtils,
                            RxBroadcastReceiver receiver,
                            RxJavascriptInterface javascriptInterface,
                            FirebaseAnalytics firebaseAnalytics
    ) {
        this.bluetoothApi = bluetoothApi;
        this.linkApi = linkApi;
        this.repository = repository;
        this.preference = preference;
        this.systemUtils = systemUtils;
        this.receiver = receiver;
        this.javascriptInterface = javascriptInterface;
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public void fetchDevice(String id) {
        // Only the numeric id and application type carry data; a non-numeric id makes parseInt
        // throw before fetchingUnit is set, and from handleJsCall that exception is shown by the
        // catch in monitorJavascriptInterface.
        final UnitInfo unit = new UnitInfo(
                Integer.parseInt(id),
                ApplicationType.DefaLinkSwitchy,
                "",
                "",
                "",
                null,
                "",
                "",
                0,
                "",
                true,
                "",
                null,
                null
        );

        // Set before subscribing so the CoreLink call sees the pending request; fetchDevice itself
        // never checks this flag.
        fetchingUnit = true;

        disposable.add(linkApi
                .fetchDevice(unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newUnit -> {
                    // The fetched unit becomes the current unit in preferences before the view
                    // shows it.
                    preference.putCurrentUnit(newUnit);
                    fetchingUnit = false;
                    view.showLinkDevice(newUnit);
                }, e -> {
                    fetchingUnit = false;
                    view.showError(e, id);
                }));
    }

    public void fetchUnits() {
        if (user == null || !user.hasUsernameAndPassword()) {
            return;
        }

        disposable.add(linkApi
                .fetchUnits()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(units -> {
                    // The whole list is stored first, then each unit is indexed in unitInfoMap and
                    // saved as a Device; a repeated fetch overwrites map entries with the same id.
                    preference.putUnits(units);

                    for (UnitInfo unit : units) {
                        unitInfoMap.put(String.valueOf(unit.getUnitId()), unit);
                        repository.save(Device.fromUnitInfo(unit));
                    }

                }, e -> {
                    view.showError(e);
                }));
    }

    /** Pushes every stored Bluetooth device to the page as it changes (prompting for upgrades). */
    public void monitorDevices() {
        // Realm emits a change set whenever the BLUETOOTH devices change; readChange converts it,
        // applyChangeSet updates the page and returns the devices, and each device then goes
        // through updateDevice. An error shows once and ends this subscription, since RxJava stops
        // a stream after onError.
        disposable.add(repository.where().equalTo("family", "BLUETOOTH").findAll()
                .asChangesetObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::readChange)
                .map(this::applyChangeSet)
                .flatMapIterable(ToList.INSTANCE)
                .subscribe(this::updateDevice, this::handleJsError));
    }

    /** Handles the page's window.android calls; a failing call is shown and the next one still runs. */
    public void monitorJavascriptInterface() {
        disposable.add(javascriptInterface.onNativeCall
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(call -> {
                    try {
                        handleJsCall(call);
                    } catch (Exception e) {
                        handleJsError(e);
                    }
                }, this::handleJsError));
    }

    public void monitorNetworkState() {
        // Each connectivity broadcast is handled on the main thread by handleNetworkState, which
        // rereads the current state instead of using the intent's contents.
        disposable.add(receiver.registerReceiver(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleNetworkState, this::handleJsError));
    }

    /** With true the device upgrades as soon as monitorDevices sees it online. */
    public void setAutoUpgrade(String deviceId, boolean autoUpgrade) {
        // Enabling goes through setAutoUpgradeTransaction, which repeats the lookup; disabling an
        // id not found in btDevices changes nothing.
        repository.executeTransaction(realm -> {
            Device device = btDevices.where().equalTo("id", deviceId).findFirst();
            if (autoUpgrade) {
                setAutoUpgradeTransaction(deviceId, realm);
            } else if (device != null) {
                device.setAutoUpgrade(false);
            }
        });
    }

    final ChangeSet readChange(CollectionChange change) throws Exception {
        // Delegates to the repository to turn a Realm CollectionChange into a ChangeSet of
        // devices.
        return repository.readChange(change);
    }

    final List applyChangeSet(ChangeSet<Device> changeSet) throws Exception {
        // Switches on the change kind's ordinal: 2 clears the view's history, 0 pushes every
        // device to the page, and any other kind only passes the set on.
        switch (changeSet.change.ordinal()) {
            case 2: {
                view.clearHistory();
                break;
            }

            case 0: {
                for (Device device : changeSet.set) {
                    String json = repository.toJson(device);
                    // Backbone's merge option updates an existing unit with the same id instead of
                    // adding a second one.
                    String js = String.format(
                            "Backbone.Radio.channel( 'defa' ).request( 'units' ).add( %s, { merge: true } );",
                            json
                    );

                    view.evaluateJavascript(js);
                }

                // Runs once after the loop, even when the set is empty, raising the page's
                // Bluetooth flag and sending it to the unit list.
                view.evaluateJavascript(
                        "defa.vars.user.transientHasBluetoothDevice = true;" +
                                "Backbone.Radio.channel( 'user' ).trigger( 'user:init' );" +
                                String.format(
                                        "Backbone.Radio.channel( 'nav' ).trigger( '%s' );",
                                        "unit:list"
                                )
                );

                break;
            }
        }

        // The set is returned for every change kind, so each device still reaches updateDevice.
        return changeSet.set;
    }

    final void updateDevice(Device bluetoothDevice) throws Exception {
        // Every change pushes the device's full JSON, so the page model mirrors Realm.
        String json = repository.toJson(bluetoothDevice);

        String js = String.format(
                "Backbone.Radio.channel( 'defa' ).request( 'units' ).add( %s, { merge: true } );",
                json
        );

        // While an upgrade runs, a change set would otherwise redraw the unit as normal, so it is
        // forced offline and its progress bar restored from upgradingDevices.
        if (upgradingDevices.containsKey(bluetoothDevice.getId())) {
            js += String.format(
                    "try { Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).set({ 'transientOffline' : %s }); } catch(e) {}",
                    escapeJsString(bluetoothDevice.getId()),
                    true
            );

            js += String.format(
                    "Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).snippet.updateState({ progress: %s });",
                    escapeJsString(bluetoothDevice.getId()),
                    upgradingDevices.get(bluetoothDevice.getId())
            );
        }
        {
            view.evaluateJavascript(js);
        }

        // Only an online device with an upgrade available is acted on: auto-upgrade starts at
        // once, with duplicates ignored by startFirmwareUpgrade, otherwise a warning shows on
        // first sight and then at most once per period longer than 24 hours.
        if (bluetoothDevice.isUpgradeAvailable() && !(bluetoothDevice.isOffline()))
        {
            if(bluetoothDevice.isAutoUpgrade())
            {
                startFirmwareUpgrade(bluetoothDevice.getId());
            }
            else if(bluetoothDevice.getTimeSinceLastAlert() == null)
            {
                // The timestamp is written before the warning, so later change sets within the
                // interval do not show it again.
                repository.executeTransaction(realm -> bluetoothDevice.setTimeSinceLastAlert(new Date()));

                view.showUpgradeWarning(
                        bluetoothDevice.getId(),
                        bluetoothDevice.getAlias(),
                        true
                );

            }
            else if(TimeUnit.MILLISECONDS.toHours(new Date().getTime() - bluetoothDevice.getTimeSinceLastAlert().getTime()) > 24)
            {
                repository.executeTransaction(realm -> bluetoothDevice.setTimeSinceLastAlert(new Date()));

                view.showUpgradeWarning(
                        bluetoothDevice.getId(),
                        bluetoothDevice.getAlias(),
                        true
                );
            }
        }
    }

    final void handleJsCall(JSCall jsCall) throws Exception {

        // Switches on the ordinal of the page's requested method; ordinals with no case here are
        // ignored.
        switch (jsCall.method.ordinal()) {
            case 0: { // CoreLink
                String serial = jsCall.body;

                // The body is first looked up as an id among the link devices; only when that
                // fails is it checked as a stored Bluetooth device or fetched as a link unit.
                Device bluetoothDevice = linkDevices.where().equalTo("id", serial).findFirst();

                if (bluetoothDevice != null) {
                    String unitId = bluetoothDevice.getId();

                    UnitInfo unit = unitInfoMap.get(unitId);
                    // Unknown unit: the full list is refreshed and this unit fetched directly,
                    // both requests running at the same time.
                    if (unit == null) {
                        fetchUnits();
                        fetchDevice(unitId);
                    }
                    else {
                        // A pending unit request causes an error report for this unit instead of a
                        // second selectDevice.
                        if (fetchingUnit) {
                            view.showError(new Throwable("3"), unitId);
                            break;
                        }

                        fetchingUnit = true;

                        disposable.add(linkApi
                                .selectDevice(unit)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(newUnit -> {
                                    preference.putCurrentUnit(newUnit);
                                    view.showLinkDevice(newUnit);
                                    fetchingUnit = false;
                                }, e -> {
                                    fetchingUnit = false;
                                    view.showError(e, unitId);
                                }));
                    }
                }
                else {
                    Device btDevice = repository.where().equalTo("id", serial).findFirst();

                    // A stored Bluetooth device opens only with apiVersion 14 or lower, after
                    // being saved as current_unit_id; a higher version shows the
                    // incompatible-firmware warning, and any other id is fetched as a link unit.
                    if (btDevice != null && btDevice.getFamily().equals("BLUETOOTH")) {
                        if (btDevice.getApiVersion() <= 14) {
                            preference.put("current_unit_id", btDevice.getId());
                            view.showBleDevice(btDevice.getId());
                        }
                        else {
                            view.showIncompatibleFirmwareWarning();
                        }
                    }
                    else {
                        fetchDevice(serial);
                    }
                }

                break;
            }

            case 1: { // login
                String body = jsCall.body;

                DEFAUser defaUser = DEFAUser.fromJson(body);
                // The username also serves as the email.
                defaUser.setEmail(defaUser.getUsername());

                // Authentication uses a User without roles; on success the stored user is rebuilt
                // with the roles from the response and saved, so the following fetchUnits passes
                // its guard.
                User authUser = new User(
                        defaUser.getUsername(),
                        defaUser.getPassword(),
                        true,
                        null,
                        true
                );

                disposable.add(linkApi.authenticate(authUser)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {

                            Bundle bundle = new Bundle();
                            bundle.putString("method", "WebViewPresenter");
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                            user = new User(
                                    defaUser.getUsername(),
                                    defaUser.getPassword(),
                                    true,
                                    response.roles,
                                    true
                            );

                            preference.putUser(user);

                            fetchUnits();
                        }, e -> {
                            Journal.log("WebViewPresenter: Got throwable in authenticate: "+e.getMessage());

                            // The wrong-credentials error, matched by its message against the
                            // string resource, is only logged; every other error is also shown.
                            if (!DEFALinkApplication.mContext.getString(R.string.wrong_username_or_password).equals(e.getMessage())) {
                                view.showError(e);
                            }
                        }));

                // Runs right after subscribing, without waiting for the native authentication to
                // finish.
                view.evaluateJavascript(String.format(
                        "Backbone.Radio.channel( 'user' ).request( 'model' ).authCall( %s );",
                        defaUser.toString()
                ));

                break;
            }

            case 3: { // BLE scanner without serial
                firebaseAnalytics.logEvent("show_ble_scanner", null);
                view.showBleScanner(null);
                break;
            }

            case 4: { // BLE scanner with serial
                Bundle bundle = new Bundle();
                bundle.putString("serial", jsCall.body);
                firebaseAnalytics.logEvent("show_ble_scanner", bundle);

                String serial = jsCall.body;

                // Matches on serialNumber rather than id; a known device opens under the same
                // apiVersion rule as the CoreLink call but does not update current_unit_id, and an
                // unknown serial opens the scanner with that serial.
                Device btDevice = repository.where().equalTo("serialNumber", serial).findFirst();

                if (btDevice != null) {
                    if (btDevice.getApiVersion() <= 14) {
                        view.showBleDevice(btDevice.getId());
                    }
                    else {
                        view.showIncompatibleFirmwareWarning();
                    }
                }
                else {
                    view.showBleScanner(serial);
                }

                break;
            }

            // Both ordinals 2 and 7 lead to the same logout.
            case 2:
            case 7: { // logout
                onLogout();
                break;
            }

            case 5: { // remove bluetooth device
                String unitId = jsCall.body;

                // Without a Bluetooth API nothing is removed and the page is left unchanged.
                if (bluetoothApi == null) {
                    break;
                }

                bluetoothApi.devicesController.remove(unitId);

                // Destroys the unit's page model and returns to the unit list in one script, then
                // clears the view's history.
                String evaluation = String.format(
                        "Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).destroy();",
                        escapeJsString(unitId)
                );

                evaluation += String.format(
                        "Backbone.Radio.channel( 'nav' ).trigger( '%s' );",
                        "unit:list"
                );

                view.evaluateJavascript(evaluation);
                view.clearHistory();

                break;
            }

            case 13: { // start firmware upgrade
                Bundle bundle = new Bundle();
                bundle.putString("serial", jsCall.body);
                firebaseAnalytics.logEvent("start_ble_upgrade", bundle);

                // startFirmwareUpgrade returns without effect when there is no Bluetooth API, the
                // id is not in btDevices, or an upgrade is already running.
                startFirmwareUpgrade(jsCall.body);
                break;
            }

            case 10: { // fetch units
                fetchUnits();
                break;
            }

            case 17: { // show terms
                firebaseAnalytics.logEvent("app_terms_view", null);
                view.showTerms();
                break;
            }
            case 15: // accept terms
            {
                firebaseAnalytics.logEvent("app_terms_accept", null);
                view.setTermsAccepted();
                break;
            }
            case 16: { // cancel terms
                firebaseAnalytics.logEvent("app_terms_cancel", null);
                view.goOutOfTermsView();
                break;
            }
            case 9: { // javascript loaded
                // The defa objects are created if missing, so the flags can be set on any page
                // state.
                StringBuilder js = new StringBuilder(
                        "var defa = defa || {}; defa.vars = defa.vars || {}; defa.vars.android = true; defa.vars.newNav = true;"
                );

                // The Bluetooth flag and unit entries are added only when at least one stored
                // Bluetooth device exists.
                if (btDevices.size() > 0) {
                    js.append("defa.vars.user.transientHasBluetoothDevice = true;");

                    for (Device device : btDevices) {
                        String json = repository.toJson(device);

                        js.append(String.format(
                                "Backbone.Radio.channel( 'defa' ).request( 'units' ).add( %s, { merge: true } );",
                                json
                        ));
                    }
                }

                // After user:init, listeners are bound so a change of transientUnits calls
                // window.android.refreshUnits and the terms event calls
                // window.android.showTermsView, both coming back through the native interface.
                js.append("Backbone.Radio.channel( 'user' ).trigger( 'user:init' );")
                .append("Backbone.Radio.channel( 'user' ).request( 'model' ).on( 'change:transientUnits', " +
                        "function() { window.android.refreshUnits() } );")
                .append("$( '[data-click=\"terms-and-conditions\"]' ).on('show:terms', function(){window.android.showTermsView(); });");

                view.evaluateJavascript(js.toString());

                break;
            }

            case 8: { // sync
                view.syncWebView();
                break;
            }

            case 12: { // build timestamp
                // Reads the page's data-buildt-at attribute; the result arrives as a JSON string
                // literal, so its quotes are removed before parsing.
                disposable.add(view.injectJavascript("$( 'body' ).attr( 'data-buildt-at' );")
                        .map(json -> json.replace("\"", "")) // the web view hands back a JSON string literal
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(buildt_at -> {
                            String lastBuildt = preference.getLastBuildTimestamp();

                            // With no stored value, the new timestamp is only saved.
                            if (lastBuildt != null) {
                                DateTimeFormatter PATTERN = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

                                DateTime dateTimeLastBuild = DateTime.parse(lastBuildt, PATTERN);
                                DateTime dateTimeNewBuild = DateTime.parse(buildt_at, PATTERN);

                                // Only calendar days are compared, so a newer build on the same
                                // day keeps the cache and a build on a later day clears it.
                                if (dateTimeNewBuild.toLocalDate().isAfter(dateTimeLastBuild.toLocalDate())) {
                                    view.clearCachedResources();
                                }
                            }

                            // A value that does not match the pattern throws in the parse above,
                            // which RxJava sends to the empty error handler, so it is never
                            // stored.
                            preference.putLastBuildTimestamp(buildt_at);
                        }, e -> { }));

                break;
            }
        }
    }

    final void handleJsError(Throwable error) throws Exception {
        // Every stream and native call error ends up in the view's generic error display.
        view.showError(error);
    }

    final void handleNetworkState(Intent intent) throws Exception {
        ConnectivityManager cm = (ConnectivityManager)systemUtils.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Connecting counts as connected; no active network counts as offline.
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        // Offline, refresh is disabled and logo clicks are suppressed; on reconnect the logo
        // handler is removed and the view refreshes at once.
        view.setRefreshEnabled(isConnected);

        String js = (isConnected ? "$( '.logo' ).off( 'click' );" : "$( '.logo' ).on( 'click', function() { event.preventDefault(); });");
        view.evaluateJavascript(js);
        if (isConnected) view.onRefresh();

        // The body's data-offline attribute and each unit's offline flag go out together in a
        // second script.
        js = (!isConnected ? "$( 'body' ).attr( 'data-offline', true );" : "$( 'body' ).removeAttr( 'data-offline' );");

        for (Device linkDevice : linkDevices) {
            // Bluetooth entries are skipped; the JavaScript try/catch ignores link units the page
            // does not hold.
            if (!linkDevice.getFamily().equals("BLUETOOTH")) {
                js += String.format(
                        "try { Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).set({ 'transientOffline' : %s }); } catch(e) {}",
                        escapeJsString(linkDevice.getId()),
                        !isConnected
                );
            }
        }

        view.evaluateJavascript(js);
    }

    /**
     * Must run inside a Realm transaction because it changes a managed object; the realm argument
     * is not used, and an unknown id is ignored.
     */
    final void setAutoUpgradeTransaction(String deviceId, Realm realm)
    {
        Device device = btDevices.where().equalTo("id", deviceId).findFirst();

        if (device == null) return;

        device.setAutoUpgrade(true);
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            // A null input gives null, which String.format prints as the text null.
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    //region Interface Methods
    @Override
    public void onLogout() {
        // Link devices are deleted in a Realm transaction before preferences, the unit map and the
        // user are cleared and the view is told.
        repository.executeTransaction(realm -> {
            linkDevices.deleteAllFromRealm();
        });

        preference.clear();
        unitInfoMap.clear();
        user = null;

        view.onLogout();
    }

    @Override
    public void startFirmwareUpgrade(String deviceId)
    {
        if (bluetoothApi == null)
        {
            return;
        }

        // An id not present in btDevices is ignored.
        final Device bluetoothDevice = btDevices.where().equalTo("id", deviceId).findFirst();

        if (bluetoothDevice == null)
        {
            return;
        }

        final String id = bluetoothDevice.getId();
        final String alias = bluetoothDevice.getAlias();

        if (upgradingDevices.containsKey(id))
        {
            return;
        }

        // Registered before any work, so a second call, for example from updateDevice on the next
        // change set, returns at the check above.
        upgradingDevices.put(id, 0);

        // Auto-upgrade is switched off and the retry count raised in one transaction; the count is
        // read after commit, so a first attempt from 0 passes 1 to the controller.
        repository.executeTransaction(realm -> {

            bluetoothDevice.setAutoUpgrade(false);
            bluetoothDevice.setRetryCount(bluetoothDevice.getRetryCount() + 1);
        });

        int retryCount = bluetoothDevice.getRetryCount();
        RxBluetoothDevice rxDevice = bluetoothApi.devicesController.getDevice(deviceId);

        Observable<DfuData> upgrade;

        // A device unknown to the controller becomes an error stream, so it goes through the same
        // error handling as a failed upgrade.
        if (rxDevice == null) {
            upgrade = Observable.error(new BluetoothException(BluetoothException.Error.NOT_FOUND));
        }
        else {
            // Alarms are blocked on the device before the upgrade starts, and the upgrade runs on
            // the single scheduler with results delivered on the main thread.
            rxDevice.setBlockAlarms(true);
            upgrade = bluetoothApi.dfuController
                    .startUpgrade(rxDevice, retryCount, bluetoothApi.devicesController.notificationAttributes)
                    .subscribeOn(Schedulers.single());
        }

        disposable.add(upgrade
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Only event ordinals 0 and 2 update the page; other events are ignored.
                    switch (data.command.ordinal()) {
                        case 0: // started: the page leaves the busy state and shows progress 0
                            view.evaluateJavascript(
                                    String.format(
                                            "Backbone.Radio.channel( 'layout' ).trigger( 'idle' );" +
                                                    "try { Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).set({ 'transientOffline' : %s }); } catch(e) {}" +
                                                    "Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).snippet.updateState({ progress: %s });",
                                            escapeJsString(data.macAddress),
                                            true,
                                            escapeJsString(data.macAddress),
                                            0
                                    ) +
                                            String.format(
                                                    "Backbone.Radio.channel( 'nav' ).trigger( '%s' );",
                                                    "unit:list"
                                            )
                            );
                            break;

                        case 2: // progress
                            // Progress is stored under the event's macAddress, whereas
                            // updateDevice and the checks here use the device id.
                            upgradingDevices.put(data.macAddress, data.progress);

                            view.evaluateJavascript(
                                    String.format(
                                            "try { Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).set({ 'transientOffline' : %s }); } catch(e) {}",
                                            escapeJsString(data.macAddress),
                                            true
                                    ) +
                                            String.format(
                                                    "Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).snippet.updateState({ progress: %s });",
                                                    escapeJsString(data.macAddress),
                                                    data.progress
                                            )
                            );
                            break;
                    }
                }, e -> {
                    Journal.log("Firmware upgrade failed");

                    // Removed first, so a new upgrade can start after any failure.
                    upgradingDevices.remove(id);

                    // Errors that are not BluetoothException count as the generic DFU failure.
                    BluetoothException.Error error = BluetoothException.Error.DFU_FAILED;

                    if (e instanceof BluetoothException) {
                        BluetoothException btError = (BluetoothException)e;

                        error = btError.getError();
                    }

                    // Ordinals 5 and 6 show the lost-connection message, ordinal 7 returns before
                    // the progress reset below, and any other error marks the device online and
                    // counts the failure.
                    switch (error.ordinal()) {
                        case 5: { // bluetooth turned off
                            Journal.log("Firmware Upgrade Failed because bluetooth was turned off");
                            view.showFirmwareUpgradeFailedLostConnection(deviceId, bluetoothDevice.getAlias());
                            break;
                        }

                        case 6: { // connection lost
                            Journal.log("Firmware Upgrade Failed because contact to device was lost");
                            view.showFirmwareUpgradeFailedLostConnection(deviceId, bluetoothDevice.getAlias());
                            break;
                        }

                        case 7: { // device removed
                            Journal.log("Firmware Upgrade Failed becaused device was removed");
                            return;
                        }

                        default: {
                            repository.executeTransaction(realm -> {
                                Device device = repository.where().equalTo("id", deviceId).findFirst();

                                if (device == null) {
                                    return;
                                }

                                device.setOffline(false);
                            });

                            if (firmwareUpgradeFailedCounterList.containsKey(id))
                            {
                                int counter = firmwareUpgradeFailedCounterList.get(id);

                                firmwareUpgradeFailedCounterList.put(id, counter + 1);
                            }
                            else
                            {
                                firmwareUpgradeFailedCounterList.put(id, 1);
                            }

                            // Counts rise across failures: the first and second show the plain
                            // failure, the third and later the restart warning.
                            if(firmwareUpgradeFailedCounterList.get(id) >= 3)
                            {
                                view.showFirmwareUpgradeFailedWithRestartWarning(deviceId, alias);
                            }
                            else
                            {
                                view.showFirmwareUpgradeFailed(deviceId, alias);
                            }

                        }
                    }

                    // Sends progress false to the page for every error path except the early
                    // return above.
                    Boolean lastUpgradeState = false;
                    view.evaluateJavascript(
                            String.format(
                                    "Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).snippet.updateState({ progress: %s });",
                                    escapeJsString(deviceId),
                                    lastUpgradeState
                            )
                    );
                }, () -> {
                    // Success clears both the failure count and the running entry before anything
                    // else, so a later upgrade starts fresh.
                    firmwareUpgradeFailedCounterList.remove(id);
                    upgradingDevices.remove(id);

                    // Looked up again because the device may have been deleted while the upgrade
                    // ran.
                    Device device = btDevices.where().equalTo("id", deviceId).findFirst();

                    if (device == null) {
                        Journal.log("Firmware upgrade failed, device has been removed.");
                        return;
                    }

                    Journal.log("Did finish firmware upgrade");

                    view.evaluateJavascript(
                            String.format(
                                    "Backbone.Radio.channel( 'defa' ).request( 'units' ).get( '%s' ).snippet.updateState({ progress: %s });",
                                    escapeJsString(deviceId),
                                    false
                            )
                    );

                    // Resets retries, auto-upgrade and alert time, and marks the device offline
                    // with no upgrade available, so updateDevice does not prompt again for it.
                    repository.executeTransaction(realm -> {
                        device.setRetryCount(0);
                        device.setAutoUpgrade(false);
                        device.setTimeSinceLastAlert(null);
                        device.setOffline(true);
                        device.setUpgradeAvailable(false);
                    });
                }));
    }
    //endregion
}
