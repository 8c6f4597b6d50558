/*
 * Supplies the battery page with voltage and charging state for the unit stored under
 * current_unit_id. start loads that device so its saved voltage shows at once. It then subscribes
 * to voltage notifications over Bluetooth and pushes each reading to the view on the main thread.
 * view must be set before start, and stop closes the repository and ends the subscription.
 */
package com.tellaza.defa.futura2.fragment.batteryStatus;

import android.bluetooth.BluetoothGattCharacteristic;

import com.tellaza.defa.BasePresenter;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;

public class WarmUpBatteryPresenter implements BasePresenter {
    public WarmUpBatteryStatusContract.View view;

    public BluetoothApi api;
    public DeviceRepository repository;
    public PreferenceRepository preferences;

    public Device device;

    public CompositeDisposable disposable = new CompositeDisposable();


    public WarmUpBatteryPresenter(BluetoothApi bluetoothApi, DeviceRepository repository, PreferenceRepository preferenceRepository) {
        this.api = bluetoothApi;
        this.repository = repository;
        this.preferences = preferenceRepository;
    }

    // the characteristic holds the voltage in hundredths of a volt
    @SuppressWarnings("WeakerAccess")
    static Float toVoltage(BluetoothGattCharacteristic characteristic) throws Exception{
        // Reads an unsigned 16-bit value at offset 0; for example, 1275 becomes 12.75 V.
        return characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,0)/100f;
    }

    private void onVoltage(Float voltage) throws Exception{
        // The cable flag comes from the device loaded in start, not from the notification, and it
        // is false when no device was found.
        view.showBatteryStatusOrCharging(voltage, device != null && device.isWarmUpCableConnected());
    }

    public void start() {
        String deviceId = preferences.get("current_unit_id");

        // findFirst gives null when no stored device has this id, and then nothing is shown until
        // the first live reading arrives.
        device = repository.where().equalTo("id", deviceId).findFirst();

        if (device != null){
            this.view.showBatteryStatusOrCharging(device.getBatteryVoltage(), device.isWarmUpCableConnected());
        }

        // The empty error handler means an error ends the stream quietly, without reaching
        // RxJava's global error handler or the view.
        disposable.add(api.monitorAttributes(deviceId,
                    Collections.singletonList(DBCharacteristic.GenericBatteryVoltage))
                    .map(WarmUpBatteryPresenter::toVoltage)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onVoltage, (Throwable throwable) -> {}));
    }

    public void stop() {
        repository.close();
        disposable.dispose();

    }
}
