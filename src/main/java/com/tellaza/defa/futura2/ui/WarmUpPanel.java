/*
 * A slider panel for warm-up with three labelled states (ON, TIMER, OFF) and an expandable list of
 * pickup times. It owns a PickupTimesAdapter, fills it through updatePickupTimes, and forwards the
 * adapter's edit and toggle events and the slider's state changes to the
 * OnWarmUpStateChangedCallback. Three one-shot flags decide whether the next updateHeatingMode
 * call expands or collapses the panel. onStateChanged re-arms the toggle flag, so the mode update
 * after a slider change decides the panel's expansion.
 */
package com.tellaza.defa.futura2.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.R;
import com.tellaza.defa.futura2.adapter.PickupTimesAdapter;
import com.tellaza.defa.futura2.fragment.generalStatus.WarmUpStatusFragment;
import com.tellaza.defa.futura2.model.HeatingSetting;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;

import java.util.List;

public class WarmUpPanel extends SliderPanel implements PickupTimesAdapter.AdapterItemInteractionListener, OnStateChangedListener {

    public final OnWarmUpStateChangedCallback listener;

    @BindView(R.id.pickuptimes_list_view)
    public RecyclerView pickupTimesList;

    @BindView(R.id.ble_pickuptimes_edit)
    public Button edit;

    public PickupTimesAdapter adapter;
    public boolean editMode;
    public boolean doExpand;
    public boolean doCollapse;
    public boolean doToggleExpand;

    /**
     * warmUpRunning picks the first expansion behaviour. When running, the next updateHeatingMode
     * expands regardless of mode. Otherwise that call expands only for ON and collapses for any
     * other mode.
     */
    public WarmUpPanel(Context context, OnWarmUpStateChangedCallback listener, DashboardPanel.SliderPanelToggleListener panelToggleListener, boolean warmUpRunning) {
        super(context,
                new String[]{
                        context.getString(R.string.on).toUpperCase(),
                        context.getString(R.string.timer).toUpperCase(),
                        context.getString(R.string.off).toUpperCase()
                },
                context.getString(R.string.warmup_feature_name), R.drawable.warmup_idle_icon, null, R.layout.blewarmup_expandable_panel, panelToggleListener);
        // The panel is both the binding target and the view searched, and the bind must come
        // before pickupTimesList is used below.
        ButterKnife.bind(this, WarmUpPanel.this);
        this.listener = listener;

        adapter = new PickupTimesAdapter(getContext(), this);
        pickupTimesList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        pickupTimesList.setLayoutManager(layoutManager);
        setOnStateChangeListener(this);

        if (warmUpRunning) {
            doExpand = true;
            doCollapse = false;
            doToggleExpand = false;
        } else {
            doExpand = false;
            doCollapse = false;
            doToggleExpand = true;
        }

        setIconDefaultVisibility(View.INVISIBLE);
    }


    @OnClick(R.id.ble_pickuptimes_edit)
    public void edit() {
        // Each press flips editMode, and the button shows the done string while editing and the
        // edit string otherwise. The adapter receives the same flag before all rows are redrawn,
        // so row clicks start or stop opening the editor.
        editMode = !editMode;
        edit.setText(editMode ? getContext().getString(R.string.done) : getContext().getString(R.string.edit));
        adapter.editMode = editMode;
        adapter.notifyDataSetChanged();
    }

    @Override
    public Class<? extends Fragment> getDefaultStatusPanelClass() {
        return WarmUpStatusFragment.class;
    }


    @Override
    public void onEditPickupTime(PickupTime pickupTime, int itemIndex) {
        listener.onEditPickUpTime(pickupTime, itemIndex);
    }

    @Override
    public void onPickupTimeChange(PickupTime pickupTime, int itemIndex) {
        listener.onPickUpTimeStateChange(pickupTime, itemIndex);
    }

    /**
     * Copies into the adapter's existing list rather than assigning a new one, because the row
     * bindings read adapter.pickupTimes directly.
     */
    public void updatePickupTimes(List<PickupTime> pickupTimes) {
        adapter.pickupTimes.clear();
        adapter.pickupTimes.addAll(pickupTimes);
        adapter.notifyDataSetChanged();
    }

    public void updateWarmUpIconState(boolean isRunning) {
        setIcon(isRunning ? R.drawable.warmup_running_icon : R.drawable.warmup_idle_icon);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The edit button follows the panel's enabled state.
        super.setEnabled(enabled);
        edit.setEnabled(enabled);
    }

    public interface OnWarmUpStateChangedCallback {
        void onWarmUpStateChanged(int position);

        void onPickUpTimeStateChange(PickupTime hour, int hourOrigin);

        void onEditPickUpTime(PickupTime pickupTime, int hourOrigin);
    }

    @Override
    public void onStateChanged(int state) {
        // Forwards the new slider position, then arms doToggleExpand so the next updateHeatingMode
        // expands or collapses according to the mode.
        listener.onWarmUpStateChanged(state);
        doToggleExpand = true;
    }

    public void updateHeatingMode(int heatingMode) {
        // The toggle flag takes priority over doExpand and doCollapse, and at most one of them
        // acts per call. For example, after a slider change, updateHeatingMode(1) expands and
        // updateHeatingMode(2) collapses. With warmUpRunning set and no slider change, the first
        // updateHeatingMode(0) expands even though the mode is OFF, and later calls leave the
        // panel as it is.
        super.setState(heatingMode);

        if (doToggleExpand) {
            if (heatingMode == HeatingSetting.ON.code)
                expand();
            else
                collapse();
            doToggleExpand = false;
        } else if (doExpand) {
            expand();
            doExpand = false;
        } else if (doCollapse) {
            collapse();
            doCollapse = false;
        }
    }
}
