/*
 * Binds a PickUpTimeViewHolder's views and attaches two listeners that act through the row's
 * adapter. A switch toggle, unless lockSwitch is set, replaces the row's PickupTime in
 * adapter.pickupTimes with a copy holding the new enabled state, reports it through the adapter's
 * listener and redraws the list. A debounced click on the row layout, only while editMode is set,
 * reports the row's item for editing. unbind nulls the fields, removes both listeners and throws
 * if called twice.
 */
package com.tellaza.defa.futura2.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.R;
import com.tellaza.defa.futura2.adapter.PickupTimesAdapter;

public class PickUpTimeViewHolder_ViewBinding implements Unbinder {
    public PickUpTimeViewHolder target;

    public View pickUpTimeSwitchView;
    public View presetListLayoutView;

    public PickUpTimeViewHolder_ViewBinding(final PickUpTimeViewHolder target, View source) {
        this.target = target;

        View view;
        target.time = Utils.findRequiredViewAsType(source, R.id.ble_time_textview, "field 'time'", TextView.class);
        target.days = Utils.findRequiredViewAsType(source, R.id.ble_repeat_days_textview, "field 'days'", TextView.class);
        target.preheatTitle = Utils.findRequiredViewAsType(source, R.id.ble_preheat_title_textview, "field 'preheatTitle'", TextView.class);
        target.preheat = Utils.findRequiredViewAsType(source, R.id.ble_preheat_textview, "field 'preheat'", TextView.class);
        // One lookup serves as both the switch field and the listener's source view, so the error
        // text names both uses.
        view = Utils.findRequiredView(source, R.id.ble_switch_button, "field 'pickUpTimeSwitch' and method 'onPickupTimeChange'");
        target.pickUpTimeSwitch = Utils.castView(view, R.id.ble_switch_button, "field 'pickUpTimeSwitch'", SwitchCompat.class);
        pickUpTimeSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!target.lockSwitch) {
                    PickupTimesAdapter adapter = (PickupTimesAdapter) target.listener;
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder
                    // has no current adapter position. Returning early then avoids calling
                    // pickupTimes.get(-1).
                    int position = target.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // Replace the item with a copy carrying the new enabled state
                    PickupTime current = adapter.pickupTimes.get(position);
                    // The copy keeps the raw hour, minute, days, heaters and preheating values and
                    // passes false for the last three constructor arguments. For example,
                    // switching on the row at position 2 stores an enabled copy at index 2 and
                    // then calls onPickupTimeChange(copy, 2).
                    PickupTime updated = new PickupTime(isChecked, current.getRawHour(), current.getRawMinute(),
                            current.getRawDays(), current.getHeaters(), current.getPreheating(), false, false, false);
                    adapter.pickupTimes.set(position, updated);
                    adapter.listener.onPickupTimeChange(adapter.pickupTimes.get(position), position);
                    // notifyDataSetChanged rebinds every row, not only the toggled one.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        target.editPickupTime = Utils.findRequiredViewAsType(source, R.id.ble_settings_arrow, "field 'editPickupTime'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.presetListlayout, "method 'onEditPickupTime'");
        presetListLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Outside edit mode, clicks on the row do nothing.
                if (target.editMode) {
                    PickupTimesAdapter adapter = (PickupTimesAdapter) target.listener;
                    int position = target.getAdapterPosition();
                    adapter.listener.onEditPickupTime(adapter.pickupTimes.get(position), position);
                }
            }
        });
    }

    @Override
    public void unbind() {
        PickUpTimeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.time = null;
        target.days = null;
        target.preheatTitle = null;
        target.preheat = null;
        target.pickUpTimeSwitch = null;
        target.editPickupTime = null;

        ((CompoundButton) pickUpTimeSwitchView).setOnCheckedChangeListener(null);
        pickUpTimeSwitchView = null;
        presetListLayoutView.setOnClickListener(null);
        presetListLayoutView = null;
    }
}
