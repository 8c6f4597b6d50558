/*
 * Edits one pickup time. The intent extras fill a time picker, a row of day checkboxes and a
 * preheat slider. On save, these values become a PickupTime, which is encoded and written over
 * Bluetooth to one of two weekly program characteristics. The presenter exists only after
 * onServiceConnected, so a save tapped before the Bluetooth service binds does nothing. The
 * presenter receives the write result and either stores the bytes and calls transitionToDashboard,
 * or calls showError. The isConnected field, set by the connection and adapter callbacks, decides
 * whether the save menu shows and whether the error overlay covers the screen.
 */
package com.tellaza.defa.futura2.activity.pickuptime;

import android.content.Intent;
import android.os.Bundle;
import com.tellaza.defa.api.bluetooth.util.DBConverter;
import com.tellaza.defa.ui.ErrorBar;
import com.tellaza.defa.pb1.utility.PickupTimeUtility;
import dagger.internal.Preconditions;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.BluetoothActivity;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.ui.seekbar.StateSeekBar;
import com.tellaza.defa.ui.seekbar.StateSeekBarAdapter;
import com.tellaza.defa.utility.Dialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.TimeZone;

/**
 * Lets the user edit a pickup time, its repeat days and the preheat duration.
 */
public class Futura2PickupTimeActivity extends BluetoothActivity implements Futura2PickupTimeContract.View {

    public Futura2PickupTimePresenter presenter;

    public Intent intent;

    @BindView(R.id.timePicker1)
    public TimePicker timePicker;

    @BindView(R.id.repeat)
    public LinearLayout repeatList;

    @BindView(R.id.state_seek_bar_pre_heat)
    public StateSeekBar preheatSlider;

    public boolean isConnected;

