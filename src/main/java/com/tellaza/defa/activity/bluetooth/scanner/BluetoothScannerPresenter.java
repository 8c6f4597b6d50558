/*
 * Drives the Bluetooth device-discovery screen for a presenter whose view field must be assigned
 * before any method runs. startScan checks the adapter and GPS, then runs a 60-second reactive
 * scan that streams new, unstored firmware devices to the view. connect stops scanning and runs a
 * chained GATT pipeline: connect, bond, discover services, read and write attributes, enable
 * notifications, then build and save a Device. The isScanning and connecting flags, shared by all
 * these paths, decide whether scan completion or errors still update the view. Adapter-state and
 * GPS-provider broadcasts restart or stop scanning, and setAlias writes an alias to a unit and
 * then stores it.
 */
package com.tellaza.defa.activity.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.controller.DevicesController;
import com.tellaza.defa.api.bluetooth.controller.ScannerController;
import com.tellaza.defa.api.bluetooth.controller.MapToDevice;
import com.tellaza.defa.api.bluetooth.controller.DiscoverServices;
import com.tellaza.defa.api.bluetooth.controller.RemoveDevice;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;
import com.tellaza.defa.api.bluetooth.gatt.RxBroadcastReceiver;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DBConverter;
import com.tellaza.defa.api.bluetooth.util.GattOperation;
import com.tellaza.defa.api.bluetooth.util.ScanData;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.utility.HardwareUtils;
import com.tellaza.defa.utility.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BluetoothScannerPresenter implements BluetoothScannerContract.Presenter {

    /**
     * Collects the scan, connect and monitoring subscriptions so they can be disposed together.
     */
    public final CompositeDisposable disposable;
    public BluetoothApi api;
    public DeviceRepository repository;
    public BluetoothScannerContract.View view;

    /**
     * Guards startScan and stopScan so a second call while scanning, or a stop while idle, does
     * nothing.
     */
    public boolean isScanning;
    /**
     * Set when a connection starts and cleared only when the connection fails. While it is true,
     * scan completion and scan errors leave the view unchanged.
     */
    public boolean connecting;
    public RxBroadcastReceiver receiver;
    public HardwareUtils utils;


    public BluetoothScannerPresenter(BluetoothApi api, DeviceRepository repository, RxBroadcastReceiver receiver,
                              HardwareUtils utils, SystemUtils context) {
        disposable = new CompositeDisposable();
        this.api = api;
        this.utils = utils;
        this.repository = repository;
        this.receiver = receiver;
    }

    @Override
    public void startScan() {
        // Checks run in order: the Bluetooth prompt wins over the GPS prompt, and a scan starts
        // only when both are on and none is running.
        if (!this.utils.isBleActivated()) {
            view.showEnableBluetooth();
        } else if (!this.utils.isGPSEnabled()) {
            view.showEnableGps();
        } else if (!isScanning) {
            isScanning = true;
            view.onScanStarted();

            this.api.devicesController.setIsScanning(true);
            ScannerController scannerController = this.api.scannerController;
            // Each raw result goes through deviceFoundOrError, and the stream ends early on an
            // adapter state change or a scan stop. The blank devices are merged after the filters,
            // so they are never checked against the repository. take(60 s) completes the whole
            // merged stream, which ends both the scan and the timer.
            disposable.add(scannerController.scanner.start()
                    .concatMap(result -> scannerController.deviceFoundOrError(result))
                    .takeUntil(scannerController.receiver.onAdapterStateChange)
                    .takeUntil(scannerController.scanner.onScanStop)
                    .filter(data -> scannerController.isFirmwareDevice((ScanData) data))
                    .map(data -> scannerController.toDevice((ScanData) data))
                    // Skip devices that are already stored
                    .filter(device -> repository.where().equalTo("family", "BLUETOOTH").equalTo("id", device.getId())
                            .findAll().size() == 0)
                    // Emit a blank device every 3 seconds alongside the scan results
                    .mergeWith(Observable.interval(3, TimeUnit.SECONDS)
                            .map(tick -> new Device(null, 0, null, null, null, false, false, 0, 0, 0, false, 0, false,
                                    false, false, 0.0F, 0.0F, false, 0L, null, null, false, false, 0, 0, null)))
                    .take(60, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(device -> view.showScanResult(device), e -> {
                        // isScanning is always reset here, but the controller flag and the view
                        // are updated only when no connection is in progress.
                        isScanning = false;
                        if (!connecting) {
                            this.api.devicesController.setIsScanning(false);
                            view.onScanStopped();
                            view.showError(e);
                        }
                    }, () -> {
                        // On normal completion, which happens after 60 seconds at the latest,
                        // stopScan resets the flags and stops the scanner.
                        if (!connecting) {
                            stopScan();
                        }
                    }));
        }
    }

    @Override
    public void stopScan() {
        // Does nothing unless a scan is running, so repeated calls are harmless.
        if (isScanning) {
            isScanning = false;
            this.api.devicesController.setIsScanning(false);
            this.api.scannerController.scanner.stop();
            view.onScanStopped();
        }
    }

    @Override
    public void connect(String address) {
        connecting = true;
        api.setIsPairing(true);

        // Stops the scan directly instead of calling stopScan, so the scanner is stopped and the
        // view told even when isScanning was already false.
        isScanning = false;
        this.api.devicesController.setIsScanning(false);
        this.api.scannerController.scanner.stop();
        view.onScanStopped();
        view.showProgress(true);

        Observable<Device> observable;
        // The address is looked up on both the scanner's adapter and the devices controller's
        // adapter. A null from either one becomes a NOT_FOUND error that goes to the error handler
        // below.
        if (this.api.scannerController.scanner.adapter.getRemoteDevice(address) == null) {
            observable = Observable.error(new BluetoothException(BluetoothException.Error.NOT_FOUND));
        } else {
            DevicesController devicesController = this.api.devicesController;
            String serialNumber = this.api.scannerController.serialNumbers.get(address);
            BluetoothDevice remoteDevice = devicesController.adapter.getRemoteDevice(address);
            if (remoteDevice == null) {
                observable = Observable.error(new BluetoothException(BluetoothException.Error.NOT_FOUND));
            } else {
                RxBluetoothDevice device = new RxBluetoothDevice(remoteDevice);
                // retry(3) resubscribes only the connect step, up to 4 tries. take(1) keeps the
                // first mapped device, and timeout fails the chain if that device is not produced
                // within 30 s. On any error the device is removed before the error propagates, and
                // the work is subscribed on the controller's scheduler.
                observable = device.connect(devicesController.service, false).retry(3)
                        .concatMap(state -> devicesController.createBondIfConnected(device, state))
                        .concatMap(new DiscoverServices(device))
                        .concatMap(operation -> devicesController.readFirmwareAttributes(device,
                                (GattOperation) operation))
                        .concatMap(values -> devicesController.readTimesetAttributes(device,
                                (List) values))
                        .concatMap(values -> devicesController.writeTimesetAttributes(device,
                                (List) values))
                        .concatMap(values -> devicesController.readCommonAttributes(device,
                                (List) values))
                        .concatMap(values -> devicesController.enableNotificationAttributes(device,
                                (List) values))
                        .map(new MapToDevice(device))
                        .take(1)
                        .map(connected -> devicesController.createDevice(serialNumber,
                                (RxBluetoothDevice) connected))
                        .timeout(30, TimeUnit.SECONDS)
                        .doOnNext(saved -> devicesController.saveDevice((Device) saved))
                        .doOnError(new RemoveDevice(device))
                        .subscribeOn(devicesController.scheduler);
            }
        }

        // retry(1) reruns the whole chain once more. Connection failures alone can therefore cause
        // up to 4 × 2 = 8 connect attempts before the error handler runs.
        disposable.add(observable
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(device -> {
                    // connecting stays true after success, so a later scan completion or error
                    // does not touch the view.
                    api.setIsPairing(false);
                    view.showProgress(false);
                    view.onDeviceConnected(device);
                }, e -> {
                    // On failure the progress is hidden and the error shown, and both the
                    // connecting and pairing flags are cleared.
                    view.showProgress(false);
                    view.showError(e);
                    connecting = false;
                    api.setIsPairing(false);
                    view.onScanStopped();
                }));
    }

    @Override
    public void monitorAdapterState() {
        // Each adapter state change is handled on the main thread, and errors go to the view.
        disposable.add(api.monitorAdapterState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleAdapterState, this::handleAdapterStateError));
    }

    @Override
    public void monitorGpsState() {
        // Each location-provider change re-checks GPS and can start a scan.
        disposable.add(receiver.registerReceiver(new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleGpsState));
    }

    /**
     * Writes the alias to the unit, then stores it. Not added to disposable: the screen finishes
     * right after calling this, and the write should still complete.
     */
    @Override
    public void setAlias(Device device, String alias) {
        api.write(device.getId(), DBCharacteristic.FirmwareAlias, DBConverter.stringToByteArray(alias))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> handleSetAlias(device, alias, bytes), this::handleSetAliasError);
    }

    /**
     * Only STATE_ON starts a scan. Any other value, for example STATE_TURNING_OFF, reports false
     * to the view and stops a running scan.
     */
    final void handleAdapterState(Integer mode) throws Exception {
        this.view.onAdapterStateChange(mode == BluetoothAdapter.STATE_ON);
        if (mode == BluetoothAdapter.STATE_ON) {
            startScan();
        } else {
            stopScan();
        }
    }

    final void handleAdapterStateError(Throwable throwable) throws Exception {
        view.showError(throwable);
    }

    /**
     * Only starts a scan when GPS is now on. Turning GPS off does not stop a running scan here.
     */
    final void handleGpsState(Intent intent) throws Exception {
        if (utils.isGPSEnabled()) {
            startScan();
        }
    }

    /**
     * The returned bytes are not used. The stored device is found by id alone and its alias is set
     * inside a repository transaction.
     */
    final void handleSetAlias(Device device, String alias, byte[] bytes) throws Exception {
        repository.executeTransaction(realm -> {
            final Device dev = repository.where().equalTo("id", device.getId()).findFirst();
            dev.setAlias(alias);
        });
    }

    final void handleSetAliasError(Throwable throwable) throws Exception {
        view.showError(throwable);
    }

}
