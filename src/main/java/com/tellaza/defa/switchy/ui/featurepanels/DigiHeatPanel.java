/*
 * Shows the DigiHeat mode as a four-position slider and sends the chosen mode to the unit through
 * SetDigiHeatModeTask. Slider indices 0 to 3 stand for AUTO, OUT, STOP and LOCAL in both
 * directions: onStateChanged turns an index into a mode, and updateState turns the unit's mode
 * back into an index. The task callback disables the panel while the task runs, then notifies the
 * owner and re-reads the unit. As a result, the slider ends up showing the mode the unit reports.
 * The context must be a SwitchyActivity, because both paths cast it.
 */
package com.tellaza.defa.switchy.ui.featurepanels;

import android.content.Context;
import android.view.View;

import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyActivity;
import com.tellaza.defa.switchy.task.SetDigiHeatModeTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;
import com.tellaza.defa.utility.Dialog;

public class DigiHeatPanel extends SliderPanel implements OnStateChangedListener {

    /**
     * Callback to notify a DigiHeat State change
     */
    public interface DigiHeatStateChangeCallback {
        void onDigiHeatStateChange();
    }

    public final DigiHeatStateChangeCallback digiHeatStateChangeCallback;

    public DigiHeatPanel(final Context context, DigiHeatStateChangeCallback digiHeatStateChangeCallback) {
        // This label order must match the digiHeatModes array in onStateChanged and the index
        // chain in updateState; reordering one without the others sends or shows the wrong mode.
        super(context, new String[]{
                context.getString(R.string.setting_action_digiheat_auto).toUpperCase(),
                context.getString(R.string.setting_action_digiheat_out).toUpperCase(),
                context.getString(R.string.setting_action_digiheat_stop).toUpperCase(),
                context.getString(R.string.setting_action_digiheat_local).toUpperCase()}, context.getString(R.string.digiheat_title), R.drawable.icon_toggle, null);
        setOnStateChangeListener(this);
        this.digiHeatStateChangeCallback = digiHeatStateChangeCallback;
    }

    @Override
    public void onStateChanged(final int state) {
        final DEFALinkApplication app = ((SwitchyActivity) getContext()).getApp();
        final TaskCallback taskCallback = new TaskCallback() {
            @Override
            public void onTaskStart() {
                DigiHeatPanel.this.taskStart();
                DigiHeatPanel.this.setEnabled(false);
            }

            @Override
            public void onTaskSuccess(Object output) {
            }

            @Override
            public void onTaskFail(String details) {
                Dialog.displayToast(DigiHeatPanel.this.getContext(), details);
            }

            @Override
            public void onTaskComplete() {
                DigiHeatPanel.this.taskComplete();
                if (!DigiHeatPanel.this.isLoading()) {
                    DigiHeatPanel.this.setEnabled(true);
                }

                // The owner is notified before the panel re-reads the unit; a null
                // digiHeatStateChangeCallback throws here.
                digiHeatStateChangeCallback.onDigiHeatStateChange();
                updateState();
            }

            @Override
            public void onAuthenticationFailed() {
                ((SwitchyActivity) getContext()).authenticationFailure();
            }
        };
        // The array index equals the slider index, so state 2 sends STOP; an index of 4 or more
        // sends NO_DIGIHEAT instead.
        SbDigiHeatMode[] digiHeatModes = new SbDigiHeatMode[]{SbDigiHeatMode.AUTO, SbDigiHeatMode.OUT, SbDigiHeatMode.STOP, SbDigiHeatMode.LOCAL};
        SbDigiHeatMode digiHeatMode;
        if (state < digiHeatModes.length) {
            digiHeatMode = digiHeatModes[state];
        } else {
            digiHeatMode = SbDigiHeatMode.NO_DIGIHEAT;
        }
        new SetDigiHeatModeTask(app, (SwitchyUnit) app.getUnit(), digiHeatMode, taskCallback).execute();
    }

    @Override
    public void updateState() {
        final SwitchyUnit unit = ((SwitchyActivity) getContext()).getUnit();
        if (unit == null) {
            return;
        }

        final SbDigiHeatMode setting = unit.getSwitchyService().getDigiHeatMode();
        // NO_DIGIHEAT is handled like a missing value and hides the panel, so the panel is visible
        // only while the unit reports one of the other modes.
        if (setting == null || setting == SbDigiHeatMode.NO_DIGIHEAT) {
            setVisibility(View.GONE);
        } else {
            int state;
            if (setting == SbDigiHeatMode.AUTO) {
                state = 0;
            } else if (setting == SbDigiHeatMode.OUT) {
                state = 1;
            } else if (setting == SbDigiHeatMode.STOP) {
                state = 2;
            } else if (setting == SbDigiHeatMode.LOCAL) {
                state = 3;
            } else {
                // Any mode not matched above is shown at index 0, the AUTO position.
                state = 0;
            }
            setState(state);
            setVisibility(View.VISIBLE);
        }
    }
}
