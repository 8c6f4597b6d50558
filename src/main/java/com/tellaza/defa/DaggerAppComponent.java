/*
 * Builds and holds the application's dependency graph. A Builder collects the three modules,
 * build() checks them and passes itself to the private constructor, and initialize() wraps each
 * module factory in a DoubleCheck provider. DoubleCheck creates an object on its first get() and
 * returns that same object afterward. The accessor methods and inject() read from these memoized
 * providers. The device repository is the exception: it is requested from the module again on
 * every call, using a Realm from the factory proxy and the shared Realm Gson.
 */
package com.tellaza.defa;

import android.content.SharedPreferences;

import com.tellaza.defa.api.bluetooth.gatt.RxBroadcastReceiver;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.api.client.GitlabApi;
import com.tellaza.defa.api.client.NetworkModule;
import com.tellaza.defa.api.client.NetworkModule_ProvideCoreLinkApiFactory;
import com.tellaza.defa.api.client.NetworkModule_ProvideGitlabApiFactory;
import com.tellaza.defa.bugshaker.Bugshaker;
import com.tellaza.defa.storage.AlertsDBHelper;
import com.tellaza.defa.storage.RemoteConfigUpdater;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.storage.repository.RepositoryModule;
import com.tellaza.defa.storage.repository.RepositoryModule_ProvideRealmFactory;
import com.tellaza.defa.storage.repository.RepositoryModule_ProvideRealmGsonFactory;
import com.tellaza.defa.utility.SystemUtils;
import com.tellaza.defa.webview.javascript.RxJavascriptInterface;
import dagger.internal.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {

    public Provider<CoreLinkApi> provideCoreLinkApiProvider;

    public Provider<SystemUtils> provideSystemUtilsProvider;

    public Provider<SharedPreferences> provideSharedPreferencesProvider;

    public Provider<Gson> providesGsonProvider;

    public Provider<PreferenceRepository> providePreferenceRepositoryProvider;

    /**
     * A second Gson, separate from providesGsonProvider; both fields have the same type, so the
     * field chosen decides which Gson instance is used.
     */
    public Provider<Gson> provideRealmGsonProvider;

    public Provider<AlertsDBHelper> provideAlertDBHelperProvider;

    public Provider<RxBroadcastReceiver> provideRxBroadcastReceiverProvider;

    public Provider<RxJavascriptInterface> provideRxJavascriptInterfaceProvider;

    public Provider<FirebaseAnalytics> provideFirebaseAnalyticsProvider;

    public Provider<RemoteConfigUpdater> provideRemoteConfigUpdaterProvider;

    /**
     * Kept as the module itself rather than a provider because provideDeviceRepository() calls it
     * directly on every request.
     */
    public RepositoryModule repositoryModule;

    public Provider<Bugshaker> provideShakeDetectorProvider;

    public Provider<GitlabApi> provideGitlabApiProvider;

    /**
     * Private so that instances come only from Builder.build(), which has already supplied or
     * checked every module that initialize() reads.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Most fields are assigned in any order, because each DoubleCheck wrapper only stores its
     * factory and defers creation to the first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.repositoryModule = builder.repositoryModule;
        // Uses builder.repositoryModule, which build() has replaced with a default
        // RepositoryModule if none was set, so the factory never receives null here.
        this.provideRealmGsonProvider =
                DoubleCheck.provider(
                        new RepositoryModule_ProvideRealmGsonFactory(builder.repositoryModule));
        this.provideCoreLinkApiProvider =
                DoubleCheck.provider(new NetworkModule_ProvideCoreLinkApiFactory(builder.networkModule));
        this.provideSystemUtilsProvider =
                DoubleCheck.provider(new AppModule_ProvideSystemUtilsFactory(builder.appModule));
        this.provideSharedPreferencesProvider =
                DoubleCheck.provider(new AppModule_ProvideSharedPreferencesFactory(builder.appModule));
        this.providesGsonProvider =
                DoubleCheck.provider(new AppModule_ProvidesGsonFactory(builder.appModule));
        // The factory receives the SharedPreferences and Gson provider objects, not their values,
        // so both fields must be assigned above this statement. Moving this block earlier would
        // hand it null providers.
        this.providePreferenceRepositoryProvider =
                DoubleCheck.provider(
                        new AppModule_ProvidePreferenceRepositoryFactory(
                                builder.appModule, provideSharedPreferencesProvider, providesGsonProvider));

        this.provideAlertDBHelperProvider =
                DoubleCheck.provider(new AppModule_ProvideAlertDBHelperFactory(builder.appModule));
        this.provideRxBroadcastReceiverProvider =
                DoubleCheck.provider(new AppModule_ProvideRxBroadcastReceiverFactory(builder.appModule));
        this.provideRxJavascriptInterfaceProvider =
                DoubleCheck.provider(new AppModule_ProvideRxJavascriptInterfaceFactory(builder.appModule));
        this.provideFirebaseAnalyticsProvider =
                DoubleCheck.provider(new AppModule_ProvideFirebaseAnalyticsFactory(builder.appModule));
        this.provideRemoteConfigUpdaterProvider =
                DoubleCheck.provider(new AppModule_ProvideRemoteConfigUpdaterFactory(builder.appModule));
        this.provideShakeDetectorProvider =
                DoubleCheck.provider(new AppModule_ProvideShakeDetectorFactory(builder.appModule));
        this.provideGitlabApiProvider =
                DoubleCheck.provider(new NetworkModule_ProvideGitlabApiFactory(builder.networkModule));
    }

    @Override
    public CoreLinkApi provideCoreLinkApi() {
        return provideCoreLinkApiProvider.get();
    }

    /**
     * Not memoized: nothing in this class caches the result, so each call reaches the module's
     * provideDeviceRepository again. Only the Realm Gson passed in is shared across calls.
     */
    @Override
    public DeviceRepository provideDeviceRepository() {
        DeviceRepository repository =
                repositoryModule.provideDeviceRepository(
                        RepositoryModule_ProvideRealmFactory.proxyProvideRealm(),
                        provideRealmGsonProvider.get());
        // Throws a NullPointerException with this message if the module returns null, so callers
        // never see a null repository.
        Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        return repository;
    }

    @Override
    public SystemUtils provideSystemUtils() {
        return provideSystemUtilsProvider.get();
    }

    @Override
    public PreferenceRepository providePreferenceRepository() {
        return providePreferenceRepositoryProvider.get();
    }

    @Override
    public RxBroadcastReceiver provideRxBroadcastReceiver() {
        return provideRxBroadcastReceiverProvider.get();
    }

    @Override
    public RxJavascriptInterface provideRxJavascriptInterface() {
        return provideRxJavascriptInterfaceProvider.get();
    }

    @Override
    public FirebaseAnalytics provideFirebaseAnalytics() {
        return provideFirebaseAnalyticsProvider.get();
    }

    @Override
    public void inject(DEFALinkApplication defaLinkApplication) {
        injectDEFALinkApplication(defaLinkApplication);
    }

    /**
     * Fills the application's four fields. Three of them come from memoized providers, so every
     * injection gets the same instances. The repository goes through provideDeviceRepository(), so
     * each injection asks the module again. The returned instance is ignored by inject().
     */
    private DEFALinkApplication injectDEFALinkApplication(DEFALinkApplication instance) {
        instance.firebaseAnalytics = provideFirebaseAnalyticsProvider.get();
        instance.remoteConfigUpdater = provideRemoteConfigUpdaterProvider.get();
        instance.repository = provideDeviceRepository();
        instance.bugshaker = provideShakeDetectorProvider.get();
        return instance;
    }

    /**
     * Setters reject null at once with NullPointerException. build() gives repositoryModule a
     * default, but it has no default for the network or app module. For example,
     * builder().appModule(a).build() throws IllegalStateException naming NetworkModule.
     */
    public static final class Builder {
        public AppModule appModule;

        public NetworkModule networkModule;

        public RepositoryModule repositoryModule;

        private Builder() {
        }

        public Builder repositoryModule(RepositoryModule repositoryModule) {
            if (repositoryModule == null) {
                throw new NullPointerException();
            }
            this.repositoryModule = repositoryModule;
            return this;
        }

        public Builder appModule(AppModule appModule) {
            if (appModule == null) {
                throw new NullPointerException();
            }
            this.appModule = appModule;
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {
            if (networkModule == null) {
                throw new NullPointerException();
            }
            this.networkModule = networkModule;
            return this;
        }

        public AppComponent build() {
            if (repositoryModule == null) {
                this.repositoryModule = new RepositoryModule();
            }
            // networkModule is checked before appModule, so when both are missing the message
            // names NetworkModule.
            if (networkModule == null) {
                throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
            }
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }
    }

}
