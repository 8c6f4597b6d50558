/*
 * Battery status page that shows either a charging animation or the battery voltage with a low,
 * medium or high icon. In onActivityCreated it builds a WarmUpBatteryPresenter from the component
 * its creator set and starts it. The presenter then calls showBatteryStatusOrCharging with stored
 * and live readings. onResume shows again the stored reading of the device the presenter loaded,
 * and onDestroy stops the presenter.
 */
package com.tellaza.defa.futura2.fragment.batteryStatus;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellaza.defa.R;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;

public class WarmUpBatteryStatusFragment extends Fragment implements WarmUpBatteryStatusContract.View {
    public BluetoothComponent component;
    public WarmUpBatteryPresenter presenter;

    public AnimationDrawable batteryChargingAnimation;

    public Device device;

    @BindView(R.id.textView1)
    public TextView tvBatteryLevel;

    @BindView(R.id.battery_volt)
    public TextView tvBatteryVolt;

    @BindView(R.id.battery_level)
    public ImageView ivBatteryLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.battery_status_panel, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Binding here sets the view fields before onActivityCreated starts the presenter, which
        // can call showBatteryStatusOrCharging right away.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // component must be set before this point, because it supplies every service the presenter
        // gets.
        BluetoothApi api = component.provideBluetoothApi();

        DeviceRepository deviceRepository = component.provideDeviceRepository();
        PreferenceRepository preferenceRepository = component.providePreferenceRepository();

        this.presenter = new WarmUpBatteryPresenter(api, deviceRepository, preferenceRepository);

        presenter.view = this;
        // view is assigned before start because start calls the view at once when a stored device
        // exists.
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is null when no stored device matched the current unit id.
        device = presenter.device;
        if (null != device) {
            showBatteryStatusOrCharging(device.getBatteryVoltage(), device.isWarmUpCableConnected());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    public void showBatteryStatusOrCharging(float voltage, boolean connected) {
        // Charging shows only with the cable connected and the voltage either strictly between
        // 12.9 and 20 V or above 25.8 V, which is twice 12.9. For example, 13.5 V connected shows
        // charging, while 22 V connected shows the level.
        if (connected && ((voltage > 12.9 && voltage < 20) || voltage > 25.8)) {
            // show charging status
            tvBatteryLevel.setText(R.string.battery_charging);
            tvBatteryVolt.setVisibility(View.INVISIBLE);

            ivBatteryLevel.setBackgroundResource(R.drawable.battery_charging);
            // The cast needs battery_charging to be an animation drawable, and setOneShot(false)
            // makes it loop until the background is replaced.
            batteryChargingAnimation = (AnimationDrawable) ivBatteryLevel.getBackground();
            batteryChargingAnimation.setOneShot(false);
            batteryChargingAnimation.start();
        } else {
            // show battery level
            tvBatteryLevel.setText(R.string.battery_level);
            tvBatteryVolt.setVisibility(View.VISIBLE);
            // Uses one decimal in the default locale, so 12.34 gives "12.3V".
            tvBatteryVolt.setText(String.format("%.1f", voltage) + "V");

            // thresholds are doubled above 20 V
            double voltageFactor = voltage > 20 ? 2 : 1;

            int batteryHealth = 0;

            // At factor 1, a reading of 12.05 V or less is low, below 12.25 V is medium and
            // anything higher is high; 12.1 V is medium.
            if (voltage <= 12.05 * voltageFactor) {
                batteryHealth = 1;
            } else if (voltage < 12.25 * voltageFactor) {
                batteryHealth = 2;
            } else {
                batteryHealth = 3;
            }

            switch(batteryHealth) {
                case 1: {
                    ivBatteryLevel.setBackgroundResource(R.drawable.ble_battery_low);
                    break;
                }
                case 2: {
                    ivBatteryLevel.setBackgroundResource(R.drawable.ble_battery_medium);
                    break;
                }
                case 3: {
                    ivBatteryLevel.setBackgroundResource(R.drawable.ble_battery_high);
                    break;
                }
                default: {
                    ivBatteryLevel.setBackgroundResource(android.R.color.transparent);
                    break;
                }
            }
        }
    }
}
