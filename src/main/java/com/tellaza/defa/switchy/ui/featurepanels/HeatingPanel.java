/*
 * Shows the heating switch as a two-position in/away slider. Unlike the alarm and DigiHeat panels,
 * it runs no task of its own and only forwards the chosen slider index to the listener given at
 * construction. updateState reads the heating setting from the unit. It hides the panel when the
 * setting is null, and otherwise shows true as index 0 and false as index 1.
 */
package com.tellaza.defa.switchy.ui.featurepanels;

import android.content.Context;
import android.view.View;

import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.SwitchyActivity;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;

public class HeatingPanel extends SliderPanel implements OnStateChangedListener {

    public OnHeatingStateChangeListener listener;

    public HeatingPanel(final Context context, OnHeatingStateChangeListener listener) {
        super(context, new String[]{context.getString(R.string.in), context.getString(R.string.away)}, context.getString(R.string.heating), R.drawable.icon_toggle, null);
        setOnStateChangeListener(this);
        this.listener = listener;
    }

    @Override
    public void onStateChanged(final int state) {
        // Passes the raw index, 0 for the in label and 1 for away; a null listener throws here.
        listener.onHeatingChanged(state);
    }

    @Override
    public void updateState() {
        final SwitchyUnit unit = ((SwitchyActivity) getContext()).getUnit();
        if (unit == null) {
            return;
        }
        final Boolean setting = unit.getSwitchyService().getHeatingSwitchSetting();
        if (setting == null) {
            setVisibility(View.GONE);
        } else {
            setState(setting ? 0 : 1);
            setVisibility(View.VISIBLE);
        }
    }


    /**
     * A callback interface that a user can implement to receive the State Change after a user
     * interaction.
     */
    public interface OnHeatingStateChangeListener {

        public void onHeatingChanged(int state);
    }
}
