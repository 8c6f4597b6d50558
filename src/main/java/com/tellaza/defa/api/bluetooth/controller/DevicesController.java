/*
 * Keeps the app's stored Bluetooth device records in step with live GATT connections to those
 * devices. onCreate loads the stored Bluetooth records, marks each one offline and passes each
 * address to setupDevice. setupDevice connects, bonds, discovers services, reads and writes the
 * attribute groups, enables notifications and then copies the read values into the record.
 * monitorDevice and monitorDeviceConnection turn characteristic notifications and connection
 * changes into record updates and reconnect attempts, and adapter state changes pause or resume
 * all devices. The devices map, the address lists and one CompositeDisposable are shared by all of
 * these, and onCreate must run first because it sets the scheduler and realmDevices.
 */
package com.tellaza.defa.api.bluetooth.controller;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DBConverter;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.BondData;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DBService;
import com.tellaza.defa.api.bluetooth.util.GattOperation;
import com.tellaza.defa.bugshaker.Journal;
import com.tellaza.defa.futura2.activity.settings.Futura2SettingsActivity;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.utility.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * This controller handles Bluetooth devices and synchronizes the states to the {@link Device} in the repository.
 */
@TargetApi(18)
public class DevicesController implements BluetoothService.ServiceLifecycleCallback {

    /**
     * Gives string resources and notifications, stops the foreground state, and is passed to
     * connect as the context.
     */
    public BluetoothService service;
    public BluetoothAdapter adapter;
    public RxBluetoothReceiver receiver;
    public DeviceRepository repository;
    /**
     * Live query of Bluetooth-family records, set in onCreate; monitorDevice looks each record up
     * here on every notification.
     */
    public RealmResults<Device> realmDevices;
    public SystemUtils systemUtils;
    /**
     * Set by onCreate; repository work and most subscriber callbacks are observed on it, so it is
     * null before onCreate.
     */
    public Scheduler scheduler;

    /**
     * Together with the adapter state and the devices map, these flags decide in checkForeground
     * whether the foreground notification is shown.
     */
    public boolean isScanning = false;
    public boolean isPairing = false;

    /**
     * Tracked devices keyed by MAC address. setupDevice refuses any address that is not in this
     * map, so removing an entry stops the reconnect loops for that device.
     */
    public final Map<String, RxBluetoothDevice> devices = new HashMap<>();
    /**
     * Addresses with a connection attempt running or established. setupDevice adds the address and
     * returns early while it is present. It is removed on disconnect, on a setup error and when
     * the adapter goes off, but not when setup completes.
     */
    public final List<String> whiteList = new ArrayList<>();

    /**
     * Addresses with a live notification subscription. An address is removed when its stream ends,
     * so that monitorDevice can register it again.
     */
    public final List<String> monitoredDevices = new ArrayList<>();
    /**
     * Addresses whose setup chain is still running; cleared when that chain completes or fails.
     */
    public final List<String> settingUpDevices = new ArrayList<>();
    /**
     * Addresses with a live connection-state subscription, kept in the same way as
     * monitoredDevices.
     */
    public final List<String> monitoredDeviceConnections = new ArrayList<>();

    /**
     * Holds every subscription and is disposed in onDestroy; finished setup chains are taken out
     * of it through forget.
     */
    public final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Returns null for an address that is not tracked.
     */
    public RxBluetoothDevice getDevice(String address){
        return devices.get(address);
    }

    /**
     * Only stores the collaborators; scheduler and realmDevices stay null until onCreate runs.
     */
    public DevicesController(BluetoothService service,
                             BluetoothAdapter adapter,
                             DeviceRepository repository,
                             RxBluetoothReceiver receiver,
                             SystemUtils systemUtils) {
        Arrays.asList(DBService.Firmware.uuid, DBService.Timeset.uuid, DBService.Generic.uuid,
                DBService.WarmUp.uuid, DBService.DFU.uuid);
        this.service = service;
        this.adapter = adapter;
        this.receiver = receiver;
        this.repository = repository;
        this.systemUtils = systemUtils;
    }

