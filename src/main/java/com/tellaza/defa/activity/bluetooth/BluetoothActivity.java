package com.tellaza.defa.activity.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.activity.PermissionsActivity;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.DaggerNullBluetoothComponent;
import com.tellaza.defa.api.bluetooth.NullBluetoothComponent;
import com.tellaza.defa.api.bluetooth.NullBluetoothModule;

/**
 * Abstract BluetoothActivity binds to BluetoothService on behalf of every inheriting subclass.
 * It wraps the bindService call so subclasses do not have to deal with it.
 *
 *<b>abstract method:</b>
 * onServiceConnected(BluetoothComponent bluetoothComponent)
 * invoked once the service connection has been established
 *<b>lifecycle:</b>
 *
 *   whenever the service connects successfully, we use the binder to get the service instance
 *   and hand its bluetooth component to the subclass. Devices without BLE support get
 *   onServiceNotAvailable with a null bluetooth component instead.
 */
public abstract class BluetoothActivity extends PermissionsActivity {

    /**
     * This same instance is passed to bindService and unbindService, so it must stay the one
     * object for the life of the activity.
     */
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {


            // Assumes the binder is the service's LocalBinder, which only holds while the service
            // runs in this process; any other binder type throws ClassCastException here.
            BluetoothService bluetoothService = ((BluetoothService.LocalBinder)service).getService();
                    // Binding is asynchronous, so this runs on the main thread after onCreate has
                    // returned, and views set up by subclasses are ready. The component is built on
                    // the service's Bluetooth thread: queue behind that, then hand it over here.
                    bluetoothService.bluetoothScheduler.scheduleDirect(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (!isDestroyed()) BluetoothActivity.this.onServiceConnected(bluetoothService.bluetoothComponent);
                    }));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };



    /**
     * Binds to the BluetoothService.class
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //first and foremost: check if the device running this code has BLE capabilities
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            // BIND_AUTO_CREATE starts the service if it is not already running.
            bindService(new Intent(this, BluetoothService.class),
                    this.connection,
                    Context.BIND_AUTO_CREATE);

        }else{

            //no BLE available: build the null bluetooth component instead

            NullBluetoothComponent appComponent = DaggerNullBluetoothComponent.builder().nullBluetoothModule(
                    new NullBluetoothModule())
                    .appComponent(((DEFALinkApplication)getApplication()).getAppComponent()).build();

            // Called synchronously from onCreate, so the subclass onCreate still runs after super
            // returns even when the default finishes the activity.
            this.onServiceNotAvailable(appComponent);

        }

    }

    /**
     * Unbinds from the BluetoothService and MUST be invoked at the end of subclass override method
     */
    @Override public void onDestroy() {

        // Repeats the onCreate feature check so unbinding only happens when a bind was made;
        // unbinding a connection that was never bound throws IllegalArgumentException.
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * We expect the subclass to perform the needed action upon successful binding
     * Whatever the subclass does, we can only be sure that bluetooth service has been connected
     * and we have recieved a bluetooth component interface instance
     * @param bluetoothComponent
     */
    public abstract void onServiceConnected(BluetoothComponent bluetoothComponent);


    /**
     * Default reaction on devices without BLE: a toast, then the activity closes. Overrides that
     * keep the screen open must not call super.
     */
    public void onServiceNotAvailable(NullBluetoothComponent bluetoothComponent){
        Toast.makeText(getApplicationContext(), "No BLE service", Toast.LENGTH_LONG).show();
        finish();
    }
}
