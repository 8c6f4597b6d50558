/*
 * Shows the unit's battery voltage and colour-coded level, or a looping charging animation.
 * onResume reads the unit from the host PB1Activity and rounds the raw voltage to one decimal. If
 * mains is connected and the voltage lies in one of two ranges, it starts the charging animation;
 * otherwise the level views are filled by updateBatteryLevel.
 */
package com.tellaza.defa.pb1.ui.statuspanel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.R;
import com.tellaza.defa.pb1.activity.PB1Activity;

public class WarmUpBatteryStatusFragment extends Fragment {

    private TextView tvBatteryVolt;
    private TextView tvBatteryLevel;
    private ImageView ivBatteryLevel;
    private AnimationDrawable batteryChargingAnimation;
    private PB1Unit unit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.battery_status_panel,
                container, false);


        tvBatteryLevel = (TextView) rootView.findViewById(R.id.textView1);
        tvBatteryVolt = (TextView) rootView.findViewById(R.id.battery_volt);
        ivBatteryLevel = (ImageView) rootView.findViewById(R.id.battery_level);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.unit = ((PB1Activity) getActivity()).getUnit();
        if (unit != null && unit.getPB1Service() != null) {
            // Divides by ten, rounds, and divides by ten again: a raw 1287 gives 128.7, which
            // rounds to 129 and becomes 12.9.
            float volt = Math.round(unit.getPB1Service().getBatteryVoltage() / 10.0f) / 10.0f;
            updateBatteryLevel(volt);

            if (unit.getPB1Service().getMainsConnected() != null) {

                boolean isV24Charging = unit.getPB1Service().getMainsConnected();
                // True for volt above 12.9 and below 20.0, or above 25.8; the 12.9 from the
                // example above is false, so the level view is kept.
                boolean isVoltageRansing = ((volt > 12.9) && (volt < 20.0)) || (volt > (12.9 * 2));

                if (isV24Charging && isVoltageRansing) {
                    tvBatteryLevel.setText(R.string.battery_charging);
                    tvBatteryVolt.setVisibility(View.INVISIBLE);
                    ivBatteryLevel.setBackgroundResource(R.drawable.battery_charging);
                    // The charging drawable must be an AnimationDrawable because the background is
                    // cast to one; setOneShot(false) makes it loop.
                    batteryChargingAnimation = (AnimationDrawable) ivBatteryLevel.getBackground();
                    batteryChargingAnimation.setOneShot(false);
                    batteryChargingAnimation.start();
                } else {
                    updateBatteryLevel(volt);
                }
            }

            if (unit.getPB1Service().getBatteryAlertEnabled() != null) {

                unit.getPB1Service().getBatteryAlertEnabled();
            }

        }
    }

    /**
     * Needs onResume to have set a unit with a PB1 service. A null level clears the icon and
     * leaves the texts as they were. Otherwise RED, YELLOW and GREEN pick the low, discharge and
     * high icons, and the voltage is formatted in the default locale, for example 12.9V.
     */
    public void updateBatteryLevel(float volt) {
        if (unit.getPB1Service().getBatteryLevel() == null) {
            ivBatteryLevel.setBackgroundResource(android.R.color.transparent);
        } else {
            tvBatteryLevel.setText(R.string.battery_level);
            tvBatteryVolt.setVisibility(View.VISIBLE);
            tvBatteryVolt.setText(String.format("%.1fV", volt));
            switch (unit.getPB1Service().getBatteryLevel()) {
                case RED:
                    ivBatteryLevel.setBackgroundResource(R.drawable.battery_low);
                    break;
                case YELLOW:
                    ivBatteryLevel.setBackgroundResource(R.drawable.battery_discharge);
                    break;
                case GREEN:
                    ivBatteryLevel.setBackgroundResource(R.drawable.battery_high);
                    break;
                default:
                    ivBatteryLevel.setBackgroundResource(android.R.color.transparent);
            }
        }
    }
}
