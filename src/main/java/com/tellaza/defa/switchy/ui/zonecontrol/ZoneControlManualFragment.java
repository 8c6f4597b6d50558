/*
 * Builds the manual-control screen for one zone, chosen by the "bundle_zone_id" argument, with a
 * layout picked by the zone's mode: an on/off switch for switch mode, or a value slider plus a
 * saving/comfort slider for regulator and thermostat mode. User changes start SetZoneSwitchTask,
 * SetValueAndLimitsTask or SetHighLowStateTask with this fragment as the TaskCallback, and each
 * completed task refreshes the widgets through updateValuesFromModel. The zone is looked up again
 * from the activity's unit on every getZone call rather than held. onResume also runs that
 * refresh, and the refresh is what first attaches the switch listener.
 */
package com.tellaza.defa.switchy.ui.zonecontrol;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.ZoneControlActivity;
import com.tellaza.defa.switchy.task.SetHighLowStateTask;
import com.tellaza.defa.switchy.task.SetValueAndLimitsTask;
import com.tellaza.defa.switchy.task.SetZoneSwitchTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.rangebar.RangeSeekBarLabelWrapper;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;
import com.tellaza.defa.ui.seekbar.StateSeekBar;
import com.tellaza.defa.ui.seekbar.StateSeekBarAdapter;
import com.tellaza.defa.utility.Dialog;

import java.util.Arrays;