    @Override
    public void onBackPressed() {
        // The cancelled result is set before super.onBackPressed finishes the activity, so the
        // caller sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        animateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutInflater().inflate(R.layout.edit_pick_up_time_main, null));
        ButterKnife.bind(this);

        getSupportActionBar().setTitle(getString(R.string.edit_pickup_time));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intent = getIntent();

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        // With no "hour" extra, the picker starts one hour after the current hour; opened at 14:37
        // it shows 15:00.
        timePicker.setCurrentHour(intent.getIntExtra("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1));
        timePicker.setCurrentMinute(intent.getIntExtra("minute", 0));

        // A missing "repeat_days" extra gives the zero byte, which is decoded into the initial set
        // of checked days.
        EnumSet<CalendarDay> days = PickupTimeUtility.getDaysFromByte(intent.getByteExtra("repeat_days", (byte) 0));

        // Position i in week_days is mapped to CalendarDay.getByNumber(i), and addTime reads the
        // checkboxes back by the same child index, so this array order must match CalendarDay
        // numbering.
        for (int i = 0; i < getResources().getStringArray(R.array.week_days).length; i++) {
            String day = getResources().getStringArray(R.array.week_days)[i];

            // One checkbox per week day, labelled with the day's first three letters
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.pickuptime_day, null);
            // Width 0 with weight 1 gives every day the same share of the row.
            item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            ((TextView) item.findViewById(R.id.label)).setText(day.substring(0, 3));
            ((CheckBox) item.findViewById(R.id.checkbox)).setChecked(days.contains(CalendarDay.getByNumber(i)));
            repeatList.addView(item);
        }

        StateSeekBarAdapter adapter = new StateSeekBarAdapter(this, Arrays.asList(getResources().getStringArray(R.array.preheat_times)));
        preheatSlider.setAdapter(adapter);
        // The "preheat_time" extra is used as the slider state, an index into preheat_times; 0
        // selects the first entry.
        preheatSlider.setState(intent.getIntExtra("preheat_time", 0));
        preheatSlider.configureViews();

        // The screen starts out treated as connected, so the save menu shows until a callback
        // reports otherwise.
        this.isConnected = true;
    }

    /**
     * Shows the save menu only while the device is connected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false hides the menu; invalidateOptionsMenu in the state callbacks runs this
        // again when isConnected changes.
        if (isConnected) {
            getMenuInflater().inflate(R.menu.pb1_pickuptime, menu);
            return true;
        }
        return isConnected;
    }

    /**
     * Handles the home button and writes the edited pickup time to the device on save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.save: {

                // Clearing focus commits a value still being typed into the picker's fields before
                // addTime reads the hour and minute.
                timePicker.clearFocus();

                PickupTime time = addTime();
                // Only index 0 selects program 1; any other value, including the -1 default,
                // writes program 2.
                int index = intent.getIntExtra("pickup_time_index", -1);

                Futura2PickupTimePresenter presenter = this.presenter;
                // Before onServiceConnected there is no presenter, so the tap is consumed without
                // a progress dialog or a write.
                if (presenter == null) {
                    return true;
                }
                presenter.view.showProgress(true);

                final String unit = presenter.preferences.get("current_unit_id");

                // The PickupTime is converted using the default time zone and whether daylight
                // time applies now, formatted as weekly program text, then turned into the bytes
                // to write.
                byte[] bytes = DBConverter.stringToByteArray(
                        DBConverter.dataForWeeklyProgramWithHour(
                                DBConverter.convertPickupTime(TimeZone.getDefault(),
                                        TimeZone.getDefault().inDaylightTime(new Date()), time)));

                DBCharacteristic characteristic;
                if (index == 0) {
                    characteristic = DBCharacteristic.WarmUpWeeklyProgram1;
                } else {
                    characteristic = DBCharacteristic.WarmUpWeeklyProgram2;
                }

                // Results arrive on the main thread. Success passes the same unit and index to
                // onPickupTimeWritten, which stores the bytes and leaves the screen. Failure hides
                // the progress dialog and shows the error.
                presenter.disposable.add(presenter.api.write(unit, characteristic, bytes)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(writtenBytes -> presenter.onPickupTimeWritten(unit, index, writtenBytes),
                                presenter::onPickupTimeWriteError));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the current screen state into a PickupTime. The enabled flag comes from the intent and
     * defaults to true.
     */
    private PickupTime addTime() {
        TimeZone timeZone = TimeZone.getDefault();
        boolean isDaylightSavingTime = timeZone.inDaylightTime(new Date());

        boolean enabled = intent.getBooleanExtra("enabled", true);
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        EnumSet<CalendarDay> repeat = EnumSet.noneOf(CalendarDay.class);

        // Child i of repeatList is taken to be the checkbox item for day i, as added in onCreate.
        if (repeatList != null) {
            for (int i = 0; i < repeatList.getChildCount(); i++) {
                if (((CheckBox) repeatList.getChildAt(i).findViewById(R.id.checkbox)).isChecked()) {
                    repeat.add(CalendarDay.getByNumber(i));
                }
            }
        }

        // The checked days go through the same byte encoding as the "repeat_days" extra and back,
        // so the set holds exactly what that encoding yields.
        EnumSet<CalendarDay> r = PickupTimeUtility.getDaysFromByte(PickupTimeUtility.getByteFromDays(repeat));
        // Both heaters are set on every pickup time built here.
        EnumSet<PB1Heater> h = EnumSet.of(PB1Heater.ENGINE, PB1Heater.INTERIOR);
        int preheatTime = preheatSlider.getState();

        return new PickupTime(timeZone, isDaylightSavingTime, enabled, hour, minute, r, h, preheatTime);
    }

    @Override
    public void onServiceConnected(BluetoothComponent bluetoothComponent) {
        // These casts assume the generated Dagger implementations; any other component type throws
        // ClassCastException.
        DaggerBluetoothComponent component = (DaggerBluetoothComponent) bluetoothComponent;
        BluetoothApi api = component.provideBluetoothApiProvider.get();
        DeviceRepository deviceRepository = ((DaggerAppComponent) component.appComponent).provideDeviceRepository();
        // checkNotNull throws a NullPointerException with this message if the component returns
        // null.
        Preconditions.checkNotNull(deviceRepository, "Cannot return null from a non-@Nullable component method");
        PreferenceRepository preferenceRepository = ((DaggerAppComponent) component.appComponent).providePreferenceRepository();
        Preconditions.checkNotNull(preferenceRepository, "Cannot return null from a non-@Nullable component method");

        this.presenter = new Futura2PickupTimePresenter(api, deviceRepository, preferenceRepository);
        Futura2PickupTimePresenter presenter = this.presenter;
        // The view is linked before any subscription starts, so no callback reaches a presenter
        // without a view.
        presenter.view = this;

        // This subscription discards every state and error through no-op consumers; only the
        // subscription on macAddress below updates the screen.
        presenter.disposable.add(presenter.api.monitorDeviceConnection(presenter.preferences.get("current_unit_id"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IgnoreConnectionState.INSTANCE,
                        IgnoreConnectionError.INSTANCE));

        presenter.disposable.add(presenter.api.monitorAdapterState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onBluetoothStateChanged, presenter::onBluetoothStateError));

        presenter.disposable.add(presenter.api.monitorDeviceConnection(presenter.macAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::onDeviceConnectionChanged, presenter::onDeviceConnectionError));
    }

    @Override
    public void showBleConnectionStateChange(boolean isConnected) {
        this.isConnected = isConnected;

        // The overlay is looked up on each call and skipped when the layout lacks it.
        View view = findViewById(R.id.error_overlay);

        if (isConnected && view != null) {
            view.setVisibility(View.GONE);
        } else if (!isConnected && view != null) {
            view.setVisibility(View.VISIBLE);
        }

        invalidateOptionsMenu();
    }

    /**
     * Only a switch-off is handled here. When Bluetooth comes back on, the overlay and menu return
     * through showBleConnectionStateChange.
     */
    @Override
    public void showBluetoothStateChanged(boolean isOn) {
        if (!isOn) {
            this.isConnected = isOn;

            View view = findViewById(R.id.error_overlay);

            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }

            invalidateOptionsMenu();
        }
    }

    @Override
    public void showError(Throwable throwable) {
        ErrorBar.make(this, findViewById(android.R.id.content), throwable, 0).show();
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            Dialog.showProgressDialog(this, getString(R.string.updating_pickup_time), null);
        } else {
            Dialog.hideProgressDialog();
        }
    }

    @Override
    public void transitionToDashboard() {
        setResult(RESULT_OK);

        Intent intent = new Intent(Futura2PickupTimeActivity.this, Futura2DashboardActivity.class);
        intent.putExtra("FROM_PICKUP_VIEW", true);
        // The dashboard receives the last known connection state, so it can start in the matching
        // state.
        intent.putExtra("IS_CONNECTED", isConnected);
        // Replaces the dashboard that opened this screen instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        animateBack();
        // finish runs after startActivity, so this screen leaves the stack once the dashboard is
        // shown.
        finish();
    }
}
