/*
 * Shows a car heater unit's warm-up status panel, filled in by values that the presenter pushes
 * through the view methods. onCreateView inflates the data-bound layout. onActivityCreated then
 * builds the presenter from the Bluetooth component's API and repositories and attaches itself,
 * and the presenter immediately calls the show methods. That order means binding must already
 * exist when attachView runs, and component must be set before onActivityCreated. Every pickup
 * timestamp is in seconds since the epoch, and onDestroy hands cleanup to the presenter.
 */
package com.tellaza.defa.futura2.fragment.generalStatus;

import android.os.Bundle;
import com.tellaza.defa.utility.TimeFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.tellaza.defa.R;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.databinding.FragmentBleCarStatusPanelBinding;
import com.tellaza.defa.futura2.model.HeatingSetting;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

import java.util.Calendar;
import java.util.Date;

public class WarmUpStatusFragment extends Fragment implements WarmUpStatusContract.View {

    /**
     * Temperatures below this limit or above the upper limit are shown as "--" instead of a
     * number.
     */
    public static final Double INVALID_TEMPERATURE_LIMIT = -200.0;
    public static final Double INVALID_UPPER_TEMPERATURE_LIMIT = 200.0;
    public FragmentBleCarStatusPanelBinding binding;

    public WarmUpStatusPresenter presenter;
    public BluetoothComponent component;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {}

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // component is never assigned in this class, so whoever creates the fragment must set it
        // before this callback runs.
        BluetoothApi api = this.component.provideBluetoothApi();
        DeviceRepository repository = component.provideDeviceRepository();
        PreferenceRepository preferences = component.providePreferenceRepository();
        // Creating the presenter here rather than earlier guarantees binding is already inflated,
        // since attachView calls the show methods straight away.
        this.presenter = new WarmUpStatusPresenter(api, repository, preferences);
        this.presenter.attachView(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ble_car_status_panel, container, false);
        return binding.getRoot();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The presenter was created in onActivityCreated; destroy closes the repository and
        // cancels its subscriptions.
        presenter.destroy();
    }

    @Override public void showActiveOrTimer(boolean isActive, long timerTimestamp, int mode) {
        // The timestamp is in seconds, so the current millisecond time is divided by 1000 before
        // comparing; a timestamp at or before now hides the timer.
        boolean showTimer = timerTimestamp > System.currentTimeMillis() / 1000;
        boolean programMode = HeatingSetting.TIMER.equals(HeatingSetting.getByCode(mode));
        // Pickup details appear only when the relays are off, the mode code maps to TIMER, and the
        // pickup is in the future. For example, isActive false, mode TIMER and a pickup one hour
        // ahead give VISIBLE. INVISIBLE keeps the layout space reserved.
        binding.nextPickUpDetails.setVisibility((!isActive && programMode && showTimer) ? View.VISIBLE : View.INVISIBLE);
        binding.warmupStatus.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
    }

    @Override public void showAlias(String name) {
        binding.tvCarAlias.setText(name);
    }

    @Override public void showExteriorTemperature(float temperature) {
        // The ternary yields either "--" or the temperature truncated toward zero, so -3.7 becomes
        // -3, and the degree symbol is then appended.
        binding.outsideTemp.setText(
                new StringBuilder().append(temperature < INVALID_TEMPERATURE_LIMIT || temperature > INVALID_UPPER_TEMPERATURE_LIMIT ?
                        "--" :
                        (int) temperature).append(getString(R.string.symbol_degree))
                        .toString());
        // Exactly zero counts as cold.
        binding.outsideTempImg.setBackgroundResource(temperature <= 0 ? R.drawable.ic_cold_temp : R.drawable.ic_hot_temp);
    }

    @Override public void showNextPickupTime(long timestamp) {
        boolean showPickupInfo = timestamp > System.currentTimeMillis() / 1000;
        // The no-pickup label and the day and time labels are always in opposite states.
        binding.noNextPickup.setVisibility(showPickupInfo ? View.INVISIBLE : View.VISIBLE);
        binding.nextPickupDay.setVisibility(showPickupInfo ? View.VISIBLE : View.INVISIBLE);
        binding.nextPickupTime.setVisibility(showPickupInfo ? View.VISIBLE : View.INVISIBLE);
        Calendar calendar = Calendar.getInstance();
        // The offset is the zone plus daylight-saving offset in milliseconds, and it is subtracted
        // from the epoch milliseconds before formatting. In UTC+1 without DST, 3,600,000 ms are
        // subtracted. The text is computed even when the labels are hidden.
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        String time = TimeFormatter.formatTime(getActivity(), new Date(timestamp * 1000 - offset));
        String[] weekDays = getResources().getStringArray(R.array.week_days);
        Calendar dayCalendar = Calendar.getInstance();
        int dayOffset = dayCalendar.get(Calendar.ZONE_OFFSET) + dayCalendar.get(Calendar.DST_OFFSET);
        dayCalendar.setTime(new Date(timestamp * 1000 - dayOffset));
        int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
        // week_days starts on Monday, Calendar starts on Sunday
        int dayIndex = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2;
        // The first three characters serve as the day abbreviation.
        binding.nextPickupDay.setText(weekDays[dayIndex].substring(0, 3));
        binding.nextPickupTime.setText(time);
    }

    @Override public void showPowerCableStatus(boolean isConnected) {
        // GONE removes the hidden icon from the layout, unlike the INVISIBLE used by the other
        // methods.
        binding.cablePlugged.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        binding.cableUnplugged.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        binding.cable.setText(isConnected ? R.string.plugged_in : R.string.unplugged);
    }
}
