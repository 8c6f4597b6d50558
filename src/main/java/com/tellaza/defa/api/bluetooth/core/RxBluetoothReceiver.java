package com.tellaza.defa.api.bluetooth.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.util.BondData;
import com.tellaza.defa.bugshaker.Journal;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

/**
 * Receives global intents and acts as a {@link BluetoothService.ServiceLifecycleCallback} to
 * manage the lifecycle of its internal {@link BroadcastReceiver}.
 */

public class RxBluetoothReceiver implements BluetoothService.ServiceLifecycleCallback
{
	public Context context;

	public final PublishSubject<Integer> onAdapterStateChange = PublishSubject.create();
	public final PublishSubject<BondData> onBondingStateChange = PublishSubject.create();
	/** Whether the adapter is on: the current state first, then every change. */
	public final Observable<Boolean> onAdapterStateChangeOrInitialValue = Observable.defer(() -> {
		final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		return onAdapterStateChange.startWith(adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState());
	}).map(state -> state == BluetoothAdapter.STATE_ON);

	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored.
			if(action == null)
				return;

			switch(action) {
				case BluetoothAdapter.ACTION_STATE_CHANGED: {
					// ERROR is emitted when the extra is absent.
					final int state = intent
							.getIntExtra(BluetoothAdapter.EXTRA_STATE,
										 BluetoothAdapter.ERROR);
					onAdapterStateChange.onNext(state);
					break;
				}

				case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
					Journal.log("Bond state changed " +
										intent.getIntExtra(
												  BluetoothDevice.EXTRA_BOND_STATE, -1));
					// Missing bond extras become -1, and the device may be null if the extra is
					// absent.
					onBondingStateChange.onNext(new BondData(intent
																 .getParcelableExtra(
																		 BluetoothDevice.EXTRA_DEVICE),
															 intent
																	 .getIntExtra(
																			 BluetoothDevice.EXTRA_BOND_STATE,
																			 -1),
															 intent
																	 .getIntExtra(
																			 BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
																			 -1)));
					break;
			}
		}
	};

	/**
	 * Construct a new receiver manager. The {@link BroadcastReceiver} will start listening once
	 * {@link #onCreate(Scheduler)} is called.
	 * <p>
	 * Ensure you call {@link #onDestroy()} before process cleanup, to avoid leaking unregistered
	 * receivers.
	 *
	 * @param context  The context to register the receiver to.
	 */
	public RxBluetoothReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Scheduler scheduler)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy()
	{
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered
		// or was already removed. That case is logged, not rethrown.
		try {
			context.unregisterReceiver(receiver);
		} catch(IllegalArgumentException e) {
			Crashlytics.logException(new IllegalStateException(String
																			   .format("Could not unregister %s",
																					   receiver),
																		   e));
		}
	}
}
