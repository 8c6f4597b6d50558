/*
 * Drives the warm-up control, which is a three-position slider (ON, TIMER, OFF) for the heating
 * switch plus an editable list of up to six pickup times. Moving the slider calls onStateChanged,
 * which sends a SetHeatingSwitchTask. A change reported by the adapter calls
 * onPickupTimeStateChange, which sends a SavePickupTimesTask with the whole list. Both tasks
 * disable the panel while they run. Once isLoading() is false they call updateState, which reloads
 * the slider, the icon and the list from the unit's PB1 service, and they notify the owner's
 * callback. The context is cast to PB1DashboardActivity, PB1Activity and BaseActivity, so the host
 * must be all three.
 */
package com.tellaza.defa.pb1.ui.buttonpanels;

import com.tellaza.defa.utility.Validator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zalsavo.link.enums.pb1.PB1HeatingSetting;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.services.IPB1Service;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.pb1.activity.PB1Activity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.activity.PickupTimeActivity;
import com.tellaza.defa.pb1.adapter.PickupTimesAdapter;
import com.tellaza.defa.pb1.task.SavePickupTimesTask;
import com.tellaza.defa.pb1.task.SetHeatingSwitchTask;
import com.tellaza.defa.pb1.ui.statuspanel.WarmUpStatusFragment;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WarmUpPanel extends SliderPanel implements OnStateChangedListener, PickupTimesAdapter.PickupTimeListener {

    /**
     * Lets the owner react when either task completes and isLoading() is false; both
     * onTaskComplete handlers invoke it.
     */
    public interface OnWarmUpStateChangedCallback {

        public void onWarmUpStateChanged();

    }

    /**
     * Dereferenced without a null check in both task completions, so a callback must be supplied.
     */
    private final OnWarmUpStateChangedCallback onWarmUpStateChangedCallback;
    /**
     * Replaced by every setPickupTimes call; setEditMode and setEnabled write their flags straight
     * into it, so it must exist before either runs.
     */
    private PickupTimesAdapter pickupTimesAdapter;
    /**
     * Survives adapter rebuilds because setPickupTimes hands the current value to each new
     * adapter.
     */
    private boolean editMode;
    private LinearLayout pickupTimesList;

    public WarmUpPanel(Context context,
                       final OnWarmUpStateChangedCallback onWarmUpStateChangedCallback,
                       DashboardPanel.SliderPanelToggleListener listener) {
        // The label order fixes the slider indices (0 is ON, 1 is TIMER, 2 is OFF), and both
        // setHeatingState and onStateChanged rely on that order.
        super(context, new String[]{context.getString(R.string.on).toUpperCase(),
                        context.getString(R.string.timer).toUpperCase(),
                        context.getString(R.string.off).toUpperCase()},
                context.getString(R.string.warmup_feature_name),
                R.drawable.warm_up_off_icon, null, R.layout.warmup_expandable_panel,
                listener);
        this.onWarmUpStateChangedCallback = onWarmUpStateChangedCallback;
        pickupTimesList = (LinearLayout) findViewById(R.id.pickuptimes_list);
        // Creates an adapter over an empty list before setEditMode runs below, because setEditMode
        // writes into the adapter and would fail if it were null.
        setPickupTimes(new ArrayList<PickupTime>());
        // One listener serves both buttons: a click on edit enters edit mode, a click on done (any
        // other id) leaves it, and the rows are then rebuilt to show or hide their edit controls.
        final View.OnClickListener editDoneListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setEditMode(arg0.getId() == R.id.pickuptimes_edit);
                updatePickupTimesView();
            }
        };
        findViewById(R.id.pickuptimes_edit).setOnClickListener(editDoneListener);
        findViewById(R.id.pickuptimes_done).setOnClickListener(editDoneListener);
        findViewById(R.id.pickuptimes_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Caps the list at six entries; with six or more, an alert is shown instead of
                // opening the pickup-time editor with request code 0.
                if (pickupTimesAdapter.getCount() >= 6) {
                    Dialog.showAlertDialog(getContext(), getContext().getString(R.string.pickup_time_list_full), getContext().getString(R.string.no_more_than_six_pickuptimes));
                } else {
                    ((Activity) getContext()).startActivityForResult(new Intent(getContext(), PickupTimeActivity.class), 0);
                    ((BaseActivity) getContext()).animateForward();
                }
            }
        });
        setEditMode(false);
        setOnStateChangeListener(this);
    }

    /**
     * Sets the field, swaps which of edit and done is visible, and copies the flag to the current
     * adapter without rebuilding rows, so callers follow with updatePickupTimesView when the rows
     * must change.
     */
    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        findViewById(R.id.pickuptimes_edit).setVisibility(editMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.pickuptimes_done).setVisibility(editMode ? View.VISIBLE : View.GONE);
        pickupTimesAdapter.editMode = editMode;
    }

    /**
     * Maps the unit's setting to a slider index; null leaves the slider where it is, and any value
     * other than ON or TIMER lands on 2 (OFF).
     */
    private void setHeatingState(PB1HeatingSetting heatingState) {
        int newHeatingState = 0;
        if (heatingState != null) {
            switch (heatingState) {
                case ON:
                    newHeatingState = 0;
                    break;
                case TIMER:
                    newHeatingState = 1;
                    break;
                case OFF:
                default:
                    newHeatingState = 2;
                    break;
            }
            super.setState(newHeatingState);
        }
    }

    /**
     * The on icon shows while the service's warm-up timer is above zero (see updateState).
     */
    private void setIconState(boolean on) {
        setIcon(on ? R.drawable.warm_up_on_icon : R.drawable.warm_up_off_icon);
    }

    @Override
    public Class<? extends Fragment> getDefaultStatusPanelClass() {
        return WarmUpStatusFragment.class;
    }

    /**
     * Builds a new adapter rather than updating the old one, so the list takes effect with the
     * current editMode.
     */
    private void setPickupTimes(List<PickupTime> pickupTimes) {
        pickupTimesAdapter = new PickupTimesAdapter(getContext(), pickupTimes, this, editMode);
        updatePickupTimesView();
    }

    @Override
    public void onPickupTimeStateChange() {
        // Sends the adapter's full current list, not just the entry that changed.
        new SavePickupTimesTask(((PB1DashboardActivity) getContext()).getApp(), pickupTimesAdapter.getItems(), new TaskCallback() {

            @Override
            public void onTaskStart() {
                // Pairs with taskComplete in onTaskComplete; the controls stay disabled until that
                // pairing leaves isLoading() false.
                taskStart();
                setEnabled(false);
                updatePickupTimesView();
            }

            @Override
            public void onTaskSuccess(Object message) {
                // The success message is treated as warning text; the unit is marked online, and a
                // non-empty text is shown in an alert.
                String baText = (String) message;
                ((BaseActivity) getContext()).unitOnline();
                if (Validator.isNOTNullAndEmpty(baText)) {
                    Dialog.showAlertDialog(getContext(), getContext().getString(R.string.warning), baText);
                }
            }

            @Override
            public void onTaskFail(String errorMessage) {
                ((BaseActivity) getContext()).unitOffline();
                // A failure marks the unit offline and shows the error as a toast.
                Dialog.displayToast(getContext(), errorMessage);
            }

            @Override
            public void onTaskComplete() {
                taskComplete();

                // Only when isLoading() is false after taskComplete does the panel reload from the
                // unit, notify the owner and re-enable itself.
                if (!isLoading()) {
                    updateState();
                    onWarmUpStateChangedCallback.onWarmUpStateChanged();
                    // Enable buttons
                    setEnabled(true);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                ((PB1Activity) getContext()).authenticationFailure();
            }

        }).execute();
    }

    @Override
    public void onStateChanged(int newState) {
        // Reverses setHeatingState: 0 becomes ON, 1 becomes TIMER, 2 becomes OFF, and any other
        // index is sent as OFF.
        PB1HeatingSetting heatingSetting;
        switch (newState) {
            case 0:
                heatingSetting = PB1HeatingSetting.ON;
                break;
            case 1:
                heatingSetting = PB1HeatingSetting.TIMER;
                break;
            case 2:
                heatingSetting = PB1HeatingSetting.OFF;
                break;
            default:
                heatingSetting = PB1HeatingSetting.OFF;
        }
        // Sends the chosen setting to the unit; updateState in onTaskComplete then resets the
        // slider from the setting the service reports.
        new SetHeatingSwitchTask(((PB1DashboardActivity) getContext()).getApp(), heatingSetting, new TaskCallback() {
            @Override
            public void onTaskStart() {
                taskStart();
                setEnabled(false);
            }

            @Override
            public void onTaskSuccess(Object message) {
                String baText = (String) message;
                ((BaseActivity) getContext()).unitOnline();
                if (Validator.isNOTNullAndEmpty(baText)) {
                    Dialog.showAlertDialog(getContext(), getContext().getString(R.string.warning), baText);
                }
            }

            @Override
            public void onTaskFail(String errorMessage) {
                ((BaseActivity) getContext()).unitOffline();
                Dialog.displayToast(getContext(), errorMessage);
            }

            @Override
            public void onTaskComplete() {
                taskComplete();
                // Redraws before the isLoading() check, so the redraw happens even when the
                // controls stay disabled.
                invalidate();
                if (!isLoading()) {
                    // On this path the owner is notified before updateState, which is the reverse
                    // of the order in the pickup-time save path.
                    onWarmUpStateChangedCallback.onWarmUpStateChanged();
                    setEnabled(true);
                    updateState();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                ((PB1Activity) getContext()).authenticationFailure();
            }

        }).execute();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Besides the slider, enables or disables the three list buttons and every row through the
        // adapter flag, then rebuilds the rows so they pick up the flag.
        super.setEnabled(enabled);
        findViewById(R.id.pickuptimes_edit).setEnabled(enabled);
        findViewById(R.id.pickuptimes_done).setEnabled(enabled);
        findViewById(R.id.pickuptimes_add).setEnabled(enabled);
        pickupTimesAdapter.enabled = enabled;
        updatePickupTimesView();
    }

    /**
     * Discards and recreates every row view from the adapter on each call, and shows the helper
     * text only when the list is empty.
     */
    public void updatePickupTimesView() {
        int listSize = pickupTimesAdapter.getCount();
        findViewById(R.id.pickuptimes_helper_text).setVisibility(listSize > 0 ? View.GONE : View.VISIBLE);
        pickupTimesList.removeAllViews();
        for (int i = 0; i < listSize; i++) {
            pickupTimesList.addView(pickupTimesAdapter.getView(i, null, null));
        }
        // any pickup times?
        if (listSize == 0) {
            // no? Then leave edit mode and hide the edit and done buttons
            setEditMode(false);
            // Hidden after setEditMode(false) because that call makes the edit button visible
            // again.
            findViewById(R.id.pickuptimes_done).setVisibility(View.GONE);
            findViewById(R.id.pickuptimes_edit).setVisibility(View.GONE);
        } else {
            // keep edit mode...
            setEditMode(editMode);
        }
    }

    @Override
    public void updateState() {
        // The host must be a PB1Activity. A null unit marks it offline, while a unit without a PB1
        // service leaves the panel unchanged.
        PB1Unit unit = ((PB1Activity) getContext()).getUnit();

        if (unit != null) {
            IPB1Service service = unit.getPB1Service();
            if (service != null) {
                setHeatingState(service.getHeatingSetting());
                setIconState(service.getWarmupActiveTimer() > 0);
                // Pickup times come sorted for the device's default time zone, together with a
                // flag for whether daylight time is in effect at this moment.
                setPickupTimes(service.getSortedPickupTimes(TimeZone.getDefault(), TimeZone.getDefault().inDaylightTime(new Date())));
                updatePickupTimesView();
            }
        } else {
            ((PB1Activity) getContext()).unitOffline();
        }
    }
}
