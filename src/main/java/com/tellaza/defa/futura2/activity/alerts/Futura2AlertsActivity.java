/*
 * Shows the stored alarms of the selected device as a list, newest first, and lets the user delete
 * them all. Nothing is wired until onServiceConnected, when the Bluetooth component is ready. It
 * then builds the presenter from that component's repositories, finds the device named by the
 * 'current_unit_id' preference, moves alerts left in the older alerts database into the device's
 * Realm alarm list, and binds the adapter. Later adapter and device connection changes show or
 * hide an error overlay and rebuild the options menu through isConnected. onDestroy closes the
 * repositories and disposes the subscriptions, but only if the presenter was created.
 */
package com.tellaza.defa.futura2.activity.alerts;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import dagger.internal.Preconditions;
import com.tellaza.defa.storage.repository.RepositoryModule_ProvideRealmFactory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.BluetoothActivity;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.tellaza.defa.api.bluetooth.model.BleAlert;
import com.tellaza.defa.futura2.adapter.AlarmsAdapter;
import com.tellaza.defa.storage.AlertsDBHelper;
import com.tellaza.defa.storage.AlertsTable;
import com.tellaza.defa.storage.repository.AlarmRepository;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class Futura2AlertsActivity extends BluetoothActivity implements Futura2AlertsContract.View {

    @BindView(R.id.alert_list)
    public RecyclerView alertList;

    public AlarmsAdapter adapter;
    public Futura2AlertsPresenter presenter;
    /**
     * Decides whether the options menu is inflated. It starts true in onCreate, and the two state
     * callbacks update it.
     */
    public boolean isConnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_futura2_alerts);

        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);

        isConnected = true;
    }

    //region Bluetooth
    @Override
    public void onServiceConnected(BluetoothComponent component) {
        // The cast exposes the component's providers, so each dependency below is pulled out by
        // hand.
        DaggerBluetoothComponent bluetoothComponent = (DaggerBluetoothComponent) component;
        BluetoothApi api = bluetoothComponent.provideBluetoothApiProvider.get();
        DeviceRepository deviceRepository = ((DaggerAppComponent) bluetoothComponent.appComponent).provideDeviceRepository();
        Preconditions.checkNotNull(deviceRepository, "Cannot return null from a non-@Nullable component method");
        DaggerAppComponent appComponent = (DaggerAppComponent) bluetoothComponent.appComponent;
        // A separate Realm instance backs the alarm repository, and onDestroy closes it through
        // alarmRepository.
        Realm alarmRealm = RepositoryModule_ProvideRealmFactory.proxyProvideRealm();
        Gson gson = appComponent.provideRealmGsonProvider.get();
        AlarmRepository alarmRepository = new AlarmRepository(alarmRealm, gson);
        Preconditions.checkNotNull(alarmRepository, "Cannot return null from a non-@Nullable @Provides method");
        Preconditions.checkNotNull(alarmRepository, "Cannot return null from a non-@Nullable component method");
        PreferenceRepository preferenceRepository = ((DaggerAppComponent) bluetoothComponent.appComponent).providePreferenceRepository();
        Preconditions.checkNotNull(preferenceRepository, "Cannot return null from a non-@Nullable component method");
        AlertsDBHelper alertsDBHelper = ((DaggerAppComponent) bluetoothComponent.appComponent).provideAlertDBHelperProvider.get();
        Preconditions.checkNotNull(alertsDBHelper, "Cannot return null from a non-@Nullable component method");

        Futura2AlertsPresenter presenter = new Futura2AlertsPresenter(api, deviceRepository,
                alarmRepository, preferenceRepository, alertsDBHelper);
        this.presenter = presenter;

        // A device with this id must exist, because device is used below without a check.
        presenter.macAddress = presenter.preferences.get("current_unit_id");
        presenter.device = presenter.repository.where().equalTo("id", presenter.macAddress).findFirst();

        // Move alerts from the old database into the device's alarm list
        List<BleAlert> deprecatedAlerts = presenter.deprecatedAlertsDB.getAllAlerts();
        List<Alarm> migratedAlarms = new ArrayList<>();
        for (BleAlert deprecatedAlert : deprecatedAlerts) {
            // Each migrated alarm gets id 0, and its headline, body, read flag, kind and timestamp
            // are carried over unchanged.
            Alarm migratedAlarm = new Alarm(0, deprecatedAlert.getHeadline(),
                    deprecatedAlert.getBody(), deprecatedAlert.isRead(), deprecatedAlert.getKind(),
                    deprecatedAlert.getTimestamp());

            migratedAlarms.add(migratedAlarm);
        }

        // The transaction and the table wipe run only when there was something to migrate.
        if (migratedAlarms.size() != 0) {
            // Realm lists may only be changed inside a write transaction.
            presenter.repository.executeTransaction(realm -> {
                presenter.device.getAlarms().addAll(migratedAlarms);
            });
            // Emptied so the old alerts are copied in only once.
            presenter.deprecatedAlertsDB.getWritableDatabase().delete(AlertsTable.TABLE_NAME, null, null);
            presenter.deprecatedAlertsDB.close();
        }

        // The view is set before the subscriptions below because their callbacks call back through
        // presenter.view.
        presenter.view = this;
        // Sorting by timestamp in descending order puts the newest alarm at the top.
        initAdapter(presenter.device.getAlarms().sort("timestamp", Sort.DESCENDING));

        // Results are observed on the main thread because the callbacks touch views. Any adapter
        // state other than STATE_ON, including turning on or off, counts as off.
        presenter.disposable.add(presenter.api.monitorAdapterState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state ->
                    presenter.view.showBluetoothStateChanged(state == BluetoothAdapter.STATE_ON),
                    error ->  presenter.view.showError(error)));


        // Only STATE_CONNECTED counts as connected, so the connecting and disconnecting states
        // show the overlay.
        presenter.disposable.add(presenter.api.monitorDeviceConnection(presenter.macAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectionState ->
                    presenter.view.showBleConnectionStateChange(connectionState == BluetoothProfile.STATE_CONNECTED),
                    error ->  presenter.view.showError(error)));
    }

    @Override
    public void showError(Throwable error) {

    }

    @Override
    public void initAdapter(OrderedRealmCollection<Alarm> alarms) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alertList.setLayoutManager(layoutManager);
        adapter = new AlarmsAdapter(this, alarms);
        alertList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBleConnectionStateChange(boolean connected) {
        // The state is stored before invalidateOptionsMenu so that onCreateOptionsMenu rebuilds
        // the menu with the new value.
        isConnected = connected;
        View error = findViewById(R.id.error_overlay);
        if (connected && error != null) error.setVisibility(View.GONE);
        else if (!connected && error != null) error.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    public void showBluetoothStateChanged(boolean connected) {
        // Only the off case is handled, so after Bluetooth turns on the overlay stays until the
        // device connection callback reports connected.
        if (!connected) {
            isConnected = connected;
            View error = findViewById(R.id.error_overlay);
            if (error != null) error.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
    }
    //endregion

    //region Navigation
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateBack();
    }
    //endregion

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // findItem returns null when the menu was not inflated while disconnected, and the
            // catch absorbs the exception that follows.
            MenuItem deleteAll = menu.findItem(R.id.delete_all);
            deleteAll.setEnabled(true);
        } catch (Exception ignored) { }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false while disconnected keeps the menu from showing, which hides the
        // delete-all action.
        if (isConnected)
            getMenuInflater().inflate(R.menu.common_alerts, menu);
        return isConnected;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.delete_all:
                showDeleteAllDialog();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null if the service never connected, so there is nothing to release.
        if (presenter == null) return;
        presenter.repository.close();
        presenter.alarmRepository.close();
        presenter.disposable.dispose();
    }

    public void showDeleteAllDialog() {
        // The dialog can't be cancelled, so the user must choose a button, and only the positive
        // one deletes.
        AlertDialog dialog = new AlertDialog.Builder(Futura2AlertsActivity.this)
                .setMessage(getString(R.string.delete_all_alerts_warning))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), (dialog1, which) -> { })
                .setPositiveButton(getString(R.string.delete_all), (dialog1, which) ->
                        presenter.repository.executeTransaction(realm -> {
                            // Removes every alarm of the device from Realm itself, not just from
                            // the list.
                            presenter.device.getAlarms().deleteAllFromRealm();
                        }))
                .create();
        dialog.show();
    }
}
