/*
 * Turns edits to the alias field into the enabled state of the save button. The activity fills in
 * view, device and macAddress, and uses this object's api, repositories and CompositeDisposable
 * directly for its own Bluetooth writes.
 */
package com.tellaza.defa.futura2.activity.settings;

import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class Futura2SettingsPresenter implements Futura2SettingsContract.Presenter {

    public Futura2SettingsContract.View view;

    /**
     * The whole text must be 1 to 19 ASCII characters, so an empty field or a 20-character alias
     * fails.
     */
    public String ASCII_REGEX_MATCHER = "\\A\\p{ASCII}{1,19}\\z";

    public Device device;
    public final CompositeDisposable disposable = new CompositeDisposable();
    public BluetoothApi api;
    public DeviceRepository repository;
    public PreferenceRepository preferences;
    public String macAddress;

    public Futura2SettingsPresenter(BluetoothApi api, DeviceRepository repository, PreferenceRepository preferences) {
        this.api = api;
        this.repository = repository;
        this.preferences = preferences;
    }

    @Override
    public void attachView() {
        disposable.add(
            view.bindAliasView()
                .map(charSequence ->  !charSequence.toString().equals(device.getAlias()) && charSequence.toString().matches(ASCII_REGEX_MATCHER))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(toggleSaveAlias -> view.toggleSaveAlias(toggleSaveAlias), throwable -> view.showError(throwable))
        );
    }
}
