/*
 * Wraps one Bluetooth LE device and its GATT client, republishing each platform GATT callback on a
 * matching PublishSubject and returning each operation (connect, bond, discover, read, write,
 * notification setup) as an Observable that merges the result subject with a Completable that
 * sends the request on subscribe. Callers connect first and then discover services, which fills
 * the shared characteristics map by UUID; reads, writes and notification setup look
 * characteristics up in that map. Batch methods run one request at a time with concatMap and
 * collect the results with buffer. setClock only fills cached characteristic values, which
 * writeAttributes can then send.
 */
package com.tellaza.defa.api.bluetooth.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import com.tellaza.defa.api.bluetooth.util.DBConverter;

import com.crashlytics.android.Crashlytics;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.BondData;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DBDescriptor;
import com.tellaza.defa.api.bluetooth.util.GattOperation;
import com.tellaza.defa.bugshaker.Journal;
import com.tellaza.defa.utility.TimeClusterSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Represents a single Bluetooth LE device. This object wraps critical callbacks in a <a
 * href="http://reactivex.io">ReactiveX</a> type system.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RxBluetoothDevice
{
	/**
	 * Null until connect calls connectGatt; each connect subscription closes the previous client
	 * and replaces it, and remove sets it back to null.
	 */
	public BluetoothGatt gatt;
	public BluetoothDevice device;

	public Boolean blockAlarms = false;

	/**
	 * Characteristics keyed by UUID, filled by successful service discovery and refreshed by every
	 * read and change callback; write callbacks do not update it. Lookups for UUIDs that were
	 * never discovered return null.
	 */
	public Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

	/**
	 * Emits true each time remove is called, before the link is disconnected.
	 */
	public final PublishSubject<Boolean> onRemoved = PublishSubject.create();
	public final PublishSubject<GattOperation> onConnectionStateChange = PublishSubject.create();
	public final PublishSubject<GattOperation> onServicesDiscovered = PublishSubject.create();
	public final PublishSubject<GattOperation> onCharacteristicRead = PublishSubject.create();
	public final PublishSubject<GattOperation> onCharacteristicWrite = PublishSubject.create();
	/**
	 * Carries notifications and indications: status and newState are always 0 here.
	 */
	public final PublishSubject<GattOperation> onCharacteristicChanged = PublishSubject
			.create();
	public final PublishSubject<GattOperation> onDescriptorRead = PublishSubject.create();
	public final PublishSubject<GattOperation> onDescriptorWrite = PublishSubject.create();

	/**
	 * Not final: write replaces it after each refused write, so only observers subscribed before
	 * that failure see its single exception.
	 */
	public PublishSubject<BluetoothException> onCharacteristicWriteFailed = PublishSubject.create();

	/**
	 * Passed to connectGatt. Each override wraps the device address, status, new state and the
	 * characteristic or descriptor in a GattOperation and emits it on the matching subject; the
	 * subjects are shared by all pending requests, so consumers filter by UUID.
	 */
	public BluetoothGattCallback gattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic)
		{
			super.onCharacteristicChanged(gatt, characteristic);
			// Stores the notified characteristic so getIntValue and getStringValue return the
			// latest pushed value.
			characteristics.put(characteristic.getUuid(), characteristic);
			onCharacteristicChanged.onNext(new GattOperation(gatt.getDevice()
																	.getAddress(),
							0, 0, characteristic, null));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic,
										 int status)
		{
			super.onCharacteristicRead(gatt, characteristic, status);
			final DBCharacteristic dbCharacteristic = DBCharacteristic.lookup(characteristic
																					  .getUuid());
			Journal.log("Did read characteristic " + (dbCharacteristic == null ?
					characteristic.getUuid().toString() : dbCharacteristic.toString()));
			characteristics.put(characteristic.getUuid(), characteristic);
			onCharacteristicRead
					.onNext(new GattOperation(gatt.getDevice().getAddress(), status,
											  0, characteristic, null));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Writes to the DFU packet characteristic are not logged.
			if (!DBCharacteristic.lookup(characteristic.getUuid())
								 .equals(DBCharacteristic.DFUPacket)) {
				final DBCharacteristic dbCharacteristic = DBCharacteristic
						.lookup(characteristic.getUuid());
				Journal.log("Did write characteristic " + (dbCharacteristic == null ?
						characteristic.getUuid().toString() : dbCharacteristic.toString()));
			}
			onCharacteristicWrite
					.onNext(new GattOperation(gatt.getDevice().getAddress(), status,
											  0, characteristic, null));
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			super.onConnectionStateChange(gatt, status, newState);
			Journal.log("Connection state changed " + String.valueOf(newState) + " " +
								RxBluetoothDevice.this.getAddress());
			onConnectionStateChange
					.onNext(new GattOperation(gatt.getDevice().getAddress(), status, newState,
											  null,
											  null));
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
									 int status)
		{
			super.onDescriptorRead(gatt, descriptor, status);
			onDescriptorRead.onNext(new GattOperation(gatt.getDevice().getAddress(), status,
													  0, null, descriptor));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
									  int status)
		{
			super.onDescriptorWrite(gatt, descriptor, status);
			onDescriptorWrite.onNext(new GattOperation(gatt.getDevice().getAddress(), status,
													   0, null, descriptor));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			super.onServicesDiscovered(gatt, status);
			Journal.log("Did discover services for " + RxBluetoothDevice.this
					.getAddress());

			// The map is filled only on success, but the event is emitted for every status so
			// checkDiscoveryStatus can fail the stream.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				for(final BluetoothGattService service : gatt.getServices()) {
					for(BluetoothGattCharacteristic c : service.getCharacteristics()) {
						characteristics.put(c.getUuid(), c);
					}
				}
			}

			// The address is null here, unlike the other callbacks.
			onServicesDiscovered.onNext(new GattOperation(null, status, 0, null, null));
		}
	};

	public RxBluetoothDevice(BluetoothDevice device) {
		this.device = device;
	}

	/**
	 * Only GATT_FAILURE raises an error; any other status, including other non-success codes,
	 * passes through.
	 */
	public static void checkDiscoveryStatus(GattOperation operation)
			throws Exception
	{
		if(operation.status == BluetoothGatt.GATT_FAILURE) {
			Journal.log("Failed to discover services");
			throw new BluetoothException(BluetoothException.Error.GATT_FAILURE);
		}
	}

	/**
	 * Releases the GATT client but keeps the reference, so gatt stays non-null until remove.
	 */
	public void close() {
		if(gatt != null)
			gatt.close();
	}

	/**
	 * If a client exists and the manager reports the device connected, emits true once and
	 * completes. Otherwise it emits true on each connected event and does not complete by itself.
	 */
	public Observable<Boolean> connect(final Context context, final boolean autoConnect) {
		if(gatt != null) {
			// BluetoothGatt#getConnectionState is unsupported, the manager has to be asked
			final BluetoothManager manager = context == null ? null :
					(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if(manager != null && manager.getConnectionState(device, BluetoothProfile.GATT) ==
					BluetoothProfile.STATE_CONNECTED)
				return Observable.just(true);
		}
		// The connect call runs on subscribe, once the subject holds the observer: a PublishSubject
		// does not replay, so an event fired before the observer is added would be lost.
		return onConnectionStateChange.mergeWith(Completable.fromAction(() -> {
			// A retry resubscribes: the GATT client of the failed attempt is released first.
			close();
			// From API 23 the LE transport is requested explicitly; older platforms take no
			// transport argument.
			if(Build.VERSION.SDK_INT >= 23) {
				gatt = device.connectGatt(context, autoConnect, gattCallback,
										  BluetoothDevice.TRANSPORT_LE);
			}
			else
				gatt = device.connectGatt(context, autoConnect, gattCallback);
			// connectGatt can return null; that becomes an error on the stream instead of a later
			// null dereference.
			if(gatt == null)
				throw new BluetoothException(BluetoothException.Error.GATT_FAILURE);

		})).filter(operation -> {
			// Statuses 257 and 133, or any disconnected state, fail the stream; any other event is
			// dropped unless its state is connected. For example, status 0 with STATE_CONNECTING
			// emits nothing and the stream keeps waiting.
			if(operation.status == 257 || operation.status == 133 ||
					operation.newState == BluetoothProfile.STATE_DISCONNECTED)
				throw new BluetoothException(
								   BluetoothException.Error.CONNECTION_FAILED);
			else
				return operation.newState == BluetoothProfile.STATE_CONNECTED;
		}).map(BluetoothGatt -> true);
	}

	/**
	 * Emits only BondData whose state is BOND_BONDED. When joining a bond already in progress,
	 * createBond is not called again, and the receiver's subject does not complete on its own.
	 */
	public Observable<BondData> createBond(final RxBluetoothReceiver receiver) {
		// Deferred so the bond state is read at subscribe time. A bond already in progress is
		// joined, an existing bond completes at once, and otherwise createBond is called on
		// subscribe, after the receiver's subject holds the observer.
		return Observable.defer(() -> {
			int bondState = device.getBondState();
			if(bondState == BluetoothDevice.BOND_BONDING)
				return receiver.onBondingStateChange;
			else if
					(bondState == BluetoothDevice.BOND_BONDED)
				return Observable.just(new BondData(device, BluetoothDevice.BOND_BONDED, 0));
			// The receiver reports bond changes for every device, so the filter below also checks
			// this device's own bond state.
			return receiver.onBondingStateChange.mergeWith(Completable.fromAction(device::createBond));
		}).filter(bondData -> bondData.bondState == BluetoothDevice.BOND_BONDED &&
				device.getBondState() == BluetoothDevice.BOND_BONDED);
	}

	/**
	 * Only drops the link; close is still needed to release the client.
	 */
	public void disconnect() {
		if(gatt != null)
			gatt.disconnect();
	}

	/**
	 * Each UUID is mapped through DBCharacteristic.lookup and handled one at a time, because each
	 * inner stream ends after one descriptor write. buffer emits a single list, e.g. three UUIDs
	 * give one list of three results. buffer needs a positive count, so the list must not be
	 * empty.
	 */
	public Observable<List<GattOperation>> enableNotifications(
			final List<UUID> characteristics, boolean indicate)
	{
		return Observable.fromIterable(characteristics)
						 .concatMap(
								 characteristic1 -> setCharacteristicNotification(
										 DBCharacteristic.lookup(characteristic1),
										 indicate))
						 .buffer(characteristics.size());
	}

	public String getAddress() {
		return device.getAddress();
	}

	/**
	 * Returns null for a UUID not found during discovery or a read or change callback.
	 */
	public BluetoothGattCharacteristic getCharacteristic(final UUID characteristic) {
		return characteristics.get(characteristic);
	}

	/**
	 * The UUID must be in the map, otherwise the lookup returns null and getIntValue is called on
	 * null.
	 */
	public int getIntValue(final UUID characteristic, final int formatType,
						   final int offset)
	{
		return characteristics.get(characteristic).getIntValue(formatType, offset);
	}

	public String getStringValue(final UUID characteristic, final int offset) {
		return characteristics.get(characteristic).getStringValue(offset);
	}

	/**
	 * Takes a Disposable so it could be passed as a doOnSubscribe consumer.
	 */
	public final void discoverServices(final Disposable ignored) throws Exception {
		// Needs gatt from a prior connect.
		gatt.discoverServices();
	}

	/** Starts discovery on subscribe, after the subject holds the observer; a GATT_FAILURE result fails the stream. */
	public Observable<GattOperation> discoverServices() {
		// The stream does not complete after the first result; later discovery events are emitted
		// too.
		return onServicesDiscovered.mergeWith(Completable.fromAction(() -> discoverServices(null)))
				.doOnNext(RxBluetoothDevice::checkDiscoveryStatus);
	}

	/**
	 * Values come out in input order: for [A, B], A is read and its callback awaited before B is
	 * read, giving [valueA, valueB]. The list must not be empty, because buffer needs a positive
	 * count.
	 */
	public Observable<List<byte[]>> readAttributes(final List<UUID> characteristics) {
		return Observable.fromIterable(characteristics).concatMap(
				characteristic -> {
					final DBCharacteristic
							dbCharacteristic = DBCharacteristic.lookup(characteristic);
					// onCharacteristicRead is shared by all reads, so results are matched by UUID.
					// take(1) completes each inner stream so concatMap can move on. The read is sent
					// once the subject holds the observer, so its answer cannot be missed.
					return onCharacteristicRead
							.mergeWith(Completable.fromAction(() -> gatt
									.readCharacteristic(getCharacteristic(
											dbCharacteristic.uuid))))
							.filter(operation -> operation.characteristic.getUuid()
																		 .equals(
																				 dbCharacteristic.uuid))
							.take(1).doOnNext(operation -> {
						// Only GATT_FAILURE is an error; other statuses still emit the
						// characteristic's value.
						if(operation.status == BluetoothGatt.GATT_FAILURE)
							throw new BluetoothException(
									BluetoothException.Error.GATT_FAILURE);
					}).map(operation -> operation.characteristic.getValue());
				}).buffer(characteristics.size());
	}

	/**
	 * Notifies subscribers, disconnects, removes any bond, closes the client and clears gatt, so
	 * the next connect goes straight to connectGatt.
	 */
	public void remove() {
		onRemoved.onNext(true);
		disconnect();
		if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
			try {
				// removeBond is not public API, so it is looked up by name and invoked
				// reflectively; any failure is logged and removal goes on without unbonding.
				Method m = device.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
			}
			catch(NoSuchMethodException n) {
				Crashlytics.logException(n);
				Journal.log("Method removeBond does not exist. Skipped unbonding for " +
									device.getAddress());
			}
			catch(IllegalAccessException | InvocationTargetException e) {
				Crashlytics.logException(e);
				Journal.log("Method removeBond failed. Skipped unbonding for " + device
						.getAddress());
			}

		}
		close();
		gatt = null;
	}

	public void setBlockAlarms(final Boolean blockAlarms) {
		this.blockAlarms = blockAlarms;
	}

	/**
	 * The characteristic must be in the map and have a client configuration descriptor. take(1)
	 * accepts the first descriptor-write event for any descriptor, so requests are issued one at a
	 * time, as enableNotifications does.
	 */
	public Observable<GattOperation> setCharacteristicNotification(
			final DBCharacteristic characteristic, boolean indicate)
	{
		// The descriptor write is sent once the subject holds the observer.
		return onDescriptorWrite.mergeWith(Completable.fromAction(() -> {

			final BluetoothGattCharacteristic
					gattCharacteristic = getCharacteristic(characteristic.uuid);
			final BluetoothGattDescriptor descriptor = gattCharacteristic
					.getDescriptor(DBDescriptor.CharClientConfig.uuid);

			// The local flag lets the platform deliver changes to onCharacteristicChanged; the
			// descriptor write below tells the peripheral to send them.
			gatt.setCharacteristicNotification(gattCharacteristic, indicate);

			if(indicate)
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			else
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		})).take(1).doOnNext(operation -> {
			if(operation.status == BluetoothGatt.GATT_FAILURE)
				throw new BluetoothException(BluetoothException.Error.GATT_FAILURE);
			if(indicate)
				Journal.log("Did subscribe for notifications on characteristic " +
									characteristic.toString());
			else
				Journal.log("Did unsubscribe for notification on characteristic " +
									characteristic.toString());
		});
	}

	/**
	 * Computes the current UTC seconds, the standard and DST offsets and a DST start/stop pair,
	 * and stores them as the cached values of five Timeset characteristics; nothing is sent. All
	 * five must already be in the map.
	 */
	public void setClock() {
		Journal.log("Will synchronize clock.");
		//Note: int max 2147483647 (signed) or 4294967295 (unsigned 32bit)
		final long time = Calendar.getInstance().getTimeInMillis();

		// The year is taken in the default time zone and selects the transition data.
		final int year = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR);
		final TimeClusterSettings transition = DBConverter.getDstTransitionForYear(year);
		final int stdOffset = transition.stdOffset, dstOffset = transition.dstOffset;
		final Date start, stop;
		// Before this year's DST start, start is this year's start and stop is the previous year's
		// end. Between start and end, both come from this year. After the end, stop is this year's
		// end and start is next year's start.
		if(time < transition.dstStart.getTime()) {
			final TimeClusterSettings t = DBConverter.getDstTransitionForYear(year - 1);
			start = transition.dstStart;
			stop = t.dstEnd;
		}
		else if(time < transition.dstEnd.getTime()) {
			start = transition.dstStart;
			stop = transition.dstEnd;
		}
		else {
			stop = transition.dstEnd;
			final TimeClusterSettings t = DBConverter.getDstTransitionForYear(year + 1);
			start = t.dstStart;
		}
		final java.text.DateFormat
				dateFormat = DateFormat.getDateTimeInstance();
		Journal.log("DST start: " + dateFormat.format(start.getTime()));
		Journal.log("DST stop: " + dateFormat.format(stop.getTime()));
		Journal.log("Standard offset: " + stdOffset + " min");
		Journal.log("DST offset: " + dstOffset + " min");
		final BluetoothGattCharacteristic
				atomicBts = getCharacteristic(DBCharacteristic.TimesetUtcTime.uuid);
		final Long
				unixTimeSeconds =
				System.currentTimeMillis() / 1000;
		// The masks keep the low 32 bits. For example, 0x01020304 seconds is stored as {0x04,
		// 0x03, 0x02, 0x01}.
		final byte[] timeArr = new byte[4]; //UTC time in seconds, little-endian
		timeArr[3] = (byte) ((unixTimeSeconds >> 24) & 0xFF);
		timeArr[2] = (byte) ((unixTimeSeconds >> 16) & 0xFF);
		timeArr[1] = (byte) ((unixTimeSeconds >> 8) & 0xFF);
		timeArr[0] = (byte) (unixTimeSeconds & 0xFF);
		atomicBts.setValue(timeArr);
		getCharacteristic(DBCharacteristic.TimesetZoneStdOffset.uuid)
				.setValue(DBConverter.uint16(stdOffset));
		getCharacteristic(DBCharacteristic.TimesetZoneDstOffset.uuid)
				.setValue(DBConverter.uint16(dstOffset));
		//UNIX crontab format
		final String dstStartStr = new SimpleDateFormat("m H d M * *").format(start);
		getCharacteristic(DBCharacteristic.TimesetDstStart.uuid)
				.setValue(DBConverter.stringToByteArray(dstStartStr));
		//UNIX crontab format
		final String dstStopStr = new SimpleDateFormat("m H d M * *").format(stop);
		getCharacteristic(DBCharacteristic.TimesetDstEnd.uuid)
				.setValue(DBConverter.stringToByteArray(dstStopStr));
	}

	/**
	 * Sets the write type and value on the cached characteristic, then waits for the first write
	 * callback with the same UUID and emits the value reported there.
	 */
	public Observable<byte[]> write(final DBCharacteristic characteristic,
									   final byte[] value, final int writeType)
	{
		// The write is sent once the subject holds the observer.
		return onCharacteristicWrite.mergeWith(Completable.fromAction(() -> {

			BluetoothGattCharacteristic
					gattCharacteristic = getCharacteristic(characteristic.uuid);
			gattCharacteristic.setWriteType(writeType);
			gattCharacteristic.setValue(value);
			// A false return means the platform did not accept the write: the failure is announced
			// on onCharacteristicWriteFailed, that subject is replaced, and the stream errors.
			if(!gatt.writeCharacteristic(gattCharacteristic)) {
				Journal.log("Error in write characteristic. Possible multiple writings " +
									"at the same time?");
				onCharacteristicWriteFailed
						.onNext(new BluetoothException(BluetoothException.Error.GATT_FAILURE));
				onCharacteristicWriteFailed = PublishSubject.create();
				throw new BluetoothException(BluetoothException.Error.GATT_FAILURE);
			}
		})).filter(
				operation -> operation.characteristic.getUuid().equals(characteristic.uuid))
						.take(1)
						  .doOnNext(operation -> {
							  // Only GATT_FAILURE fails; other statuses emit the value.
							  if(operation.status == BluetoothGatt.GATT_FAILURE)
								  throw new BluetoothException(
										  BluetoothException.Error.GATT_FAILURE);
						  })
						.map(operation -> operation.characteristic.getValue());
	}

	/**
	 * Sends each listed characteristic's current cached value, such as the values set by setClock,
	 * one at a time with the default write type. The list must not be empty and every UUID must
	 * already be in the map.
	 */
	public Observable<List<byte[]>> writeAttributes(final List<UUID> characteristics) {
		return Observable.fromIterable(characteristics).concatMap(
				characteristic -> write(DBCharacteristic.lookup(characteristic),
										getCharacteristic(characteristic).getValue(),
										BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT))
						.buffer(characteristics.size());
	}
}
