/*
 * Shows a scan-and-pair screen for BLE units. The base class binds the Bluetooth service; when it
 * connects, onServiceConnected pulls dependencies out of the Dagger components, builds
 * BluetoothScannerPresenter, makes this activity its view, starts adapter and GPS monitoring and
 * starts scanning, asking for location permission first if needed. The View callbacks implemented
 * here toggle the progress indicator, pager, page indicator, pair button and menu items as
 * scanning starts, finds units and stops. The presenter is null until the service connects, so
 * several handlers check it. Cancelling and a successful connection both start WebViewActivity and
 * finish this screen.
 */
package com.tellaza.defa.activity.bluetooth.scanner;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import com.tellaza.defa.ui.ErrorBar;
import dagger.internal.Preconditions;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.BluetoothActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.adapter.BleScanAdapter;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.api.bluetooth.gatt.RxBroadcastReceiver;
import com.tellaza.defa.bugshaker.Journal;
import com.tellaza.defa.databinding.ActivityBleScanner2Binding;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.model.DeviceViewData;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.utility.Dialog;
import com.tellaza.defa.utility.HardwareUtils;
import com.tellaza.defa.utility.OnBleClickListener;
import com.tellaza.defa.utility.SystemUtils;

import io.reactivex.disposables.CompositeDisposable;

public class BluetoothScannerActivity extends BluetoothActivity implements BluetoothScannerContract.View, OnBleClickListener {

    /**
     * Holds the "serial" extra of the latest intent, set in onNewIntent.
     */
    public String serialSearch;
    /**
     * Null until onServiceConnected runs.
     */
    public BluetoothScannerPresenter presenter;
    public ActivityBleScanner2Binding binding;
    /**
     * Created in initView, which runs from onServiceConnected; before that it is null.
     */
    public BleScanAdapter adapter;
    /**
     * Holds the permission-request subscription; disposed in onDestroy.
     */
    public CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept so scan callbacks can swap menu items; null until onCreateOptionsMenu runs, hence the
     * null checks there.
     */
    public Menu menu;

    @Override public void onCreate(Bundle savedInstanceState) {
        // Binding in the base class is asynchronous, so onServiceConnected arrives after this
        // method has set up the binding below.
        super.onCreate(savedInstanceState);

        //bind the xml magic!
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_ble_scanner_2);

        //bind the click handlers
        ButterKnife.bind(this);

