/*
 * Loads the selected device from the repository using the id stored in preferences and renders its
 * saved warm-up state. It then keeps the view current from two streams: Bluetooth characteristic
 * notifications for that address, and change notifications from the stored device object. Both
 * subscriptions sit in one CompositeDisposable, which destroy disposes after closing the
 * repository. A disposed CompositeDisposable immediately disposes anything added later, so the
 * presenter cannot be reattached after destroy. If no device matches the id, nothing is shown and
 * no stream is subscribed.
 */
package com.tellaza.defa.futura2.fragment.generalStatus;

import android.bluetooth.BluetoothGattCharacteristic;

import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

public class WarmUpStatusPresenter implements WarmUpStatusContract.Presenter {

    public BluetoothApi api;

    public DeviceRepository repository;
    public PreferenceRepository preferences;

    public Device device;
    public WarmUpStatusContract.View view;
    /**
     * True while the Bluetooth stream is live, so repeated attachView calls do not open duplicate
     * subscriptions.
     */
    public boolean monitoringAttributes;

    /**
     * Holds both subscriptions so destroy can cancel them together.
     */
    public CompositeDisposable disposable;
    /**
     * These characteristics are requested from monitorAttributes. Every entry except
     * WarmUpRelaysActive has a case in the switch below, so notifications for that one change
     * nothing.
     */
    public List<DBCharacteristic> attributes = Arrays.asList(
            DBCharacteristic.GenericIgnition,
            DBCharacteristic.WarmUpCable,
            DBCharacteristic.WarmUpNextPickupStamp,
            DBCharacteristic.WarmUpRelaysActive,
            DBCharacteristic.WarmUpTemperature);

    public WarmUpStatusPresenter(BluetoothApi api, DeviceRepository repository, PreferenceRepository preferences) {
        this.monitoringAttributes = false;
        this.disposable = new CompositeDisposable();
        this.api = api;
        this.preferences = preferences;
        this.repository = repository;
    }

    @Override public void attachView(WarmUpStatusContract.View view) {
        this.view = view;
        // The stored unit id is used both as the repository key and as the Bluetooth address for
        // monitorAttributes.
        String address = this.preferences.get("current_unit_id");
        // findFirst yields null when no device has this id, which skips every view update and
        // subscription below.
        this.device = this.repository.where().equalTo("id", address).findFirst();
        if (this.device != null) {
            // The first render uses the values stored on the device, before any notification
            // arrives.
            this.view.showActiveOrTimer(this.device.isWarmUpRelaysActive(), this.device.getWarmUpNextPickupTimestamp(), this.device.getWarmUpMode());
            this.view.showAlias(this.device.getAlias());
            this.view.showNextPickupTime(this.device.getWarmUpNextPickupTimestamp());
            this.view.showPowerCableStatus(this.device.isWarmUpCableConnected());
            this.view.showExteriorTemperature(this.device.getOutsideTemperature());
            if (!this.monitoringAttributes) {
                this.monitoringAttributes = true;
                // observeOn moves callbacks to the main thread because every view method touches
                // UI widgets.
                this.disposable.add(this.api.monitorAttributes(address, this.attributes)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(characteristic -> {
                            // An unrecognised UUID returns null and is skipped.
                            DBCharacteristic c = DBCharacteristic.lookup(characteristic.getUuid());
                            if (c != null) {
                                switch (c) {
                                    case WarmUpCable:
                                        // The first byte is read as unsigned, and only a value of
                                        // exactly 1 counts as connected.
                                        boolean isConnected = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1;
                                        this.view.showPowerCableStatus(isConnected);
                                        break;
                                    case WarmUpNextPickupStamp:
                                        // The pushed timestamp replaces the stored one for this
                                        // render, while relay state and mode still come from the
                                        // device.
                                        long pickupTimestamp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                                        this.view.showActiveOrTimer(this.device.isWarmUpRelaysActive(), pickupTimestamp, this.device.getWarmUpMode());
                                        this.view.showNextPickupTime(pickupTimestamp);
                                        break;
                                    case GenericIgnition:
                                        // The ignition flag is passed as the isActive argument in
                                        // place of the stored relay state.
                                        boolean ignition = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1;
                                        long timestamp = this.device.getWarmUpNextPickupTimestamp();
                                        this.view.showActiveOrTimer(ignition, timestamp, this.device.getWarmUpMode());
                                        this.view.showNextPickupTime(timestamp);
                                        break;
                                    case WarmUpTemperature:
                                        // The value is a signed 16-bit reading in hundredths of a
                                        // degree; a raw value of -512 gives -5.12, which the view
                                        // shows as -5.
                                        float temp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0) / 100.0f;
                                        this.view.showExteriorTemperature(temp);
                                        break;
                                }
                            }
                        }, throwable -> {
                            // Clearing the flag on error or completion lets a later attachView
                            // subscribe again.
                            this.monitoringAttributes = false;
                        }, () -> {
                            this.monitoringAttributes = false;
                        }));
            }
        }

        if (this.device != null) {
            // Fires when the stored device changes and re-renders everything from this.device
            // except the temperature.
            this.disposable.add(this.device.asFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe(device -> {
                this.view.showActiveOrTimer(this.device.isWarmUpRelaysActive(), this.device.getWarmUpNextPickupTimestamp(), this.device.getWarmUpMode());
                this.view.showAlias(this.device.getAlias());
                this.view.showNextPickupTime(this.device.getWarmUpNextPickupTimestamp());
                this.view.showPowerCableStatus(this.device.isWarmUpCableConnected());
            }));
        }
    }

    @Override public void destroy() {
        // The repository is closed first, then both subscriptions are disposed.
        this.repository.close();
        this.disposable.dispose();
    }
}
