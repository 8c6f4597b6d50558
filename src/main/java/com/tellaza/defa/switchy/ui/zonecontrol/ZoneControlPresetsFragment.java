/*
 * Builds the presets screen for one zone, chosen by the "bundle_zone_id" argument: a preset list
 * for regulator and thermostat zones, a follow-master switch, and a temperature-alert slider with
 * low and high values when the zone reports a temperature. Slider drags send SetValueAndLimitsTask
 * with only the alert limits. The switch sends SetFollowMasterTask through its own callback, which
 * rebuilds the preset list on success. Widgets are set from the model while their listeners are
 * detached, so showing values starts no task, and the preset list is also rebuilt in onResume.
 */
package com.tellaza.defa.switchy.ui.zonecontrol;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.ZoneControlActivity;
import com.tellaza.defa.switchy.adapter.ControlViewPresetListAdapter;
import com.tellaza.defa.switchy.task.SetFollowMasterTask;
import com.tellaza.defa.switchy.task.SetValueAndLimitsTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.rangebar.RangeSeekBarLabelWrapper;
import com.tellaza.defa.utility.Dialog;

public class ZoneControlPresetsFragment extends Fragment implements
        RangeSeekBarLabelWrapper.OnRangeChangedListener,
        TaskCallback {

    public ZoneControlActivity activity;
    public ControlViewPresetListAdapter presetAdapter;
    public LinearLayout presetList;

    public RangeSeekBarLabelWrapper sliderTemperatureAlerts;

    public SwitchCompat followMasterSwitch;
    public CompoundButton.OnCheckedChangeListener followMasterSwitchListener;

    public int zoneId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ZoneControlActivity) getActivity();

        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.control_view_presets_fragment, container, false);

        // -1 means no zone argument was found, and creation stops with a RuntimeException.
        zoneId = -1;
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            zoneId = arguments.getInt("bundle_zone_id",-1);
        }
        if (zoneId == -1) {
            throw new RuntimeException("Zone id is not set");
        }

        // Any exception here, including a null zone when the activity has no unit, is logged and
        // shown as a toast, and no view is returned.
        try {
            // Switch-mode zones get no preset list, so presetList stays null and
            // invalidatePresetList adds nothing.
            if(getZone().getMode().equals(SwitchyZoneMode.REGULATOR_MODE) || getZone().getMode().equals(SwitchyZoneMode.THERMOSTAT_MODE)) {
                view.findViewById(R.id.presets_title).setVisibility(View.VISIBLE);
                presetList = view.findViewById(R.id.control_view_preset_list);
                presetList.setVisibility(View.VISIBLE);
                invalidatePresetList();
            }

            if (!getZone().hasTemperatureSensor()) {
                view.findViewById(R.id.temperature_alerts_range_title).setVisibility(View.GONE);
            }

            setupFollowMasterSwitch(view);

            setupSliders(view);

            updateValuesFromModel();
        } catch (Exception e) {
            Log.e("ZoneControlPresets", "Failed to set up zone control view", e);
            Dialog.displayToast(activity, e.toString());
            return null;
        }

        return view;
    }

    public void invalidatePresetList() {
        // A new adapter is built on every call, and each of its rows is added as a plain child
        // view, so the list shows every row at once without recycling.
        presetAdapter = new ControlViewPresetListAdapter(activity, this);
        if(presetList != null){
            presetList.removeAllViews();
            if (presetAdapter != null) {
                for(int i = 0; i < presetAdapter.getCount(); i++) {
                    presetList.addView(presetAdapter.getView(i, null, null));
                }
            }
        }
    }

    public Zone getZone() {
        // Returns null when the activity has no unit, which updateValuesFromModel checks before
        // touching any widget.
        if (activity.getUnit() != null) {
            return activity.getUnit().getSwitchyService().getZone(SwitchyZone.getByZoneNumber(zoneId));
        } else {
            return null;
        }
    }

    @Override
    public void onRangeChanged(boolean userDragged) {
        if (!userDragged) return;

        // The main value is null and only the low and high alert levels are sent, or null for both
        // if the slider was not built.
        SetValueAndLimitsTask task = new SetValueAndLimitsTask(activity.getApp(),
                getZone(),
                null,
                sliderTemperatureAlerts != null ? sliderTemperatureAlerts.getSelectedMinValue() : null,
                sliderTemperatureAlerts != null ? sliderTemperatureAlerts.getSelectedMaxValue() : null,
                this);
        task.execute();
    }

    public final void setFollowMasterSwitchAsync(boolean active) {
        // This callback differs from the fragment's own: completion only hides the progress dialog
        // without refreshing from the model, and success rebuilds the preset list.
        SetFollowMasterTask task = new SetFollowMasterTask(activity.getApp(),getZone().getZoneId(),active, new TaskCallback() {
            @Override
            public void onAuthenticationFailed() {
                activity.authenticationFailure();
            }

            @Override
            public void onTaskStart() {
                Dialog.showProgressDialog(activity, getString(R.string.loading), null);
            }

            @Override
            public void onTaskComplete() {
                Dialog.hideProgressDialog();
            }

            @Override
            public void onTaskFail(String description) {
                Dialog.displayToast(activity, description);
                activity.zoneUnitCommunicationErrorOccurred();
            }

            @Override
            public void onTaskSuccess(Object result) {
                invalidatePresetList();
            }
        });
        task.execute();
    }

    public final void setupFollowMasterSwitch(View view){
        followMasterSwitch = view.findViewById(R.id.follow_master_switch_button);
        // Detaching first and attaching only after setChecked keeps the initial state from
        // starting a SetFollowMasterTask.
        followMasterSwitch.setOnCheckedChangeListener(null);
        followMasterSwitch.setChecked(getZone().getFollowMasterSwitch());
        followMasterSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFollowMasterSwitchAsync(b);
            }
        };
        followMasterSwitch.setOnCheckedChangeListener(followMasterSwitchListener);
    }

    public final void setupSliders(View view) {
        // When this returns early, sliderTemperatureAlerts stays null, so onRangeChanged sends
        // null limits and updateValuesFromModel leaves the slider out.
        if (getZone().getTemperature() == -327) {
            // No sensor connected. So do not setup slider.
            return;
        }

        ViewGroup rangeTemperatureAlerts = view.findViewById(R.id.temperature_alerts_range_slider);
        // LIMITER mode over -20 to 40 with the degree symbol; the selected minimum and maximum are
        // read as the low and high alert levels.
        sliderTemperatureAlerts = new RangeSeekBarLabelWrapper(activity, -20, 40,
                null, null, RangeSeekBarLabelWrapper.BAR_MODE.LIMITER,
                activity.getString(R.string.symbol_degree));
        sliderTemperatureAlerts.updateLabels();

        if(rangeTemperatureAlerts != null && sliderTemperatureAlerts != null){
            rangeTemperatureAlerts.addView(sliderTemperatureAlerts);
            sliderTemperatureAlerts.setInteractive(true);
            sliderTemperatureAlerts.setOnRangeChangedListener(this);
        }
    }

    public final void updateValuesFromModel() {
        if (getZone() == null) return;
        if(followMasterSwitch != null) {
            // Detached while the model is shown, so a refresh starts no SetFollowMasterTask.
            followMasterSwitch.setOnCheckedChangeListener(null);
            followMasterSwitch.setChecked(getZone().getFollowMasterSwitch());
            followMasterSwitch.setOnCheckedChangeListener(followMasterSwitchListener);
        }
        if(sliderTemperatureAlerts != null) {
            // A disabled alert is shown one step past the range, -21 below the -20 minimum or 41
            // above the 40 maximum, while an enabled alert shows its stored level.
            sliderTemperatureAlerts.setSelectedMinValue(getZone().getLowTempAlertEnabled() ?
                    getZone().getLowTempAlertLevel() : -21);
            sliderTemperatureAlerts.setSelectedMaxValue(getZone().getHighTempAlertEnabled() ?
                    getZone().getHighTempAlertLevel() : 41);
            sliderTemperatureAlerts.showLabels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rebuilds the list from a new adapter.
        invalidatePresetList();
    }

    // task callbacks

    @Override
    public void onAuthenticationFailed() {
        activity.authenticationFailure();
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(activity, getString(R.string.loading), null);
    }

    @Override
    public void onTaskComplete() {
        // The model is reapplied before the progress dialog is hidden, so after each
        // SetValueAndLimitsTask the switch and the alert slider show the zone's stored values.
        updateValuesFromModel();
        Dialog.hideProgressDialog();
    }

    @Override
    public void onTaskFail(String description) {
        Dialog.displayToast(activity, description);
        // On failure the message is shown and the activity is told, while the alert slider is left
        // as it is.
        activity.zoneUnitCommunicationErrorOccurred();
    }

    @Override
    public void onTaskSuccess(Object result) {

    }
}
