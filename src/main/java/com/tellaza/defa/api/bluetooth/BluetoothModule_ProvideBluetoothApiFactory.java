/*
 * Assembles the BluetoothApi. It pulls the repository, adapter, receiver, scanner and system
 * utilities from their providers, and builds the devices, scanner and firmware-upgrade controllers
 * around them. It then registers all three controllers with the service so they get its create and
 * destroy calls. The module must already hold the service, because both the controllers and their
 * registration are tied to it.
 */
package com.tellaza.defa.api.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.tellaza.defa.api.bluetooth.controller.DeviceFirmwareUpgradeController;
import com.tellaza.defa.api.bluetooth.controller.DevicesController;
import com.tellaza.defa.api.bluetooth.controller.ScannerController;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothScanner;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.utility.SystemUtils;
import dagger.internal.Preconditions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothModule_ProvideBluetoothApiFactory implements Factory<BluetoothApi> {

    public final BluetoothModule module;
    public final Provider<DeviceRepository> repositoryProvider;
    public final Provider<BluetoothAdapter> adapterProvider;
    public final Provider<RxBluetoothReceiver> receiverProvider;
    public final Provider<RxBluetoothScanner> scannerProvider;
    public final Provider<SystemUtils> systemUtilsProvider;

    public BluetoothModule_ProvideBluetoothApiFactory(BluetoothModule module, Provider<DeviceRepository> repositoryProvider, Provider<BluetoothAdapter> adapterProvider, Provider<RxBluetoothReceiver> receiverProvider, Provider<RxBluetoothScanner> scannerProvider, Provider<SystemUtils> systemUtilsProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
        this.adapterProvider = adapterProvider;
        this.receiverProvider = receiverProvider;
        this.scannerProvider = scannerProvider;
        this.systemUtilsProvider = systemUtilsProvider;
    }

    /**
     * The providers are read in this order, so the receiver provider runs, and registers the
     * receiver itself, before the controllers are added. The service's callback list therefore
     * ends up as receiver, devices, scanner, then firmware-upgrade controller.
     */
    public BluetoothApi get() {
        BluetoothModule module = this.module;
        DeviceRepository repository = repositoryProvider.get();
        BluetoothAdapter adapter = adapterProvider.get();
        RxBluetoothReceiver receiver = receiverProvider.get();
        RxBluetoothScanner scanner = scannerProvider.get();
        SystemUtils systemUtils = systemUtilsProvider.get();
        DevicesController devicesController = new DevicesController(module.service, adapter, repository, receiver, systemUtils);
        ScannerController scannerController = new ScannerController(scanner, receiver);
        DeviceFirmwareUpgradeController dfuController = new DeviceFirmwareUpgradeController(module.service, receiver);
        // Registration happens each time get runs. The component wraps this factory in
        // DoubleCheck, so that happens once per component.
        module.service.addLifecycleCallback(devicesController);
        module.service.addLifecycleCallback(scannerController);
        module.service.addLifecycleCallback(dfuController);
        BluetoothApi api = new BluetoothApi(devicesController, scannerController, dfuController);
        Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }
}
