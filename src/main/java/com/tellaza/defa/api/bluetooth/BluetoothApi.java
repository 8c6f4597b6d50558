/*
 * Exposes Bluetooth operations to callers as RxJava observables, each keyed by a device id. The id
 * is looked up in the devices controller's map when the method is called. An unknown id yields an
 * observable that fails with a NOT_FOUND BluetoothException instead of throwing. Adapter state
 * comes from the scanner's receiver; characteristic and connection changes come from the looked-up
 * device, and writes go to that device. Pairing state is pushed into the devices controller.
 */
package com.tellaza.defa.api.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.tellaza.defa.api.bluetooth.controller.DeviceFirmwareUpgradeController;
import com.tellaza.defa.api.bluetooth.controller.DevicesController;
import com.tellaza.defa.api.bluetooth.controller.ScannerController;
import com.tellaza.defa.api.bluetooth.controller.CharacteristicMapper;
import com.tellaza.defa.api.bluetooth.controller.ConnectionStateMapper;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The API for Bluetooth operations on scanned and connected devices.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothApi {
    /**
     * The constructor sets these controllers once, and the API keeps no other state of its own.
     */
    public ScannerController scannerController;
    public DevicesController devicesController;
    public DeviceFirmwareUpgradeController dfuController;

    public BluetoothApi(DevicesController devicesController,
                 ScannerController scannerController,
                 DeviceFirmwareUpgradeController dfuController)
    {
        this.devicesController = devicesController;
        this.scannerController = scannerController;
        this.dfuController = dfuController;
    }

    /**
     * The subscription to the receiver's adapter-state stream happens on RxJava's shared single
     * thread.
     */
    public Observable<Integer> monitorAdapterState() {
        return scannerController.receiver.onAdapterStateChange.subscribeOn(Schedulers.single());
    }

    /**
     * The device is looked up once, at call time, so a device added to the map later needs a new
     * call. A change passes only if its UUID maps to a known DBCharacteristic that is in the
     * filter, so an empty filter lets nothing through.
     */
    public Observable<BluetoothGattCharacteristic> monitorAttributes(String deviceId, List<DBCharacteristic> attributeFilter) {
        RxBluetoothDevice device = devicesController.devices.get(deviceId);
        Observable<BluetoothGattCharacteristic> observable
                = (device == null
                        ? Observable.<BluetoothGattCharacteristic>error(new BluetoothException(BluetoothException.Error.NOT_FOUND))
                        : device.onCharacteristicChanged.map(CharacteristicMapper.INSTANCE))
                                .filter(c -> {
                                    DBCharacteristic dbC = DBCharacteristic.lookup(c.getUuid());
                                    return dbC != null && attributeFilter.contains(dbC);
                                })
                                .subscribeOn(Schedulers.single());
        return observable;
    }

    /**
     * Uses the same call-time lookup and NOT_FOUND failure as monitorAttributes, and
     * ConnectionStateMapper converts each connection-state event.
     */
    public Observable<Integer> monitorDeviceConnection(String deviceId) {
        RxBluetoothDevice device = devicesController.devices.get(deviceId);
        Observable<Integer> observable = device == null ?
                Observable.error(new BluetoothException(BluetoothException.Error.NOT_FOUND)) :
                device.onConnectionStateChange.map(ConnectionStateMapper.INSTANCE);
        return observable;
    }

    /**
     * Only a real change is stored and followed by checkForeground, so setting the same value
     * twice does nothing the second time.
     */
    public void setIsPairing(boolean isPairing) {
        if (devicesController.isPairing != isPairing) {
            devicesController.isPairing = isPairing;
            devicesController.checkForeground();
        }
    }

    public Observable<byte[]> write(String deviceId, DBCharacteristic dbCharacteristic, byte[] data) {
        RxBluetoothDevice device = devicesController.devices.get(deviceId);
        if(device == null) {
            return Observable.error(new BluetoothException(BluetoothException.Error.NOT_FOUND));
        }
        // WRITE_TYPE_DEFAULT asks the remote device to acknowledge the write, and the emitted
        // bytes come from the device's write observable.
        Observable<byte[]> observable = device.write(dbCharacteristic,data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).subscribeOn(Schedulers.single());
        return observable;
    }
}
