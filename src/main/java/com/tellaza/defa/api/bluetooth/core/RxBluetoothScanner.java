package com.tellaza.defa.api.bluetooth.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import com.tellaza.defa.api.bluetooth.util.ScanData;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Exposes the {@link BluetoothDevice} scanning API of {@link BluetoothAdapter} by wrapping provided
 * callbacks in a <a href="http://reactivex.io">ReactiveX</a> type system.
 * <p>
 * This class manages the lifecycle of a {@link BluetoothLeScanner} if the device is running
 * Lollipop or later, or it directly interacts with the {@link BluetoothAdapter} on older devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RxBluetoothScanner
{
	/**
	 * Kept so stop() can pass the same instance that started the scan. Each start() replaces it,
	 * so only the latest scan can be stopped.
	 */
	public ScanCallback scanCallback = null;

	public BluetoothAdapter adapter;

	public final PublishSubject<ScanData> onDeviceFound = PublishSubject.create();
	public final PublishSubject<Boolean> onScanStop = PublishSubject.create();

	/**
	 * Pre-Lollipop path: each callback emits ScanData without a ScanResult, and RSSI is dropped.
	 */
	public BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> onDeviceFound
			.onNext(new ScanData(null, device, scanRecord));

	public RxBluetoothScanner(BluetoothAdapter adapter, RxBluetoothReceiver receiver) {
		this.adapter = adapter;
	}

	/**
	 * Executes a scan operation and emits a {@link Boolean} of the scan state when the request has
	 * been sent.
	 *
	 * @return An {@link Observable} which emits a {@link Boolean} of the scan state when the
	 *         request has been sent.
	 */
	public Observable<Boolean> start() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scanCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
					new ScanCallback()
					{
						@Override
						public void onBatchScanResults(List<ScanResult> results) {
							super.onBatchScanResults(results);
						}

						@Override
						public void onScanFailed(int errorCode) {
							super.onScanFailed(errorCode);
						}

						@Override
						public void onScanResult(int callbackType, ScanResult result) {
							super.onScanResult(callbackType, result);
							// Results without a scan record are dropped, because ScanData needs
							// its bytes.
							if(result != null && result.getScanRecord() != null) {
								onDeviceFound.onNext(
										new ScanData(result, result.getDevice(),
													 result.getScanRecord().getBytes()));
							}
						}
					} : null;

			// the scanner is unavailable while Bluetooth is turned off
			final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
			// Emits false instead of throwing, so callers can retry once the adapter is on.
			if(scanner == null)
				return Observable.just(false);
			scanner.startScan(scanCallback);
			return Observable.just(true);
		}

		// Emits whatever startLeScan reports for whether the scan began.
		return Observable.just(adapter.startLeScan(leScanCallback));
	}

	/**
	 * Ends a previously started scan.
	 */
	public void stop() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

			if(scanner != null && scanCallback != null) {
				scanner.stopScan(scanCallback);
			}
		}
		else {
			adapter.stopLeScan(leScanCallback);
		}
		// Emitted on every call, even when no scan was running or the scanner was unavailable.
		onScanStop.onNext(true);

	}
}
