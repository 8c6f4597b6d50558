/*
 * Builds the Bluetooth object graph from a module that holds the service and from the
 * application's component. The constructor creates one provider per dependency, each only after
 * the providers it is given. Every module-backed provider is wrapped in DoubleCheck, so each
 * object is created once per component. The device repository and system utilities, by contrast,
 * are fetched from the application component on every call. The interface methods and injection
 * read from these providers, while the preference repository and the presenter's other inputs come
 * straight from the application component.
 */
package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.tellaza.defa.AppComponent;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothScanner;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.activity.webview.WebViewPresenter;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.utility.HardwareUtils;
import com.tellaza.defa.utility.SystemUtils;
import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Builds and links all the dependencies for the Bluetooth service.
 */

public final class DaggerBluetoothComponent implements BluetoothComponent {

    /**
     * Not cached here; each get delegates to the application component.
     */
    public com_tellaza_defa_AppComponent_provideDeviceRepository provideDeviceRepositoryProvider;
    public Provider<BluetoothManager> provideBluetoothManagerProvider;
    public Provider<BluetoothAdapter> provideBluetoothAdapterProvider;
    public Provider<RxBluetoothReceiver> provideRxBluetoothReceiverProvider;
    public Provider<RxBluetoothScanner> provideRxBluetoothScannerProvider;
    public com_tellaza_defa_AppComponent_provideSystemUtils provideSystemUtilsProvider;
    public Provider<BluetoothApi> provideBluetoothApiProvider;
    public AppComponent appComponent;
    public Provider<HardwareUtils> provideHardwareUtilsProvider;

    /**
     * Nothing is built yet: objects are created on the first get, so constructing the component
     * registers no lifecycle callbacks.
     */
    public DaggerBluetoothComponent(DaggerBluetoothComponent.Builder builder) {
        this.provideDeviceRepositoryProvider = new com_tellaza_defa_AppComponent_provideDeviceRepository(builder.appComponent);
        this.provideBluetoothManagerProvider = DoubleCheck.provider(new BluetoothModule_ProvideBluetoothManagerFactory(builder.bluetoothModule));
        this.provideBluetoothAdapterProvider = DoubleCheck.provider(new BluetoothModule_ProvideBluetoothAdapterFactory(builder.bluetoothModule,
                this.provideBluetoothManagerProvider));
        this.provideRxBluetoothReceiverProvider = DoubleCheck.provider(new BluetoothModule_ProvideRxBluetoothReceiverFactory(builder.bluetoothModule));
        this.provideRxBluetoothScannerProvider = DoubleCheck.provider(new BluetoothModule_ProvideRxBluetoothScannerFactory(builder.bluetoothModule,
                this.provideBluetoothAdapterProvider, this.provideRxBluetoothReceiverProvider));
        this.provideSystemUtilsProvider = new com_tellaza_defa_AppComponent_provideSystemUtils(builder.appComponent);
        this.provideBluetoothApiProvider = DoubleCheck.provider(new BluetoothModule_ProvideBluetoothApiFactory(builder.bluetoothModule,
                this.provideDeviceRepositoryProvider, this.provideBluetoothAdapterProvider, this.provideRxBluetoothReceiverProvider,
                this.provideRxBluetoothScannerProvider, this.provideSystemUtilsProvider));
        // Kept for methods that need application-level objects. It must be a DaggerAppComponent,
        // since those methods cast it.
        this.appComponent = builder.appComponent;
        this.provideHardwareUtilsProvider = DoubleCheck.provider(new BluetoothModule_ProvideHardwareUtilsFactory(builder.bluetoothModule,
                this.provideBluetoothAdapterProvider));
    }

    @Override public BluetoothApi provideBluetoothApi() { return provideBluetoothApiProvider.get(); }
    @Override public DeviceRepository provideDeviceRepository() { return provideDeviceRepositoryProvider.get(); }
    @Override public PreferenceRepository providePreferenceRepository() { return ((DaggerAppComponent) appComponent).providePreferenceRepository(); }

    /**
     * Each injection builds a new presenter but reuses the single cached BluetoothApi. That API,
     * and the registration of its controllers, is created on first use.
     */
    @Override public void inject(WebViewActivity activity) {
        activity.presenter = newWebViewPresenter((DaggerAppComponent) appComponent, provideBluetoothApiProvider.get());
    }

    /** The WebViewActivity presenter from the app graph; the Bluetooth API is null without BLE. */
    static WebViewPresenter newWebViewPresenter(DaggerAppComponent app, BluetoothApi api) {
        // Every presenter dependency except the API comes from the application component.
        return new WebViewPresenter(api, app.provideCoreLinkApi(), app.provideDeviceRepository(), app.providePreferenceRepository(),
                app.provideSystemUtils(), app.provideRxBroadcastReceiver(), app.provideRxJavascriptInterface(), app.provideFirebaseAnalytics());
    }

    /**
     * Adapts the application component's device repository to a Provider, casting the component to
     * DaggerAppComponent on each get.
     */
    public static class com_tellaza_defa_AppComponent_provideDeviceRepository implements Provider<DeviceRepository> {

        public final AppComponent appComponent;

        public com_tellaza_defa_AppComponent_provideDeviceRepository(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        /**
         * A null repository throws NullPointerException here instead of reaching the controllers.
         */
        public DeviceRepository get() {
            DeviceRepository repository = ((DaggerAppComponent) appComponent).provideDeviceRepository();
            Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
            return repository;
        }
    }

    /**
     * Adapts the application component's system utilities the same way, with the same null check.
     */
    public static class com_tellaza_defa_AppComponent_provideSystemUtils implements Provider<SystemUtils> {

        public final AppComponent appComponent;

        public com_tellaza_defa_AppComponent_provideSystemUtils(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public SystemUtils get() {
            SystemUtils systemUtils = ((DaggerAppComponent)this.appComponent).provideSystemUtils();
            Preconditions.checkNotNull(systemUtils, "Cannot return null from a non-@Nullable component method");
            return systemUtils;
        }
    }

    /**
     * Plain holder for the two inputs; the service checks that both are set before passing the
     * builder to the constructor.
     */
    public static final class Builder {

        public BluetoothModule bluetoothModule;
        public AppComponent appComponent;

        public Builder() {
        }
    }
}
