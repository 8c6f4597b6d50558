/*
 * Shows a car's security summary: its name and registration, the speed alert state with its limit,
 * and the shield, perimeter and ignition alert icons. onCreateView binds the views once. onResume
 * refills them from the host PB1Activity's unit each time the fragment resumes, and does nothing
 * if there is no unit or no PB1 service.
 */
package com.tellaza.defa.pb1.ui.statuspanel;

import android.graphics.Color;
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

public class SecurityStatusFragment extends Fragment {

    private TextView carAlias;
    private TextView carRegistration;
    private TextView securityStatus;
    private TextView speedStatus;
    private ImageView securityIcon;
    private ImageView speedIcon;
    private TextView speedValue;
    private ImageView speedLimitSign;
    private ImageView fenceIcon;
    private ImageView ignitionIcon;
    /**
     * Re-read from the activity on every resume, so a changed unit is picked up.
     */
    private PB1Unit unit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.security_status_panel,
                container, false);

        View layout = rootView;
        carRegistration = (TextView) layout.findViewById(R.id.car_reg_no);
        carAlias = (TextView) layout.findViewById(R.id.car_alias);
        securityStatus = (TextView) layout.findViewById(R.id.security_status);
        speedStatus = (TextView) layout.findViewById(R.id.speed_status);
        securityIcon = (ImageView) layout.findViewById(R.id.security_icon);
        speedIcon = (ImageView) layout.findViewById(R.id.speed_icon);
        speedValue = (TextView) layout.findViewById(R.id.speed_limit_value);
        speedLimitSign = (ImageView) layout.findViewById(R.id.speed_limit_sign);
        fenceIcon = (ImageView) layout.findViewById(R.id.fence_icon);
        ignitionIcon = (ImageView) layout.findViewById(R.id.ignition_icon);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be a PB1Activity, since it is cast to one.
        unit = ((PB1Activity) getActivity()).getUnit();
        if (unit != null && unit.getPB1Service() != null) {
            String alias = unit.getUnitService().getUnitInfo().getAlias();
            String id = unit.getUnitService().getUnitInfo().getUnitId().toString();
            String regNo = unit.getUnitService().getUnitInfo().getRegistrationNumber();
            // The label falls back from the alias to the unit id; if both are empty, the previous
            // text stays.
            if (alias != null && !alias.equals("")) {
                carAlias.setText(alias);
            } else if (id != null && !id.equals("")) {
                carAlias.setText(id);
            }
            if (regNo != null && !regNo.equals("")) {
                carRegistration.setVisibility(View.VISIBLE);
                carRegistration.setText(regNo);
            } else {
                carRegistration.setVisibility(View.INVISIBLE);
            }

            // Boolean.TRUE.equals treats a null setting as off, here and for the security flags
            // below.
            Boolean speedEnabled = unit.getPB1Service().getSpeedAlertEnabled();
            speedStatus.setText(Boolean.TRUE.equals(speedEnabled) ? R.string.status_on : R.string.off_caps);
            speedIcon.setBackgroundResource(R.drawable.speed_icon);
            speedLimitSign.setBackgroundResource(Boolean.TRUE.equals(speedEnabled) ? R.drawable.birds_eye_speed_limit_on : R.drawable.birds_eye_speed_limit_off);
            // The limit is shown in both states; only its text colour changes with the alert
            // setting.
            speedValue.setText(String.valueOf(unit.getPB1Service().getSpeedLimit()));
            speedValue.setTextColor(Color.parseColor(Boolean.TRUE.equals(speedEnabled) ? "#ff000000" : "#88000000"));

            Boolean securityEnabled = unit.getPB1Service().getSecurityEnabled();
            Boolean fenceLeaveEnabled = unit.getPB1Service().getFenceTriggerEnabled();
            Boolean ignitionEnabled = unit.getPB1Service().getIgnitionTriggerEnabled();
            securityStatus.setText(Boolean.TRUE.equals(securityEnabled) ? R.string.status_on : R.string.off_caps);
            securityIcon.setBackgroundResource(Boolean.TRUE.equals(securityEnabled) ? R.drawable.shield_on : R.drawable.shield_off);
            // The fence and ignition icons show as on only when security itself is on as well as
            // their own trigger.
            fenceIcon.setBackgroundResource(Boolean.TRUE.equals(securityEnabled) && Boolean.TRUE.equals(fenceLeaveEnabled) ? R.drawable.perimeter_alert_on : R.drawable.perimeter_alert_off);
            ignitionIcon.setBackgroundResource(Boolean.TRUE.equals(securityEnabled) && Boolean.TRUE.equals(ignitionEnabled) ? R.drawable.ignition_alert_on : R.drawable.ignition_alert_off);
        }
    }
}