        // Called by hand so the launching intent's extra is read on first creation; the system
        // calls onNewIntent only for later intents.
        onNewIntent(this.getIntent());


    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ble_list, menu);
        this.menu = menu;

        // The menu may be created after scanning has already begun, so the scanning state is
        // restored here: start item hidden, spinner shown.
        if(presenter != null && presenter.isScanning) {
            menu.findItem(R.id.scanning_start).setVisible(false);
            menu.findItem(R.id.scanning_indicator).setActionView(R.layout.progress_indicator);
        }

        return true;
    }

    @Override public void onDestroy() {

        if(presenter !=null) {
            // Disposes the presenter's subscriptions before super.onDestroy unbinds the service.
            presenter.disposable.dispose();
        }
        disposable.dispose();
        super.onDestroy();
    }

    @Override public void onServiceConnected(BluetoothComponent appComponent) {

        // Casts to the generated Dagger class to read its provider fields directly; any other
        // BluetoothComponent implementation would throw ClassCastException here.
        DaggerBluetoothComponent bluetoothComponent = (DaggerBluetoothComponent)appComponent;
        BluetoothApi api = bluetoothComponent.provideBluetoothApiProvider.get();
        DeviceRepository repository = ((DaggerAppComponent)bluetoothComponent.appComponent).provideDeviceRepository();
        // checkNotNull throws NullPointerException with this message if the component returned
        // null.
        Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
        RxBroadcastReceiver receiver = ((DaggerAppComponent)bluetoothComponent.appComponent).provideRxBroadcastReceiver();
        Preconditions.checkNotNull(receiver, "Cannot return null from a non-@Nullable component method");
        HardwareUtils utils = bluetoothComponent.provideHardwareUtilsProvider.get();
        SystemUtils systemUtils = ((DaggerAppComponent)bluetoothComponent.appComponent).provideSystemUtils();
        Preconditions.checkNotNull(systemUtils, "Cannot return null from a non-@Nullable component method");

        this.presenter = new BluetoothScannerPresenter(api, repository, receiver, utils, systemUtils);
        // The view must be set before the calls below, which go through presenter.view.
        this.presenter.view = this;

        // presenter.view is this activity, so this calls initView and onAdapterStateChange here.
        this.presenter.view.initView(presenter.utils.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE),
                presenter.utils.isBleActivated());

        // Reports the adapter state once at start; monitorAdapterState follows later changes.
        this.presenter.view.onAdapterStateChange(this.presenter.utils.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON);
        this.presenter.monitorAdapterState();
        this.presenter.monitorGpsState();


        // If either location permission is missing, both are requested and the scan starts in the
        // callback; the emitted value b is not inspected.
        if(!hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)){
            //first of all we will ask the user to grant us access to his fine and coarse location
            disposable.add(requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(b -> {
                Journal.log("Did request access fine location and course location");
                presenter.startScan();
            }));
        }else{
            presenter.startScan();
        }



    }

    @Override public void onStop() {
        super.onStop();
        // Scanning stops whenever the screen leaves the foreground, including when help opens the
        // help screen; the menu scan item starts it again. No presenter before the service connected.
        if (presenter != null) presenter.stopScan();
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //take serialSearch from this intent;
        //if there was no intent at all, leave serialSearch empty
        this.serialSearch = intent != null ? intent.getStringExtra("serial") : "";
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones not listed here.
        switch(item.getItemId()){
            case android.R.id.home:
                // Up in the action bar cancels the scan just like the cancel button.
                cancelScan();
                break;
            case R.id.scanning_start:
                if (presenter != null) presenter.startScan();
                break;
        }
        return true;
    }

    /**
     * Does not call super; cancelScan does the finishing itself.
     */
    @Override public void onBackPressed() {
       cancelScan();
    }


    @OnClick(R.id.help)
    public void help() {
        //prevent the presenter from emitting elements to the scan result observable
        if (presenter != null) presenter.stopScan();
        //open the help page
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ble_help_url))));
    }


    @OnClick(R.id.pair)
    public void pair() {
        // The current pager page picks the device; the pair button only becomes visible once
        // showScanResult has added one.
        DeviceViewData device = this.adapter.devices.get(binding.pager.getCurrentItem());
        // The outcome comes back through showProgress, onDeviceConnected or showError.
        this.presenter.connect(device.objectId);
    }

    @OnClick(R.id.cancel)
    public void cancelScan() {
        //prevent the presenter from emitting elements to the scan result observable
        if (presenter != null) presenter.stopScan();

        //return to the web view and tell it the connection was canceled
        Intent intent = new Intent(this, WebViewActivity.class);
        // A custom action so WebViewActivity can tell a cancelled pairing apart from a plain
        // launch.
        intent.setAction("com.tellaza.defa.ACTION_GATT_CONNECTION_CANCELED");
        startActivity(intent);
        animateBack();
        finish();
    }

    /* ************************************************************************
     *
     *
     *  BleClickListener implementation begins
     */


    @Override public void onBleClick() {
        // Same selection as pair(), reached through the adapter's OnBleClickListener.
        DeviceViewData device = this.adapter.devices.get(binding.pager.getCurrentItem());
        this.presenter.connect(device.objectId);
    }

    /** Sets up the pager of found units; neither flag changes the layout. */
    @Override public void initView(boolean bleSupported, boolean bleActivated) {
        // This activity serves both as context and as the click listener the adapter calls.
        adapter = new BleScanAdapter(this, this);
        binding.pager.setAdapter(adapter);
        // The page indicator follows the pager's pages.
        binding.indicator.setViewPager(binding.pager);
    }

    @Override public void onAdapterStateChange(boolean bleActivated) {

        //update ui
        if(bleActivated){
            binding.instructions.setText(getString(R.string.bluetooth_pairing_instructions));
        }else{
            binding.instructions.setText(getString(R.string.bluetooth_must_be_enabled));
        }

    }

    @Override public void showError(Throwable throwable) {
        // Dismisses the connecting dialog before the error bar appears.
        Dialog.hideProgressDialog();
        ErrorBar.make(this,
                findViewById(android.R.id.content),
                throwable,
                0).show();
    }
    @Override public void onDeviceConnected(Device device) {
        Dialog.hideProgressDialog();
        // A unit whose alias is exactly "DEFA Bluetooth Hub" is renamed to "Bluetooth Hub" through
        // the presenter before leaving.
        if (device.getAlias().equals("DEFA Bluetooth Hub")) {
            this.presenter.setAlias(device,"Bluetooth Hub");
        }

        // Unlike cancelScan, no action is set on this intent.
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
        animateBack();
        finish();
    }
    @Override public void showEnableBluetooth() {
        // Allow calls BluetoothAdapter.enable() directly; Deny has a null listener and only closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.enable_bluetooth))
                .setMessage(getString(R.string.turn_bluetooth_on))
                .setPositiveButton(getString(R.string.allow_bluetooth), (dialog, which) -> this.presenter.utils.mBluetoothAdapter.enable())
                .setNegativeButton(getString(R.string.deny_bluetooth), null)
                .create()
                .show();
    }
    @Override public void showEnableGps() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.enabled_gps_provider))
                .setMessage(getString(R.string.enable_gps_provider_message))
                .setPositiveButton(getString(R.string.allow_gps_activation), (dialog, which) -> {
                    // Opens the system location settings; the user returns on their own.
                    Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(viewIntent);
                })
                .setNegativeButton(getString(R.string.deny_gps_activation), null)
                .create()
                .show();
    }
    @Override public void showProgress(boolean isActive) {
        if(isActive)
            Dialog.showProgressDialog(this, this.getString(R.string.connecting), null);
        else
            Dialog.hideProgressDialog();
    }
    @Override public void onScanStarted() {

        // Starts each scan from empty: old pages are cleared and only the progress indicator is
        // shown.
        binding.instructions.setText(getString(R.string.bluetooth_pairing_instructions));
        //hide the viewpager and swap in the progress indicator
        this.adapter.clear(binding.pager);

        binding.progress.setVisibility(android.view.View.VISIBLE);
        binding.pager.setVisibility(android.view.View.GONE);
        binding.indicator.setVisibility(android.view.View.GONE);
        binding.pair.setVisibility(android.view.View.GONE);
        if(menu != null) {
            menu.findItem(R.id.scanning_start).setVisible(false);
            menu.findItem(R.id.scanning_indicator).setActionView(R.layout.progress_indicator);
        }

    }

    @Override public void onScanStopped() {
        // Clears found units, so stopping and restarting the scan lists them afresh.
        this.adapter.clear(binding.pager);
        //hide viewpager and progress indicator
        binding.progress.setVisibility(android.view.View.GONE);
        binding.pager.setVisibility(android.view.View.GONE);
        binding.indicator.setVisibility(android.view.View.GONE);
        binding.pair.setVisibility(android.view.View.GONE);

        // The text reflects whether BLE is on at the moment scanning stops.
        binding.instructions.setText(this.presenter.utils.isBleActivated() ? this.getString(R.string.bluetooth_enabled) : this.getString(R.string.bluetooth_must_be_enabled));
        //show the scan button again and remove the progress indicator from the menu
        if (menu != null) {
        menu.findItem(R.id.scanning_start).setVisible(true);
        menu.findItem(R.id.scanning_indicator).setActionView(null);
        }
    }

 /* ************************************************************************
  *
  *
  *  ScannerContract.View implementations begin
  */

    @Override public void showScanResult(Device d) {

        // Results without an alias are not added, but still reach updateDeviceList below.
        if(d.getAlias() != null) {
            // On the first added unit, the progress indicator gives way to the pager and the pair
            // button.
            if(adapter.getCount() == 0){
                //the view becomes visible.
                //1. now we remove the progress indicator from the view
                binding.pager.setVisibility(android.view.View.VISIBLE);
                binding.progress.setVisibility(android.view.View.GONE);
                //we make the view button visible
                binding.pair.setVisibility(android.view.View.VISIBLE);
            }

            this.adapter.addDevice(d.getAlias(), d.getId(), d.getSerialNumber());
        }

        //always update the device list
        final boolean found = this.adapter.updateDeviceList();
        // Page dots only show with more than one unit: two units show them, one hides them.
        binding.indicator.setVisibility( this.adapter.getCount() > 1? android.view.View.VISIBLE : android.view.View.GONE);
        // If the list is empty after the update and updateDeviceList returned true, the screen
        // falls back to the searching state.
        if(this.adapter.getCount() == 0 && found){
            //clear the viewpager from previous attached views and show the progress
            this.adapter.clear(binding.pager);

            if(binding.progress.getVisibility() == android.view.View.GONE)
                binding.progress.setVisibility(android.view.View.VISIBLE);

            if(binding.pager.getVisibility() == android.view.View.VISIBLE)
                binding.pager.setVisibility(android.view.View.GONE);

            if(binding.pair.getVisibility() == android.view.View.VISIBLE)
                binding.pair.setVisibility(android.view.View.GONE);
        }

    }
}
