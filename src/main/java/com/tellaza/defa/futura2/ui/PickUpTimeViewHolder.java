/*
 * Holds the views of one pickup-time row: an on/off switch, time, repeat-day and preheat texts,
 * and a settings arrow, all bound by ButterKnife in the constructor. The binding's switch listener
 * checks lockSwitch before reacting, and its row-click listener checks editMode. Both listeners
 * reach the list data through the listener field.
 */
package com.tellaza.defa.futura2.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellaza.defa.R;

public class PickUpTimeViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.ble_switch_button)
    public SwitchCompat pickUpTimeSwitch;
    @BindView(R.id.ble_time_textview)
    public TextView time;
    @BindView(R.id.ble_repeat_days_textview)
    public TextView days;
    @BindView(R.id.ble_preheat_title_textview)
    public TextView preheatTitle;
    @BindView(R.id.ble_preheat_textview)
    public TextView preheat;
    @BindView(R.id.ble_settings_arrow)
    public ImageView editPickupTime;

    /**
     * While true, the binding's switch listener ignores checked changes, so a switch state set
     * from code is not reported as a pickup-time change.
     */
    public boolean lockSwitch;
    public boolean editMode;

    /**
     * The binding casts this object to PickupTimesAdapter, so the listener passed in must be that
     * adapter or the cast fails at the first toggle or click.
     */
    public ItemInteractionListener listener;


    public PickUpTimeViewHolder(View itemView, ItemInteractionListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    public SwitchCompat getPickUpTimeSwitch() {
        return pickUpTimeSwitch;
    }

    public interface ItemInteractionListener {
        void onPickupTimeChanged(com.zalsavo.link.model.PickupTime pickupTime, int position);

        void onEditPickupTime(com.zalsavo.link.model.PickupTime pickupTime, int position);
    }
}
