/*
 * Drives the dashboard: the activity fills in view, macAddress and device and subscribes the
 * handle methods. Those methods turn adapter state, connection state, characteristic updates and
 * stored-device changes into view calls. changeWarmUpMode and setPickUpTime go the other way,
 * saving to the repository and writing to the unit over Bluetooth. All subscriptions share one
 * CompositeDisposable, which the activity disposes.
 */
package com.tellaza.defa.futura2.activity.dashboard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DBConverter;

import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.futura2.model.HeatingSetting;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.RealmObject;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

public class Futura2DashboardPresenter implements Futura2DashboardContract.Presenter {

    public BluetoothApi api;
    public DeviceRepository repository;
    public PreferenceRepository prefs;

    /**
     * The characteristics that the activity asks monitorAttributes to watch; only one is listed.
     */
    public List<DBCharacteristic> attributes = Arrays.asList(
            DBCharacteristic.WarmUpRelaysActive
    );
    public CompositeDisposable disposable = new CompositeDisposable();

    /**
     * view, device and macAddress are assigned by the activity after construction and must be set
     * before any method here runs.
     */
    public Futura2DashboardContract.View view;
    public Device device;
    public String macAddress;


    @Inject
    public Futura2DashboardPresenter(BluetoothApi api, DeviceRepository repository, PreferenceRepository prefs) {
        this.api = api;
        this.repository = repository;
        this.prefs = prefs;
    }

    /**
     * The setting is saved to the stored device first and then written to the unit; a failed write
     * is shown as an error, but the saved setting stays.
     */
    public void changeWarmUpMode(int position) {
        HeatingSetting mode;

        switch (position) {
            case 0:
                mode = HeatingSetting.ON;
                break;
            case 1:
                mode = HeatingSetting.TIMER;
                break;
            case 2:
                mode = HeatingSetting.OFF;
                break;
            case 3:
                mode = HeatingSetting.ON_UNTIL_IGNITION;
                break;

            //fall back
            default:
                mode = HeatingSetting.ON;
        }

        // 'on' means 'on until ignition' unless the device is set to always on
        if (mode.equals(HeatingSetting.ON) && !device.isAlwaysOn()) {
            mode = HeatingSetting.ON_UNTIL_IGNITION;
        }

        final HeatingSetting finalMode = mode;
        repository.executeTransaction(r -> device.setWarmUpMode(finalMode.code));
        // Only the low 8 bits of the code are sent; a code of 258 would go out as 2.
        disposable.add(api.write(macAddress, DBCharacteristic.WarmUpMode, new byte[]{(byte) (finalMode.code & 0xff)})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {},
                        error -> view.showError(error)
                )
        );
    }

    /**
     * Program index 0 writes the first weekly program characteristic, and any other value writes
     * the second.
     */
    public void setPickUpTime(PickupTime pickupTime, int weeklyProgram) {
        // The pickup time is converted with the phone's time zone and its current daylight-saving
        // state, turned into the program string and then into bytes.
        final byte[] bytes = DBConverter.stringToByteArray(DBConverter.dataForWeeklyProgramWithHour(DBConverter.convertPickupTime(TimeZone.getDefault(),TimeZone.getDefault().inDaylightTime(new Date()),pickupTime)));
        DBCharacteristic characteristicForWeeklyProgram = (weeklyProgram == 0 ? DBCharacteristic.WarmUpWeeklyProgram1 : DBCharacteristic.WarmUpWeeklyProgram2);
        disposable.add(api.write(macAddress, characteristicForWeeklyProgram, bytes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        programDataReceived -> {
                            // The bytes returned by the write are stored as UTF-8 text in the
                            // matching program field, and the pickup list is rebuilt from the
                            // device inside the same transaction.
                            repository.executeTransaction(c -> {
                                if (weeklyProgram == 0) {
                                    device.setWeeklyProgram1(new String(programDataReceived, Charset.forName("utf-8")));
                                } else {
                                    device.setWeeklyProgram2(new String(programDataReceived, Charset.forName("utf-8")));
                                }
                                view.showPickUpTimes(DBConverter.generatePickupTimes(TimeZone.getDefault(), TimeZone.getDefault().inDaylightTime(new Date()), device));
                            });
                        },
                        error -> view.showError(error)
                )
        );
    }

    /**
     * Translate the adapter state codes of BluetoothAdapter into simple boolean
     *
     * @param state Bluetooth adapter state
     * @throws Exception
     */
    final void handleBluetoothState(Integer state) throws Exception {
        // Only STATE_ON counts as enabled; turning on, turning off and off all map to false.
        view.showBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
    }

    final void handleBluetoothError(Throwable error) throws Exception {
        view.showError(error);
    }

    final void handleConnectionState(Integer status) throws Exception {
        // Any status other than STATE_CONNECTED, including connecting, is reported as
        // disconnected.
        view.showBleConnectionStateChange(status == BluetoothGatt.STATE_CONNECTED);
    }

    final void handleConnectionError(Throwable error) throws Exception {
        view.showError(error);
    }

    /**
     * The emitted object is ignored and this.device is read again.
     */
    final void handleDeviceChange(RealmObject realmObject) throws Exception {
        // map the heating setting onto the panel state
        int ordinal = HeatingSetting.getByCode(this.device.getWarmUpMode()).ordinal();
        // Ordinal 0 gives state 2, ordinal 2 gives state 1, and any other ordinal gives state 0.
        this.view.showHeatingMode(ordinal != 0 ? ordinal != 2 ? 0 : 1 : 2);
        this.view.showWarmUpRelaysActive(this.device.isWarmUpRelaysActive());
        this.view.showPickUpTimes(DBConverter.generatePickupTimes(TimeZone.getDefault(), TimeZone.getDefault().inDaylightTime(new Date()), device));
    }

    final void handleGattUpdate(BluetoothGattCharacteristic characteristic) throws Exception {
        DBCharacteristic attribute = DBCharacteristic.lookup(characteristic.getUuid());
        // Characteristics that DBCharacteristic does not know are ignored.
        if (attribute == null) return;
        // Only the attribute at ordinal 3 is handled; its first byte, read as unsigned 8-bit,
        // marks the relays active only when it equals 1.
        if (attribute.ordinal() == 3) {
            view.showWarmUpRelaysActive(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1);
        }
    }

    final void handleGattError(Throwable error) throws Exception {
        view.showError(error);
    }

}
