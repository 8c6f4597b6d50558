/*
 * Holds the Bluetooth API, the device store and preferences for the pickup time screen, and turns
 * stream results into view calls. The activity adds its subscriptions to the shared disposable and
 * routes write, adapter and connection results to these methods. The view must be set before any
 * result arrives.
 */
package com.tellaza.defa.futura2.activity.pickuptime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.disposables.CompositeDisposable;

import java.nio.charset.Charset;

public class Futura2PickupTimePresenter implements Futura2PickupTimeContract.Presenter {

    public final BluetoothApi api;

    public final DeviceRepository repository;

    public final PreferenceRepository preferences;

    public final String macAddress;

    public CompositeDisposable disposable = new CompositeDisposable();

    public Futura2PickupTimeContract.View view;

    public Futura2PickupTimePresenter(BluetoothApi api, DeviceRepository repository, PreferenceRepository preferences) {
        this.api = api;
        this.repository = repository;
        this.preferences = preferences;

        // The device id is read once, at construction, from the same preference the activity uses
        // for the write.
        this.macAddress = preferences.get("current_unit_id");
    }

    /**
     * If no Device has the given id, nothing is stored, but the progress dialog still closes and
     * the dashboard still opens. Index 0 stores program 1 and any other index stores program 2,
     * matching the characteristic the activity chose.
     */
    final void onPickupTimeWritten(String unit, int index, byte[] byte_array) throws Exception {
        repository.executeTransaction(realm -> {
            Device device = (Device) repository.where().equalTo("id", unit).findFirst();

            if (device == null) {
                return;
            }

            if (index == 0) {
                device.setWeeklyProgram1(new String(byte_array, Charset.forName("utf-8")));
            } else {
                device.setWeeklyProgram2(new String(byte_array, Charset.forName("utf-8")));
            }
        });


        view.showProgress(false);
        view.transitionToDashboard();

    }

    final void onPickupTimeWriteError(Throwable throwable) throws Exception {
        view.showProgress(false);
        view.showError(throwable);
    }

    /**
     * Any adapter state other than STATE_ON, including the turning-on state, is reported as off.
     */
    final void onBluetoothStateChanged(Integer state) throws Exception {
        view.showBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
    }

    final void onBluetoothStateError(Throwable throwable) throws Exception {
        view.showError(throwable);
    }

    /**
     * Only STATE_CONNECTED counts as connected; connecting and disconnecting states show the
     * overlay.
     */
    final void onDeviceConnectionChanged(Integer state) throws Exception {
        view.showBleConnectionStateChange(state == BluetoothProfile.STATE_CONNECTED);
    }

    final void onDeviceConnectionError(Throwable throwable) throws Exception {
        view.showError(throwable);
    }
}
