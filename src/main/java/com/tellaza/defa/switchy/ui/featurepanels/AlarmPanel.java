/*
 * Shows the burglar alarm master switch as a two-position slider and writes user changes to the
 * unit through a background task. Moving the slider calls onStateChanged, which runs
 * SetMasterIntrusionAlarmSwitchTask. The task's callback disables the panel while the task runs,
 * then notifies the owner and calls updateState to re-read the switch from the unit. The context
 * must be a SwitchyActivity, since both paths cast it to reach the app and the unit.
 */
package com.tellaza.defa.switchy.ui.featurepanels;

import android.content.Context;
import android.view.View;

import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyActivity;
import com.tellaza.defa.switchy.task.SetMasterIntrusionAlarmSwitchTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;
import com.tellaza.defa.utility.Dialog;

public class AlarmPanel extends SliderPanel implements OnStateChangedListener {

    /**
     * Callback to notify an Alarm State change
     */
    public interface AlarmStateChangeCallback {
        void onAlarmStateChange();
    }

    public final AlarmStateChangeCallback alarmStateChangeCallback;

    public AlarmPanel(final Context context, final AlarmStateChangeCallback alarmStateChangeCallback) {
        // The label order fixes the slider indices: index 0 is the on label and index 1 the off
        // label, and both onStateChanged and updateState rely on this.
        super(context, new String[]{context.getString(R.string.on), context.getString(R.string.off)}, context.getString(R.string.burglar_alarm), R.drawable.icon_burglar_alarm, null);
        setOnStateChangeListener(this);
        this.alarmStateChangeCallback = alarmStateChangeCallback;
    }

    @Override
    public void onStateChanged(final int state) {
        final DEFALinkApplication app = ((SwitchyActivity) getContext()).getApp();
        final TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onTaskStart() {
                AlarmPanel.this.taskStart();
                AlarmPanel.this.setEnabled(false);
            }

            @Override
            public void onTaskSuccess(Object output) {
            }

            @Override
            public void onTaskFail(String details) {
                Dialog.displayToast(AlarmPanel.this.getContext(), details);
            }

            @Override
            public void onTaskComplete() {
                AlarmPanel.this.taskComplete();
                // The panel is re-enabled only if isLoading returns false after taskComplete.
                if (!AlarmPanel.this.isLoading()) {
                    AlarmPanel.this.setEnabled(true);
                }

                // The owner is told first, then the panel refreshes itself from the unit, so the
                // slider ends on the value the unit reports; a null alarmStateChangeCallback
                // throws here.
                alarmStateChangeCallback.onAlarmStateChange();
                updateState();
            }

            @Override
            public void onAuthenticationFailed() {
                ((SwitchyActivity) getContext()).authenticationFailure();
            }
        };
        // Slider index 0 (on) becomes true and any other index becomes false, so the task receives
        // the requested alarm setting as a boolean.
        new SetMasterIntrusionAlarmSwitchTask(app, (SwitchyUnit) app.getUnit(), (state == 0), taskCallback).execute();
    }

    @Override
    public void updateState() {
        final SwitchyUnit unit = ((SwitchyActivity) getContext()).getUnit();
        if (unit == null) {
            return;
        }
        final Boolean setting = unit.getSwitchyService().getMasterIntrusionAlarmSwitch();

        // A null setting hides the panel; otherwise true maps to index 0 with the normal icon and
        // false maps to index 1 with the disabled icon.
        if (setting == null) {
            setVisibility(View.GONE);
        } else {
            setIcon(setting ? R.drawable.icon_burglar_alarm : R.drawable.icon_burglar_alarm_disabled);
            setState(setting ? 0 : 1);
            setVisibility(View.VISIBLE);
        }
    }
}
