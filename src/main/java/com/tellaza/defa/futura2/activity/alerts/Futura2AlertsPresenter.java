/*
 * Holds what the alerts screen works with: the Bluetooth API, the device, alarm and preference
 * repositories, the older alerts database, and the selected device with its id. It has no behavior
 * of its own. The activity fills macAddress, device and view after construction and works through
 * these public fields.
 */
package com.tellaza.defa.futura2.activity.alerts;

import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.AlertsDBHelper;
import com.tellaza.defa.storage.repository.AlarmRepository;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.disposables.CompositeDisposable;

public class Futura2AlertsPresenter implements Futura2AlertsContract.Presenter {

    public String macAddress;
    public Futura2AlertsContract.View view;
    public BluetoothApi api;
    public DeviceRepository repository;
    public AlarmRepository alarmRepository;
    public PreferenceRepository preferences;
    public AlertsDBHelper deprecatedAlertsDB;
    public Device device;

    /**
     * Collects the Bluetooth subscriptions so onDestroy can end them all with one dispose call.
     */
    public final CompositeDisposable disposable = new CompositeDisposable();

    public Futura2AlertsPresenter(BluetoothApi api, DeviceRepository repository,
                                  AlarmRepository alarmRepository, PreferenceRepository preferences,
                                  AlertsDBHelper deprecatedAlertsDB) {
        this.api = api;
        this.repository = repository;
        this.alarmRepository = alarmRepository;
        this.preferences = preferences;
        this.deprecatedAlertsDB = deprecatedAlertsDB;
    }
}