public class ZoneControlManualFragment extends Fragment implements
        RangeSeekBarLabelWrapper.OnRangeChangedListener,
        OnStateChangedListener,
        TaskCallback {

    public ZoneControlActivity activity;

    public SwitchCompat switchButton;
    public CompoundButton.OnCheckedChangeListener switchButtonListener;
    public RangeSeekBarLabelWrapper sliderMain;
    public StateSeekBar highLowSlider;

    public int zoneId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ZoneControlActivity) getActivity();

        View view = null;

        // -1 means no zone argument was found: a missing bundle, an empty bundle or a missing key
        // all leave it at -1, and creation stops with a RuntimeException.
        zoneId = -1;
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            zoneId = arguments.getInt("bundle_zone_id",-1);
        }
        if (zoneId == -1) {
            throw new RuntimeException("Zone id is not set");
        }

        // Any failure while building, such as a missing zone, is logged and shown, and returns a
        // null view. A mode not listed below also leaves view null.
        try {
            switch (getZone().getMode()) {
                case SWITCH_MODE:
                    view = inflater.inflate(R.layout.control_view_switch_mode, container, false);
                    switchButton = view.findViewById(R.id.zone_control_switch_button);
                    // The listener is only stored here; updateValuesFromModel attaches it after
                    // setting the switch from the model, so toggling does nothing until the first
                    // refresh, and setting the switch from code never sends a task.
                    switchButtonListener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean setOn) {
                            // Each toggle starts a new task with the zone number taken from the
                            // model and the new checked state.
                            SetZoneSwitchTask task = new SetZoneSwitchTask(activity.getApp(), ZoneControlManualFragment.this,
                                    getZone().getZoneId(), setOn);
                            task.execute();
                        }
                    };
                    break;
                case REGULATOR_MODE:
                    view = inflater.inflate(R.layout.control_view_regulator_and_thermostat_mode, container, false);
                    TextView mainLabel = view.findViewById(R.id.main_label);
                    mainLabel.setText(R.string.mode_regulator);
                    setupSliders(view);
                    break;
                case THERMOSTAT_MODE:
                    view = inflater.inflate(R.layout.control_view_regulator_and_thermostat_mode, container, false);
                    TextView mainLabelThermostat = view.findViewById(R.id.main_label);
                    mainLabelThermostat.setText(R.string.mode_thermostat);
                    setupSliders(view);
                    break;
            }
        } catch (Exception e) {
            Log.e("ZoneControlManual", "Failed to set up zone control view", e);
            Dialog.displayToast(activity, e.toString());
            return null;
        }

        return view;
    }

    public final Zone getZone() {
        // Nothing is cached: each call asks the unit's switchy service again, so every refresh
        // reads whatever zone the service holds at that moment.
        return activity.getUnit().getSwitchyService().getZone(SwitchyZone.getByZoneNumber(zoneId));
    }

    @Override
    public void onRangeChanged(boolean userDragged) {
        // Changes reported with userDragged false are ignored, so only the user's drags send a
        // task.
        if (!userDragged) return;

        // Only the main value is sent; both limit arguments are null, and the value itself is null
        // if no slider was built.
        SetValueAndLimitsTask task = new SetValueAndLimitsTask(activity.getApp(),
                getZone(),
                sliderMain != null ? sliderMain.getSelectedMinValue() : null,
                null,
                null,
                this);
        task.execute();
    }

    @Override
    public void onStateChanged(int state) {
        // State index 1 of the saving/comfort options maps to true and any other index to false;
        // updateValuesFromModel maps the switch setting back the same way.
        boolean newState = state == 1;
        SetHighLowStateTask task = new SetHighLowStateTask(activity.getApp(), getZone(), newState, this);
        task.execute();
    }

    public final void setupSliders(View view) {
        ViewGroup rangeWrapper = view.findViewById(R.id.control_view_range_slider);
        rangeWrapper.setVisibility(View.VISIBLE);
        RangeSeekBarLabelWrapper rangeSeekBarLabelWrapper = null;

        Context context = activity;

        switch (getZone().getMode()) {
            case SWITCH_MODE:
                break;
            case REGULATOR_MODE:
                // Regulator mode uses a 5 to 95 range labelled with the percent symbol, and
                // thermostat mode uses -20 to 40 with the degree symbol. Switch mode leaves the
                // slider null, so nothing is added and sliderMain stays null.
                rangeSeekBarLabelWrapper = new RangeSeekBarLabelWrapper(context, 5, 95,
                        null, null, RangeSeekBarLabelWrapper.BAR_MODE.VALUE,
                        context.getString(R.string.symbol_percent));
                break;
            case THERMOSTAT_MODE:
                rangeSeekBarLabelWrapper = new RangeSeekBarLabelWrapper(context, -20, 40,
                        null, null, RangeSeekBarLabelWrapper.BAR_MODE.VALUE,
                        context.getString(R.string.symbol_degree));
                break;
        }

        if (rangeSeekBarLabelWrapper != null) {
            rangeSeekBarLabelWrapper.updateLabels();
        }

        sliderMain = rangeSeekBarLabelWrapper;

        if (sliderMain != null) {
            rangeWrapper.addView(sliderMain);
            sliderMain.setInteractive(true);
            sliderMain.setOnRangeChangedListener(this);
        }

        // saving/comfort state slider
        highLowSlider = view.findViewById(R.id.high_low_slider);

        // The options come from the saving_comfort_options array, and their order sets the state
        // numbers that onStateChanged and updateValuesFromModel use.
        StateSeekBarAdapter stateSeekBarAdapter = new StateSeekBarAdapter(getContext(),
                Arrays.asList(getResources().getStringArray(R.array.saving_comfort_options)));
        highLowSlider.setAdapter(stateSeekBarAdapter);
        highLowSlider.configureViews();
        highLowSlider.addOnStateChangedListener(this);
    }

    public final void updateValuesFromModel() {
        Zone zone = getZone();

        // A missing zone or mode leaves the widgets as they are.
        if (zone == null || zone.getMode() == null) return;

        switch (zone.getMode()) {
            case SWITCH_MODE:
                // set switch on/off
                switchButton.setOnCheckedChangeListener(null);
                // The listener is detached around setChecked so that showing the model's value
                // does not start a SetZoneSwitchTask; the re-attach after it is also where the
                // listener is first attached.
                switchButton.setChecked(getZone().getSwitchSetting());
                switchButton.setOnCheckedChangeListener(switchButtonListener);
                break;
            case REGULATOR_MODE:
                Integer currentRegulatorValue = getZone().getRegulatorCurrentLevel();

                // A null level leaves the slider where it is, but its labels are still shown.
                if (currentRegulatorValue != null) {
                    sliderMain.setSelectedMinValue(currentRegulatorValue);
                }
                sliderMain.showLabels();

                highLowSlider.setState(getZone().getSwitchSetting() ? 1 : 0);

                break;
            case THERMOSTAT_MODE:
                Integer currentValue = getZone().getThermostatCurrentSetpoint();

                if (currentValue != null) {
                    sliderMain.setSelectedMinValue(currentValue);
                }
                sliderMain.showLabels();

                highLowSlider.setState(getZone().getSwitchSetting() ? 1 : 0);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh runs now and again 50 ms later through a Handler on the main thread.
        updateValuesFromModel();

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        updateValuesFromModel();
                    }
                }, 50);
    }

    // task callbacks

    @Override
    public void onAuthenticationFailed() {
        activity.authenticationFailure();
    }

    @Override
    public void onTaskStart() {
        // Each task start shows the shared progress dialog, and onTaskComplete hides it again
        // after refreshing.
        Dialog.showProgressDialog(activity, getString(R.string.loading), null);
    }

    @Override
    public void onTaskComplete() {
        // Refreshing before the dialog is hidden makes the widgets show the model's values once
        // each task ends.
        updateValuesFromModel();
        Dialog.hideProgressDialog();
    }

    @Override
    public void onTaskFail(String description) {
        // A failed task hides the main slider but leaves the switch and the saving/comfort slider
        // showing, and the activity is told of the communication error.
        Dialog.displayToast(activity, description);

        if (sliderMain != null) {
            sliderMain.hide();
        }

        activity.zoneUnitCommunicationErrorOccurred();
    }

    @Override
    public void onTaskSuccess(Object result) {

    }
}
