/*
 * Process-wide Application that does all startup work once in onCreate and keeps shared state for
 * the rest of the app. onCreate configures Realm, builds and injects the dependency component,
 * derives the client version, loads the session, enables cookies, rebuilds an API client from
 * stored credentials, requests an FCM token, sets analytics properties, registers for activity
 * lifecycle events and starts the Bluetooth service when Bluetooth devices are stored. Counts of
 * started and created activities drive the background, foreground and destroy events sent to
 * registered ApplicationLifeCycleCallback listeners.
 */
package com.tellaza.defa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.zalsavo.link.client.AutomaticReauthenticationClient;
import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.services.IUserService;
import com.zalsavo.link.services.UserService;
import com.zalsavo.link.unit.Unit;
import com.zalsavo.link.unit.UnitFactory;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.client.NetworkModule;
import com.tellaza.defa.bugshaker.Bugshaker;
import com.tellaza.defa.fcm.FcmManager;
import com.tellaza.defa.model.User;
import com.tellaza.defa.storage.DeviceSummaryDBHelper;
import com.tellaza.defa.storage.RemoteConfigUpdater;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.Migration;
import com.tellaza.defa.storage.repository.RepositoryModule;
import com.tellaza.defa.utility.Logging;
import com.tellaza.defa.utility.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DEFALinkApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = DEFALinkApplication.class.getSimpleName();

    public static Context mContext;

    /**
     * Loaded by setupSession; null until then, and checkClient, logout and setupFirebaseAnalytics
     * all dereference it.
     */
    public Session session;

    /**
     * Null when nobody is logged in; change it through setClient so the cached userService is
     * dropped with it.
     */
    public BasicClient client;

    public DeviceRepository repository;

    public String clientVersion;

    /**
     * Built lazily by getUserService around the current client and cleared whenever setClient
     * runs.
     */
    public IUserService userService;

    public UnitFactory unitFactory;

    public Unit unit;
    /**
     * Only consulted by isUnitOnline when the unit type is DEFA_PB1; other units report their own
     * online state.
     */
    public boolean unitOnline;

    /**
     * Lowest firmware isFirmwareSupported accepts for each of the three unit types it checks; any
     * other type passes regardless of version.
     */
    public final Version PB1_MINIMUM_FIRMWARE_VERSION = new Version("2.0");
    public final Version SWITCHY_MINIMUM_FIRMWARE_VERSION = new Version("3.0");
    public final Version SMARTBASE_MINIMUM_FIRMWARE_VERSION = new Version("6.0");

    /**
     * Held weakly so it does not keep a finished activity in memory; null before the first resume,
     * and get() may return null later.
     */
    public WeakReference<Activity> currentActivity;
    /**
     * Activities started but not yet stopped; moving to or from zero marks entering background or
     * foreground.
     */
    public int activitiesStarted = 0;
    /**
     * Activities created but not yet destroyed; reaching zero triggers onDestroy on every
     * listener.
     */
    public int activitiesCreated = 0;
    /**
     * Listeners are called in the order added, on the main thread where lifecycle callbacks
     * arrive.
     */
    public final List<ApplicationLifeCycleCallback> lifeCycleCallbacks = new ArrayList<>();

    public boolean inBackground;

    public AppComponent appComponent;

    /**
     * addRemoteConfigRecipient forwards to this, so it must be set before any recipient is added.
     */
    public RemoteConfigUpdater remoteConfigUpdater;

    public Bugshaker bugshaker;

    public FirebaseAnalytics firebaseAnalytics;

    public void addLifeCycleCallback(ApplicationLifeCycleCallback listener) {
        lifeCycleCallbacks.add(listener);
    }

    public void addRemoteConfigRecipient(RemoteConfigUpdater.RemoteConfigRecipient recipient) {
        remoteConfigUpdater.addRemoteConfigRecipient(recipient);
    }

    /**
     * Builds a client only when the stored user has a username and password and no client exists
     * yet, then saves the session. A ClientException is logged and leaves client null, so a later
     * call can try again. The base URL and version come from the session and clientVersion, so
     * setupSession and setupEnvironmentVariables must run first.
     */
    public final void checkClient() {
        User user = getSession().getUser();
        if (user != null && user.hasUsernameAndPassword() && getClient() == null) {
            try {
                setClient(new AutomaticReauthenticationClient(getSession().getEnvironment().getApiBaseUrl(), getClientVersion(), user.getUsername(), user.getPassword()));
                getSession().saveToStorage(this);
            } catch (ClientException e) {
                Logging.logException(e);
            }
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public BasicClient getClient() {
        return client;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public WeakReference<Activity> getCurrentActivity() {
        return currentActivity;
    }

    public Session getSession() {
        return session;
    }

    public Unit getUnit() {
        return unit;
    }

    public UnitFactory getUnitFactory() {
        if (unitFactory == null) {
            unitFactory = new UnitFactory();
        }
        return unitFactory;
    }

    /**
     * Every exception is caught, so a missing unit or any failing call in the chain yields null
     * rather than throwing; with unit == null the NullPointerException ends here.
     */
    public ApplicationType getUnitType() {
        try {
            return unit.getUnitService().getUnitInfo().getApplicationType();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Cached until setClient clears it, and built around whatever client is set at that time,
     * including null.
     */
    public IUserService getUserService() {
        if (userService == null) {
            userService = new UserService(client);
        }
        return userService;
    }

    /**
     * All three modules must be set before build; the built component then injects this object
     * before the rest of onCreate's setup runs.
     */
    public final void initAppComponent() {
        DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
        builder.appModule(new AppModule(this));
        builder.repositoryModule(new RepositoryModule());
        builder.networkModule(new NetworkModule(this));

        appComponent = builder.build();
        ((DaggerAppComponent) appComponent).inject(this);
    }

    /**
     * Realm.init has to precede building the configuration. Schema version and Migration go
     * together: changing the stored model means raising 9 and adding a matching migration step, or
     * Realm refuses to open an older file.
     */
    public final void initRealm() {
        Realm.init(this);

        long schemaVersion = 9;
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(schemaVersion)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    /**
     * Compares against the minimum for the given type; e.g. a DefaLinkSwitchy at 2.5 gives
     * compareTo(3.0) below zero, so false, while 3.0 or later gives true. For the three listed
     * types firmwareVersion is dereferenced and must be non-null; any other type, including null,
     * returns true.
     */
    public boolean isFirmwareSupported(Version firmwareVersion, ApplicationType applicationType) {
        if (applicationType == ApplicationType.DEFA_PB1) {
            String message = "Comparing current version: " + firmwareVersion.toString() + " with min version " + PB1_MINIMUM_FIRMWARE_VERSION.toString() + ", getting: " + firmwareVersion.compareTo(PB1_MINIMUM_FIRMWARE_VERSION);
            return firmwareVersion.compareTo(PB1_MINIMUM_FIRMWARE_VERSION) >= 0;
        } else if (applicationType == ApplicationType.DefaLinkSwitchy) {
            String message = "Comparing current version: " + firmwareVersion.toString() + " with min version " + SWITCHY_MINIMUM_FIRMWARE_VERSION.toString() + ", getting: " + firmwareVersion.compareTo(SWITCHY_MINIMUM_FIRMWARE_VERSION);
            return firmwareVersion.compareTo(SWITCHY_MINIMUM_FIRMWARE_VERSION) >= 0;
        } else if (applicationType == ApplicationType.DefaLinkSmartBase) {
            String message = "Comparing current version: " + firmwareVersion.toString() + " with min version " + SMARTBASE_MINIMUM_FIRMWARE_VERSION.toString() + ", getting: " + firmwareVersion.compareTo(SMARTBASE_MINIMUM_FIRMWARE_VERSION);
            return firmwareVersion.compareTo(SMARTBASE_MINIMUM_FIRMWARE_VERSION) >= 0;
        }

        return true;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * For DEFA_PB1 the deprecated unitOnline flag decides; otherwise the unit's own isOnline
     * answers. With no unit getUnitType returns null, so the first branch is skipped and false is
     * returned.
     */
    public boolean isUnitOnline() {
        if (getUnitType() == ApplicationType.DEFA_PB1) {
            return unitOnline;
        } else if (getUnit() == null) {
            return false;
        }
        return getUnit().isOnline();
    }

    /**
     * setClient(null) also drops the cached userService. With a stored user, autologin is turned
     * off, the user is cleared and stored devices of type 2 are deleted; the session is saved in
     * every case so the logged-out state persists.
     */
    public void logout() {
        setClient(null);

        User user = session.getUser();
        if (user != null) {
            user.setAutologin(false);

            session.setUser(null);

            DeviceSummaryDBHelper helper = new DeviceSummaryDBHelper(this);
            helper.deleteDevicesWithType(2);
        }
        session.saveToStorage(this);
    }

    // ============================================= //
    // =========== ActivityLifeCycle Callbacks ===========
    // ============================================= //

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activitiesCreated++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Counts down against onActivityCreated; only the 1 to 0 step sends onDestroy to the
        // listeners.
        activitiesCreated--;
        if(activitiesCreated == 0) {
            Log.d(TAG, "Application is destroyd");
            for(ApplicationLifeCycleCallback callback : lifeCycleCallbacks) {
                callback.onDestroy();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, so it tracks the most recently resumed activity;
        // pausing does not clear it.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before incrementing, so only the 0 to 1 step notifies; when switching activities
        // the next one starts before the previous stops, keeping the count above zero.
        if(activitiesStarted == 0) {
            inBackground = false;
            for(ApplicationLifeCycleCallback callback : lifeCycleCallbacks) {
                callback.didEnterForeground();
            }
        }
        activitiesStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented first, so the notification fires on the 1 to 0 step, when no activity
        // remains started.
        activitiesStarted--;
        if(activitiesStarted == 0) {
            inBackground = true;
            for(ApplicationLifeCycleCallback callback : lifeCycleCallbacks) {
                callback.didEnterBackground();
            }
        }
    }

    // ============================================= //
    // =========== END OF ActivityLifeCycle Callbacks ===========
    // ============================================= //

    @Override
    public void onCreate() {
        // Order matters: setupEnvironmentVariables fills clientVersion and setupSession loads
        // session before checkClient and setupFirebaseAnalytics read them, and initAppComponent
        // runs before the setup that follows.
        super.onCreate();

        initRealm();
        initAppComponent();
        setupEnvironmentVariables();
        setupSession();

        // Before API 21 a CookieSyncManager has to be created before cookies are synced; from API
        // 21 CookieManager syncs on its own and only needs cookies enabled.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        checkClient();

        setupFcm();
        setupFirebaseAnalytics();

        // ActivityLifeCycle callbacks
        registerActivityLifecycleCallbacks(this);

        startForeground();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Dropping userService makes the next getUserService build one around the new client rather
     * than a replaced or cleared one.
     */
    public void setClient(BasicClient client) {
        this.client = client;
        userService = null;
    }

    public void setUnit(Unit unit) {
        String message = "Setting unit: " + unit;
        this.unit = unit;
    }

    /**
     * @deprecated use Unit online property instead
     * @param unitOnline determine if unit is online or offline
     */
    @Deprecated
    public void setUnitOnline(boolean unitOnline) {
        this.unitOnline = unitOnline;
    }

    /**
     * Keeps only the leading three numeric parts of the version name, e.g. "2.3.14-beta" becomes
     * "2.3.14", and with version_includes_revision set to true and version code 57 the result is
     * "2.3.14r57". A name without three dot-separated numbers at its start throws
     * RuntimeException, which stops onCreate.
     */
    public final void setupEnvironmentVariables() {
        String enableTestFeatureString = getString(R.string.enable_test_features);
        enableTestFeatureString.equalsIgnoreCase("true");

        String versionName = com.tellaza.defa.utility.Version.getVersionName(getApplicationContext());

        Pattern pat = Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+).*");
        Matcher matcher = pat.matcher(versionName);
        if (!matcher.matches()) {
            throw new RuntimeException("Not possible to find version name! Check AndroidManifest.xml");
        }
        String version = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3);

        String versionIncludesRevString = getString(R.string.version_includes_revision);
        boolean versionIncludesRevision = versionIncludesRevString.equalsIgnoreCase("true");
        if (versionIncludesRevision) {
            version = version + "r" + com.tellaza.defa.utility.Version.getVersionCode(getApplicationContext());
        }

        clientVersion = version;
    }

    /**
     * Requests the FCM token only when Google Play services reports SUCCESS. The listener runs
     * after onCreate returns and, on success, stores the token through FcmManager; failures go to
     * the log and Crashlytics. An IllegalStateException while starting the request is logged so
     * startup continues.
     */
    public final void setupFcm() {
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            final int connectionStatusCode = api.isGooglePlayServicesAvailable(this);
            if (connectionStatusCode != ConnectionResult.SUCCESS) {
                api.isUserResolvableError(connectionStatusCode);
            } else {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    Crashlytics.logException(task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                String deviceToken = task.getResult().getToken();

                                FcmManager.saveRegistrationIdToPreferences(DEFALinkApplication.this.getApplicationContext(), deviceToken);
                            }
                        });
            }
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            Logging.logException(e);
        }
    }

    /**
     * Needs firebaseAnalytics set and the session loaded, since both are dereferenced; the
     * environment name is lower-cased before being sent.
     */
    public final void setupFirebaseAnalytics() {
        firebaseAnalytics.setUserProperty("whitelabel", "production");
        firebaseAnalytics.setUserProperty("debug_build", String.valueOf(false));
        firebaseAnalytics.setUserProperty("environment", session.getEnvironment().getName().toLowerCase());
    }

    public final void setupSession() {
        unitFactory = new UnitFactory();

        session = Session.getInstanceFromStorage(this);
    }

    /**
     * Starts BluetoothService only when the repository holds at least one record with family
     * BLUETOOTH. From Android O startForegroundService is used, and the service must then call
     * startForeground promptly or the system stops it.
     */
    public final void startForeground() {
        List<?> bleDevices = repository.fetchAll("family", "BLUETOOTH");

        boolean shouldStartService = bleDevices.size() > 0;

        if(shouldStartService) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, BluetoothService.class));
            } else {
                startService(new Intent(this, BluetoothService.class));
            }
        }
    }

}