    /**
     * Display a notification, if we are scanning, pairing or the adapter is on and there are one or more
     * Bluetooth devices.
     */
    public final void checkForeground() {
        // Any adapter state other than STATE_OFF counts here, including turning on or off. Both
        // branches are posted to the main thread.
        if (isScanning || isPairing || (adapter.getState() != BluetoothAdapter.STATE_OFF && !devices.isEmpty())) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> systemUtils.startForeground(BluetoothService.class));
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(() -> service.stopForeground(true));
        }
    }

    /**
     * Will be called when a new device has been configured to set the connection priority and read attributes to create
     * a {@link Device} object.
     *
     */
    public final Device createDevice(String accessCode, RxBluetoothDevice device) throws Exception {

        // The device is registered and its monitors are started only the first time its address is
        // seen, so repeated calls add no duplicate subscriptions.
        if (devices.get(device.getAddress()) == null) {
            devices.put(device.getAddress(), device);

            monitorDeviceConnection(device);
            monitorDevice(device);

            checkForeground();
        }

        // Connection priority requests exist only from API 21, so older systems skip this step.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Journal.log("Request connection priority");
            device.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }

        // Read once because it feeds both apiVersion and the two flags below. An api of 12 gives
        // true and 1, and an api of 14 or more gives false and 0, the same rule setupDevice
        // applies.
        final int api = device.getIntValue(DBCharacteristic.FirmwareApiVersion.uuid, 17, 0);

        // The format codes 17 and 34 are the ones monitorDevice passes as FORMAT_UINT8 and
        // FORMAT_SINT16 for the same characteristics. Temperature and battery voltage come as
        // integers in hundredths and are divided by 100f, so a raw 1250 becomes 12.5.
        return new Device(
                device.getAddress(),                                                                                    // id
                110,
                device.getStringValue(DBCharacteristic.FirmwareAlias.uuid, 0),                                          // alias
                "BLUETOOTH",                                                                                            // family
                accessCode,                                                                                             // accessCode
                true,
                false,
                device.getIntValue(DBCharacteristic.FirmwareHwVersion.uuid, 17, 0),                                     // hardwareVersion
                device.getIntValue(DBCharacteristic.FirmwareBuildNumber.uuid, 34, 0),                                   // buildNumber
                api,                                                                                                    // apiVersion
                true,
                device.getIntValue(DBCharacteristic.WarmUpMode.uuid, 17, 0),                                            // warmUpMode
                device.getIntValue(DBCharacteristic.WarmUpCable.uuid, 17, 0) == 1,                                      // warmUpCableConnected
                device.getIntValue(DBCharacteristic.GenericIgnition.uuid, 17, 0) == 1,                                  // genericIgnition
                device.getIntValue(DBCharacteristic.WarmUpRelaysActive.uuid, 17, 0) == 1,                               // warmUpRelaysActive
                device.getIntValue(DBCharacteristic.WarmUpTemperature.uuid, 34, 0) / 100f,                              // outsideTemperature
                device.getIntValue(DBCharacteristic.GenericBatteryVoltage.uuid, 18, 0) / 100f,                          // batteryVoltage
                device.getIntValue(DBCharacteristic.WarmUpRelaysActive.uuid, 17, 0) == 1,                               // warmUpRelaysActive
                device.getIntValue(DBCharacteristic.WarmUpNextPickupStamp.uuid, 20, 0),                                 // warmUpNextPickupStamp
                device.getStringValue(DBCharacteristic.WarmUpWeeklyProgram1.uuid, 0),                                   // warmUpWeeklyProgram1
                device.getStringValue(DBCharacteristic.WarmUpWeeklyProgram2.uuid, 0),                                   // warmUpWeeklyProgram2
                api < 14,
                false,
                0,
                api < 14 ? 1 : 0,
                null
        );
    }

    /**
     * Read right after service discovery; the alias, API version, build number and hardware
     * version later fill the record.
     */
    public List<UUID> firmwareAttributes = Arrays.asList(
            DBCharacteristic.FirmwareAlias.uuid,
            DBCharacteristic.FirmwareApiVersion.uuid,
            DBCharacteristic.FirmwareBuildNumber.uuid,
            DBCharacteristic.FirmwareHwVersion.uuid
    );

    /**
     * Read first, then written back after setClock, so the device clock is set on each successful
     * setup.
     */
    public List<UUID> timesetAttributes = Arrays.asList(
            DBCharacteristic.TimesetUtcTime.uuid,
            DBCharacteristic.TimesetZoneStdOffset.uuid,
            DBCharacteristic.TimesetZoneDstOffset.uuid,
            DBCharacteristic.TimesetDstStart.uuid,
            DBCharacteristic.TimesetDstEnd.uuid
    );

    /**
     * Warm-up and generic state, read last before notifications are enabled and copied into the
     * record by setupDevice.
     */
    public List<UUID> commonAttributes = Arrays.asList(
            DBCharacteristic.WarmUpAlarms.uuid,
            DBCharacteristic.WarmUpCable.uuid,
            DBCharacteristic.WarmUpMode.uuid,
            DBCharacteristic.WarmUpNextPickupStamp.uuid,
            DBCharacteristic.WarmUpRelaysActive.uuid,
            DBCharacteristic.WarmUpTemperature.uuid,
            DBCharacteristic.WarmUpWeeklyProgram1.uuid,
            DBCharacteristic.WarmUpWeeklyProgram2.uuid,
            DBCharacteristic.GenericBatteryVoltage.uuid,
            DBCharacteristic.GenericIgnition.uuid
    );

    /**
     * Notifications are enabled for these characteristics, and monitorDevice consumes the changes
     * that follow. The weekly programs are not in this list, so they are refreshed only during
     * setup.
     */
    public List<UUID> notificationAttributes = Arrays.asList(
            DBCharacteristic.WarmUpMode.uuid,
            DBCharacteristic.WarmUpAlarms.uuid,
            DBCharacteristic.WarmUpRelaysActive.uuid,
            DBCharacteristic.WarmUpCable.uuid,
            DBCharacteristic.GenericBatteryVoltage.uuid,
            DBCharacteristic.GenericIgnition.uuid,
            DBCharacteristic.WarmUpTemperature.uuid,
            DBCharacteristic.WarmUpNextPickupStamp.uuid
    );

    /**
     * A false result becomes a CONNECTION_FAILED error. Inside setupDevice that error reaches the
     * error handler, which tears the device down and retries after 5 seconds.
     */
    public final ObservableSource<BondData> createBondIfConnected(RxBluetoothDevice device, Boolean isConnected) throws Exception {
        if (!isConnected) {
            return Observable.error(new BluetoothException(BluetoothException.Error.CONNECTION_FAILED));
        }

        return device.createBond(receiver);
    }

    /**
     * Read firmware attributes.
     */
    public final ObservableSource readFirmwareAttributes(RxBluetoothDevice device, GattOperation op) throws Exception {
        // Each of these wrappers takes the device plus a previous step's result and issues the
        // same call that setupDevice makes inline.
        return device.readAttributes(firmwareAttributes);
    }

    /**
     * Read timeset attributes.
     */
    public final ObservableSource readTimesetAttributes(RxBluetoothDevice device, List list) throws Exception {
        return  device.readAttributes(timesetAttributes);
    }

    /**
     * Write timeset attributes.
     */
    public final ObservableSource writeTimesetAttributes(RxBluetoothDevice device, List list) throws Exception {
        // setClock must run before the write so that the timeset values written reflect the
        // updated clock.
        device.setClock();
        return device.writeAttributes(timesetAttributes);
    }

    /**
     * Read common attributes.
     */
    public final ObservableSource readCommonAttributes(RxBluetoothDevice device, List list) throws Exception {
        return device.readAttributes(commonAttributes);
    }

    /**
     * Enable notification attributes.
     */
    public final ObservableSource enableNotificationAttributes(RxBluetoothDevice device, List list) throws Exception {
        return device.enableNotifications(notificationAttributes, true);
    }

    /**
     * Create a listener for each Bluetooth device to enable them to make updates to the {@link Device} in the repository.
     */
    public final void monitorDevice(RxBluetoothDevice device) {
        // Guard against a second subscription for the same address.
        if (monitoredDevices.contains(device.getAddress())) {
            return;
        }

        monitoredDevices.add(device.getAddress());

        // The stream ends at the first removal, adapter state change or connection state change.
        // Completion frees the address, so the doOnNext in setupDevice can register it again after
        // a reconnect.
        disposable.add(device
                .onCharacteristicChanged
                .takeUntil(device.onRemoved)
                .takeUntil(receiver.onAdapterStateChange)
                .takeUntil(device.onConnectionStateChange)
                .subscribeOn(Schedulers.single())
                .observeOn(scheduler)
                .subscribe(op -> {
                    final BluetoothGattCharacteristic c = op.characteristic;
                    final DBCharacteristic dbCharacteristic = DBCharacteristic.lookup(c.getUuid());
                    if (dbCharacteristic == null) {
                        return;
                    }

                    // A record that was deleted or has not been saved yet makes the notification
                    // be dropped.
                    final Device realmDevice = realmDevices.where().equalTo("id", device.getAddress()).findFirst();
                    if (realmDevice == null) {
                        return;
                    }

                    switch (dbCharacteristic) {
                        case WarmUpTemperature:
                            repository.executeTransaction(r -> {
                                // Signed 16-bit value in hundredths of a degree; a raw -250
                                // becomes -2.5.
                                final float outsideTemperature = c.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0) / 100f;
                                realmDevice.setOutsideTemperature(outsideTemperature);
                            });
                            break;
                        case WarmUpAlarms:
                            // setupDevice resets blockAlarms to false at the start of every setup;
                            // while it is true, alarm notifications are ignored.
                            if (device.blockAlarms) {
                                break;
                            }

                            // The decode below reads eight bytes, so the value must hold at least
                            // eight.
                            final byte[] b = c.getValue();

                            long l;
                            // Little-endian assembly with b[0] as the lowest byte. For the bytes
                            // 10 00 00 00 02 00 00 00 in hex, l is 0x0000000200000010, the
                            // timestamp is 16 and the type bits are 2.
                            l = ((long) b[7] & 0xFF) << 56;
                            l |= ((long) b[6] & 0xFF) << 48;
                            l |= ((long) b[5] & 0xFF) << 40;
                            l |= ((long) b[4] & 0xFF) << 32;
                            l |= ((long) b[3] & 0xFF) << 24;
                            l |= ((long) b[2] & 0xFF) << 16;
                            l |= ((long) b[1] & 0xFF) << 8;
                            l |= b[0] & 0xFF;

                            // After filter conversion, the remaining long contains a UNIX timestamp.
                            long timestamp = l & 0xFFFFFFFFL;

                            // Do nothing if the timestamp does not exist.
                            if (timestamp == 0xFFFFFFFFL) {
                                break;
                            }

                            // After conversion, the remaining long contains alarm type information.
                            final Alarm.Type type = Alarm.Type.lookup((int) (0x03 & (l >> 32)));
                            // Only two bits of the upper word choose the type, so lookup sees only
                            // 0 to 3. A null result, or the pickup-time-triggered type, ends the
                            // handling of this notification.
                            if (type == null || type == Alarm.Type.POWER_ALARM_TRIGGERED_BY_PICKUP_TIME) {
                                break;
                            }

                            final Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(TimeUnit.SECONDS.toMillis(timestamp));
                            // Shifts the instant back by the default time zone's offset at that
                            // instant. With an offset of +1 hour, a timestamp of 7200 seconds ends
                            // up at 3600 seconds since the epoch.
                            cal.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(cal.getTimeInMillis()));

                            // Type order: 0 write trigger, 1 pickup time, 2 ignition
                            final String title;
                            final String message;
                            // The type ordinal picks the string resources; any other ordinal
                            // leaves the title and message empty.
                            switch (type.ordinal()) {
                                case 0:
                                    title = service.getString(R.string.bluetooth_warmupalarm_writetrigger_title);
                                    message = service.getString(R.string.bluetooth_warmupalarm_writetrigger_body,
                                            service.getString(R.string.warmup_feature_name));
                                    break;
                                case 1:
                                    title = service.getString(R.string.bluetooth_warmupalarm_pickuptime_title);
                                    message = service.getString(R.string.bluetooth_warmupalarm_pickuptime_body,
                                            service.getString(R.string.warmup_feature_name));
                                    break;
                                case 2:
                                    title = service.getString(R.string.bluetooth_warmupalarm_ignition_title);
                                    message = service.getString(R.string.bluetooth_warmupalarm_ignition_body);
                                    break;
                                default:
                                    title = "";
                                    message = "";
                                    break;
                            }

                            // Built before the storage decision, so storage and the notification
                            // use the same object.
                            final Alarm alarm = new Alarm(type.value, title, message, false, Alarm.IconTag.WARM_UP_FUTURA_II.value, cal.getTime());

                            // We ignore alarms from past.
                            final boolean storeAlarm;
                            // Ordinal 1 is always stored, ordinal 2 only when
                            // DBConverter.isNewAlarm accepts the timestamp, and every other
                            // ordinal is never stored.
                            switch (type.ordinal()) {
                                case 1:
                                    storeAlarm = true;
                                    break;
                                case 2:
                                    storeAlarm = DBConverter.isNewAlarm(timestamp);
                                    break;
                                default:
                                    storeAlarm = false;
                                    break;
                            }

                            if (storeAlarm) {
                                // Appended inside a transaction because the alarm list belongs to
                                // a managed record.
                                repository.executeTransaction(r -> realmDevice.getAlarms().add(alarm));
                            }

                            if (DBConverter.isNewAlarm(timestamp)) {
                                // A notification appears only for a new alarm, and it is
                                // suppressed for write-triggered alarms while the application's
                                // mContext is a Futura2SettingsActivity.
                                if (!(DEFALinkApplication.mContext instanceof Futura2SettingsActivity)
                                        || type.value != Alarm.Type.POWER_ALARM_TRIGGERED_BY_WRITE.value) {
                                    service.showNotification(realmDevice, alarm);
                                }
                            }

                            break;
                        case WarmUpRelaysActive:
                            // An unsigned byte of exactly 1 means true, and any other value means
                            // false; the cable and ignition cases use the same rule.
                            repository.executeTransaction(r -> realmDevice.setWarmUpRelaysActive(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1));
                            break;
                        case WarmUpCable:
                            repository.executeTransaction(r -> realmDevice.setWarmUpCableConnected(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1));
                            break;
                        case GenericIgnition:
                            repository.executeTransaction(r -> realmDevice.setGenericIgnition(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1));
                            break;
                        case WarmUpMode:
                            repository.executeTransaction(r -> realmDevice.setWarmUpMode(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)));
                            break;
                        case WarmUpNextPickupStamp:
                            // Stored as the unsigned 32-bit value read from offset 0.
                            repository.executeTransaction(r -> realmDevice.setWarmUpNextPickupTimestamp(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0)));
                            break;
                    }
                }, e -> {
                    // On error the address is freed first, so the recursive call passes the guard
                    // and subscribes again.
                    monitoredDevices.remove(device.getAddress());
                    monitorDevice(device);
                }, () -> monitoredDevices.remove(device.getAddress())));
    }

    public final void monitorDeviceConnection(RxBluetoothDevice device) {
        // Guard against a second connection subscription for the same address.
        if (monitoredDeviceConnections.contains(device.getAddress())) {
            return;
        }

        monitoredDeviceConnections.add(device.getAddress());

        disposable.add(device
                .onConnectionStateChange
                .doOnNext(operation -> {
                    // The device is looked up by the event's address rather than taken from the
                    // captured one. Once remove() has dropped the address, events are ignored and
                    // no reconnect starts.
                    RxBluetoothDevice retryDevice = devices.get(operation.macAddress);
                    if (retryDevice == null) {
                        return;
                    }

                    switch (operation.newState) {
                        case BluetoothGatt.STATE_CONNECTED:
                            // setupDevice returns early while the address is whitelisted, for
                            // example during the setup that produced this connection.
                            setupDevice(retryDevice);
                            break;
                        case BluetoothGatt.STATE_DISCONNECTED:
                            // The connection is closed and its gatt dropped, and the address is
                            // taken off the whitelist so that the delayed setupDevice call, 5
                            // milliseconds later, is allowed to proceed.
                            retryDevice.close();
                            retryDevice.gatt = null;
                            whiteList.remove(retryDevice.getAddress());

                            Journal.log("Schedule delayed connection setup after disconnect");
                            Schedulers.single().scheduleDirect(() -> {
                                setupDevice(retryDevice);
                            }, 5, TimeUnit.MILLISECONDS);
                            break;
                    }
                })
                .takeUntil(device.onRemoved)
                .takeUntil(receiver.onAdapterStateChange)
                .subscribeOn(Schedulers.single())
                .observeOn(scheduler)
                .subscribe(op -> {
                    // A connected state is handled by the setup subscriber, which clears the
                    // offline flag after reading attributes. Here DISCONNECTED sets offline true,
                    // while other states such as connecting set it to false.
                    if (op.newState != BluetoothGatt.STATE_CONNECTED) {
                        // Update the device connection state
                        repository.executeTransactionAsync(r -> {
                            final Device realmDevice = r.where(Device.class).equalTo("id", op.macAddress).findFirst();
                            if (realmDevice == null) {
                                return;
                            }

                            realmDevice.setOffline(op.newState == BluetoothGatt.STATE_DISCONNECTED);
                        });
                    }
                }, e -> {
                    // Same recovery as in monitorDevice: free the address, then subscribe again.
                    monitoredDeviceConnections.remove(device.getAddress());
                    monitorDeviceConnection(device);
                }, () -> monitoredDeviceConnections.remove(device.getAddress())));
    }

    @Override
    public void onCreate(Scheduler scheduler) {
        // Must come first: the streams below and every later setup observe on this scheduler.
        this.scheduler = scheduler;

        // Feeds the notification handler in monitorDevice.
        realmDevices = repository.where()
                .equalTo("family", "BLUETOOTH")
                .findAll();

        disposable.add(receiver
                .onAdapterStateChange
                .doOnNext(state -> {
                    switch (state) {
                        // Each tracked device gets its setup scheduled 5 seconds after the adapter
                        // turns on.
                        case BluetoothAdapter.STATE_ON:
                            for (RxBluetoothDevice device : devices.values()) {
                                Journal.log("Schedule delayed connection setup when adapter is turned on");
                                Schedulers.single().scheduleDirect(() -> {
                                    setupDevice(device);
                                }, 5, TimeUnit.SECONDS);
                            }
                            checkForeground();
                            break;

                        case BluetoothAdapter.STATE_OFF:
                            // Clearing the whitelist lets setupDevice proceed once the adapter is
                            // back on.
                            for (RxBluetoothDevice device : devices.values()) {
                                whiteList.remove(device.getAddress());
                            }
                            checkForeground();
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // Connections are torn down while the adapter is still turning off,
                            // before STATE_OFF arrives.
                            for (RxBluetoothDevice device : devices.values()) {
                                device.disconnect();
                                device.close();
                                device.gatt = null;
                            }
                            break;
                    }
                })
                .subscribeOn(Schedulers.single())
                .observeOn(this.scheduler)
                .subscribe(s -> {
                    // Only STATE_OFF marks every stored Bluetooth record offline; other states are
                    // handled in doOnNext alone.
                    if (s != BluetoothAdapter.STATE_OFF) {
                        return;
                    }

                    repository.executeTransactionAsync(r -> {
                        RealmResults<Device> devices = r.where(Device.class).equalTo("family", "BLUETOOTH").findAll();
                        for (Device device : devices) {
                            device.setOffline(true);
                        }
                    });
                }));

        // Startup reconnection: on the first valid load, every stored Bluetooth record is marked
        // offline and then connected by its id.
        disposable.add(repository
                .where()
                // only Bluetooth devices
                .equalTo("family", "BLUETOOTH")
                .findAll()
                .asFlowable()
                .filter(RealmResults::isLoaded)
                .filter(objects -> objects.isValid())
                // we are only interested in the first load
                .take(1)
                // set all Bluetooth devices to OFFLINE, when the DevicesController is created
                .flatMapIterable(objects -> objects)
                .doOnNext(device -> repository.executeTransaction(r -> {
                    // The record is looked up again by id inside the transaction instead of using
                    // the emitted object.
                    final Device realmDevice = repository.where().equalTo("id", device.getId()).findFirst();
                    if (realmDevice == null) {
                        return;
                    }

                    realmDevice.setOffline(true);
                }))
                // read the device ids to connect to the devices
                .map(Device::getId)
                .subscribeOn(this.scheduler)
                .observeOn(Schedulers.single())
                .subscribe(deviceId -> {
                    // The stored id is used as the MAC address. The device goes into the map
                    // before setupDevice, because setupDevice rejects addresses that are not in
                    // it.
                    final BluetoothDevice btDevice = adapter.getRemoteDevice(deviceId);
                    final RxBluetoothDevice device = new RxBluetoothDevice(btDevice);

                    devices.put(deviceId, device);
                    setupDevice(device);
                }, e -> Journal.log(e.getMessage())));

        // Runs at once, while the startup stream fills devices asynchronously.
        checkForeground();
    }

    @Override
    public void onDestroy() {
        // The repository is closed and the subscriptions disposed first, so no callback writes
        // records afterwards; the devices are then closed on the single scheduler.
        repository.close();
        disposable.dispose();

        Schedulers.single().scheduleDirect(() -> {
            for (RxBluetoothDevice device : devices.values()) {
                device.disconnect();
                device.close();
                device.gatt = null;
            }
        });
    }

    public void remove(String id) {
        // Dropping the map entry before device.remove() makes any reconnect scheduled later stop
        // at the containsKey guard in setupDevice.
        Schedulers.single().scheduleDirect(() -> {
            final RxBluetoothDevice device = devices.get(id);
            if (device != null) {
                Journal.log("Removing device " + device.getAddress());
                devices.remove(id);
                device.remove();
            }
            checkForeground();
        });

        // The stored record is deleted in an async transaction; a missing record is ignored.
        scheduler.scheduleDirect(() -> {
            repository.executeTransactionAsync(r -> {
                Device device = r.where(Device.class).equalTo("id", id).findFirst();
                if (device == null) {
                    return;
                }
                device.deleteFromRealm();
            });
        });

    }

    public void saveDevice(Device device) {
        // Saved on the controller's scheduler, like other repository work here.
        scheduler.scheduleDirect(() -> {
            repository.save(device);
        });
    }

    public void setIsScanning(boolean isScanning) {
        // An unchanged value returns early, so checkForeground runs only on a real change.
        if (this.isScanning == isScanning) {
            return;
        }

        this.isScanning = isScanning;
        checkForeground();
    }

    /**
     *
     * Connect to the device:
     * Retry up to 3 times. If, after 1 minute, the connection failed, try again.
     */
    public final void setupDevice(RxBluetoothDevice device) {

        // Any guard stops setup: already setting up, adapter disabled, already whitelisted, or no
        // longer tracked.
        if (settingUpDevices.contains(device.getAddress())) {
            return;
        }

        if (!adapter.isEnabled()) {
            Journal.log("Adapter is off");
            return;
        }

        if (whiteList.contains(device.getAddress())) {
            Journal.log("Device in white list");
            return;
        }

        if (!devices.containsKey(device.getAddress())) {
            Journal.log("Re-connection canceled, because device " + device.getAddress() + " has been removed.");
            return;
        }

        // Both guard lists are filled before subscribing, so a connection event that fires during
        // setup cannot start a second chain.
        device.blockAlarms = false;
        whiteList.add(device.getAddress());
        settingUpDevices.add(device.getAddress());

        Journal.log("Connecting to device " + device.getAddress() + "...");

        // A one-slot holder lets the callbacks refer to the subscription before the assignment
        // finishes.
        final Disposable[] setup = new Disposable[1];
        // retry(3) allows up to four connect attempts. The timeout raises an error if no result
        // arrives within 60 seconds, and takeUntil stops the chain once the device is removed.
        setup[0] = device
                .connect(service, true)
                .subscribeOn(scheduler)
                .retry(3)
                .observeOn(Schedulers.single())
                .takeUntil(device.onRemoved)
                .timeout(60, TimeUnit.SECONDS)
                .concatMap(isConnected -> createBondIfConnected(device, isConnected))
                .concatMap(bondState -> device.discoverServices())
                .concatMap(operation -> device.readAttributes(firmwareAttributes))
                .concatMap(list -> device.readAttributes(timesetAttributes))
                .concatMap(list -> {
                    device.setClock();
                    return device.writeAttributes(timesetAttributes);
                })
                .concatMap(list -> device.readAttributes(commonAttributes))
                .concatMap(list -> device.enableNotifications(notificationAttributes, true))
                .take(1)
                .doOnNext(op -> {
                    // The monitors are registered again here because both streams end on
                    // connection or adapter events, and the connection priority is requested once
                    // the link is ready.
                    monitorDevice(device);
                    monitorDeviceConnection(device);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Journal.log("Request connection priority");
                        device.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                    }
                })
                .observeOn(scheduler)
                .subscribe(op -> repository.executeTransactionAsync(r -> {
                    // Copies the values read during setup into the stored record and marks it
                    // online. An api below 14 sets upgradeAvailable and notifications to 1.
                    final Device realmDevice = r.where(Device.class).equalTo("id", device.getAddress()).findFirst();
                    if (realmDevice == null) {
                        return;
                    }
                    final int api = device.getIntValue(DBCharacteristic.FirmwareApiVersion.uuid, 17, 0);
                    realmDevice.setOffline(false);
                    realmDevice.setAlias(device.getStringValue(DBCharacteristic.FirmwareAlias.uuid, 0));
                    realmDevice.setUpgradeAvailable(api < 14);
                    realmDevice.setApiVersion(api);
                    realmDevice.setBuildNumber(device.getIntValue(DBCharacteristic.FirmwareBuildNumber.uuid, 34, 0));
                    realmDevice.setHardwareVersion(device.getIntValue(DBCharacteristic.FirmwareHwVersion.uuid, 17, 0));
                    realmDevice.setNotifications(api < 14 ? 1 : 0);
                    realmDevice.setWarmUpMode(device.getIntValue(DBCharacteristic.WarmUpMode.uuid, 17, 0));
                    realmDevice.setOutsideTemperature(device.getIntValue(DBCharacteristic.WarmUpTemperature.uuid, 34, 0) / 100f);
                    realmDevice.setWarmUpNextPickupTimestamp(device.getIntValue(DBCharacteristic.WarmUpNextPickupStamp.uuid, 20, 0));
                    realmDevice.setWarmUpRelaysActive(device.getIntValue(DBCharacteristic.WarmUpRelaysActive.uuid, 17, 0) == 1);
                    realmDevice.setWarmUpCableConnected(device.getIntValue(DBCharacteristic.WarmUpCable.uuid, 17, 0) == 1);
                    realmDevice.setWeeklyProgram1(device.getStringValue(DBCharacteristic.WarmUpWeeklyProgram1.uuid, 0));
                    realmDevice.setWeeklyProgram2(device.getStringValue(DBCharacteristic.WarmUpWeeklyProgram2.uuid, 0));
                    realmDevice.setBatteryVoltage(device.getIntValue(DBCharacteristic.GenericBatteryVoltage.uuid, 18, 0) / 100f);
                    realmDevice.setGenericIgnition(device.getIntValue(DBCharacteristic.GenericIgnition.uuid, 17, 0) == 1);
                }), e -> {
                    // Full teardown: disconnect, close, free both guards and drop the
                    // subscription, then try again after 5 seconds.
                    Journal.log("Error when setting up device: " + e.getMessage());
                    device.disconnect();
                    device.close();
                    device.gatt = null;
                    whiteList.remove(device.getAddress());
                    settingUpDevices.remove(device.getAddress());
                    forget(setup);

                    Schedulers.single().scheduleDirect(() -> {
                        setupDevice(device);
                    }, 5, TimeUnit.SECONDS);
                }, () -> {
                    // Only settingUpDevices is cleared; the address stays whitelisted, so later
                    // connected events do not restart setup until a disconnect.
                    settingUpDevices.remove(device.getAddress());
                    forget(setup);
                });
        disposable.add(setup[0]);
        // If the chain already ended synchronously, its callbacks ran before setup[0] was set, so
        // it is removed here instead.
        if (setup[0].isDisposed()) {
            forget(setup);
        }
    }

    /**
     * delete removes the subscription from the composite without disposing it; holder[0] is null
     * when a callback runs before the assignment.
     */
    private void forget(Disposable[] holder) {
        if (holder[0] != null) {
            disposable.delete(holder[0]);
        }
    }
}
