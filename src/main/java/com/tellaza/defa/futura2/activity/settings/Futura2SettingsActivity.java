/*
 * A settings screen for one stored device, with its view logic split between this activity and
 * Futura2SettingsPresenter. Once the Bluetooth service connects, the activity builds the
 * presenter, loads the device whose id is the saved current unit id, binds it to the layout and
 * watches adapter and connection state. Renaming the unit writes the alias over Bluetooth and then
 * stores it locally. Toggling always-on stores the flag and may also rewrite the warm-up mode on
 * the unit. Every subscription goes into the presenter's shared CompositeDisposable, which is
 * released together with the repository in onDestroy.
 */
package com.tellaza.defa.futura2.activity.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import com.tellaza.defa.api.bluetooth.util.DBConverter;
import com.tellaza.defa.ui.ErrorBar;
import dagger.internal.Preconditions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.BluetoothActivity;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.databinding.Futura2SettingsBinding;
import com.tellaza.defa.futura2.model.HeatingSetting;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class Futura2SettingsActivity extends BluetoothActivity implements Futura2SettingsContract.View {

    public Futura2SettingsBinding binding;

    public Futura2SettingsPresenter presenter;

    /**
     * True only while showDeviceData pushes a device into the binding, so alwaysOnCheckedChanged
     * ignores any checked change fired by loading the device and never writes it back.
     */
    public boolean lock;

    /**
     * Alias input, looked up by id in onCreate and used only for its window token when hiding the
     * keyboard.
     */
    public EditText editText;

    @Override
    public void onServiceConnected(BluetoothComponent bluetoothComponent) {
        // Dependencies are taken straight from the component objects, so this cast fails if
        // another BluetoothComponent implementation is passed in.
        DaggerBluetoothComponent daggerComponent = (DaggerBluetoothComponent) bluetoothComponent;
        BluetoothApi api = daggerComponent.provideBluetoothApiProvider.get();
        DeviceRepository deviceRepository = ((DaggerAppComponent) daggerComponent.appComponent).provideDeviceRepository();
        Preconditions.checkNotNull(deviceRepository, "Cannot return null from a non-@Nullable component method");
        PreferenceRepository preferenceRepository = ((DaggerAppComponent) daggerComponent.appComponent).providePreferenceRepository();
        Preconditions.checkNotNull(preferenceRepository, "Cannot return null from a non-@Nullable component method");
        this.presenter = new Futura2SettingsPresenter(api, deviceRepository, preferenceRepository);

        // View, MAC address and device must be set before showDeviceData and attachView run, since
        // both read presenter.device.
        Futura2SettingsPresenter presenter = this.presenter;
        presenter.view = this;
        // The saved unit id serves both as the address for every Bluetooth call and as the
        // device's key in the repository.
        presenter.macAddress = presenter.preferences.get("current_unit_id");
        presenter.device = (Device) presenter.repository.where().equalTo("id", presenter.macAddress).findFirst();
        showDeviceData(presenter.device);

        // Callbacks touch views, so they run on the main thread; any adapter state other than
        // STATE_ON, including turning on, counts as disabled.
        presenter.disposable.add(presenter.api.monitorAdapterState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> presenter.view.showBluetoothStateChanged(state == BluetoothAdapter.STATE_ON),
                        throwable -> presenter.view.showError(throwable)));
        // Only STATE_CONNECTED counts as connected; every other profile state shows the error
        // overlay.
        presenter.disposable.add(presenter.api.monitorDeviceConnection(presenter.macAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> presenter.view.showBleConnectionStateChange(state == BluetoothProfile.STATE_CONNECTED),
                        throwable -> presenter.view.showError(throwable)));
        presenter.attachView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.futura2_settings);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));
        // Saving stays off until the alias stream in attachView reports a changed, valid alias.
        binding.storeUnitAlias.setEnabled(false);
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editText = findViewById(R.id.unitAlias);
    }

    @OnClick(R.id.storeUnitAlias)
    public void storeDeviceName() {
        // The keyboard is hidden only when some view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        Futura2SettingsPresenter presenter = this.presenter;
        // The text is read once, so the string saved locally is the one sent to the unit, even if
        // the field changes while the write is in flight.
        String alias = binding.unitAlias.getText().toString();
        presenter.disposable.add(presenter.api.write(presenter.macAddress, DBCharacteristic.FirmwareAlias,
                DBConverter.stringToByteArray(alias))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                    // The local alias changes only after the unit confirms the write; the button
                    // then stays off until the text differs again.
                    presenter.repository.executeTransaction(realm -> presenter.device.setAlias(alias));
                    presenter.view.toggleSaveAlias(false);
                }, throwable -> presenter.view.showError(throwable)));
    }

    @Override
    public Observable<CharSequence> bindAliasView() {
        // Emits the current text on subscription and again after every edit.
        return RxTextView.textChanges(binding.unitAlias);
    }

    @Override
    public void showError(Throwable throwable) {
        ErrorBar.make(this, findViewById(android.R.id.content), throwable, -1)
            .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Futura2SettingsPresenter presenter = this.presenter;
        // The presenter exists only after onServiceConnected, so a screen closed before the
        // service connects has nothing to release.
        if (presenter == null) return;
        presenter.repository.close();
        presenter.disposable.dispose();
    }

    @Override
    public void showDeviceData(Device device) {
        lock = true;
        // 7 is the data-binding id of the layout's device variable
        binding.setVariable(7, device);
        binding.executePendingBindings();
        // Puts the cursor after the last character of the loaded alias.
        binding.unitAlias.setSelection(device.getAlias().length());
        lock = false;
        presenter.attachView();
    }

    @OnCheckedChanged(R.id.always_on_checked)
    public void alwaysOnCheckedChanged(final boolean checked) {
        if (!lock) {
            Futura2SettingsPresenter presenter = this.presenter;
            // Without a presenter the change is not stored, but the label still animates below.
            if (presenter != null) {
                presenter.repository.executeTransaction(realm -> presenter.device.setAlwaysOn(checked));
                // Keep an active warm-up mode in step with the always-on setting
                int warmUpMode = presenter.device.getWarmUpMode();
                // Only the two on modes are adjusted and any other mode is left alone; with
                // ON_UNTIL_IGNITION active, checking switches it to ON and unchecking switches it
                // back.
                if (warmUpMode == HeatingSetting.ON.code || warmUpMode == HeatingSetting.ON_UNTIL_IGNITION.code) {
                    HeatingSetting setting = HeatingSetting.getByCode((checked ? HeatingSetting.ON
                            : HeatingSetting.ON_UNTIL_IGNITION).code);
                    presenter.repository.executeTransaction(realm -> presenter.device.setWarmUpMode(setting.code));
                    // The mode is stored locally before the unit acknowledges it and is sent as
                    // one unsigned byte; success needs no UI change, and a failure shows an error.
                    presenter.disposable.add(presenter.api.write(presenter.macAddress, DBCharacteristic.WarmUpMode,
                            DBConverter.uint8(setting.code))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(bytes -> {
                            }, throwable -> presenter.view.showError(throwable)));
                }
            }
            // The label text changes only when the 500 ms slide-out ends, so the old text leaves
            // before the new one appears.
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_transition_out_to_right);
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (checked)
                        binding.alwaysOnLabel.setText(R.string.always_on_description_enabled);
                    else
                        binding.alwaysOnLabel.setText(R.string.always_on_description_disabled);
                }

            });
            binding.alwaysOnLabel.startAnimation(fadeOut);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so items other than home are also reported as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void showBleConnectionStateChange(boolean connected) {
        View overlay = findViewById(R.id.error_overlay);
        View unitAlias = findViewById(R.id.unitAlias);
        // Nothing changes if the layout has no error overlay; once connected, the overlay hides
        // and alias editing is enabled again.
        if (connected && overlay != null) {
            overlay.setVisibility(View.GONE);
            unitAlias.setEnabled(true);
        } else {
            if (!connected && overlay != null) {
                unitAlias.setEnabled(false);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showBluetoothStateChanged(boolean enabled) {
        // Only the off case is handled; when Bluetooth returns, the overlay waits for the
        // connection callback to hide it.
        if (!enabled) {
            View overlay = findViewById(R.id.error_overlay);
            View unitAlias = findViewById(R.id.unitAlias);
            if (overlay != null) {
                unitAlias.setEnabled(false);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void toggleSaveAlias(boolean enabled) {
        binding.storeUnitAlias.setEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateBack();
    }
}
