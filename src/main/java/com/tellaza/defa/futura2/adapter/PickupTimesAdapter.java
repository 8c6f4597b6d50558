/*
 * Lists pickup times as rows that show either an enable switch or, in edit mode, an edit control.
 * The owner fills the public pickupTimes list, sets editMode and notifies the adapter. Each row's
 * holder reports switch changes and edit taps back here, and the adapter forwards them to the
 * listener. A one-time pickup that is switched off is removed from the list after the listener has
 * been told.
 */
package com.tellaza.defa.futura2.adapter;

import android.content.Context;
import com.tellaza.defa.pb1.utility.PickupTimeUtility;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.R;
import com.tellaza.defa.futura2.ui.PickUpTimeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PickupTimesAdapter extends RecyclerView.Adapter implements PickUpTimeViewHolder.ItemInteractionListener {
    public interface AdapterItemInteractionListener {
        void onPickupTimeChange(PickupTime pickupTime, int position);
        void onEditPickupTime(PickupTime pickupTime, int position);
    }

    public List<PickupTime> pickupTimes = new ArrayList<>();
    public Context context;

    public AdapterItemInteractionListener listener;

    /**
     * This flag is read on each bind, so a change shows only after rows are rebound, for example
     * through notifyDataSetChanged.
     */
    public boolean editMode = false;

    public PickupTimesAdapter(Context context, AdapterItemInteractionListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return pickupTimes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ble_pickuptime_list_row, parent, false);
        // Passing this makes the adapter the holder's interaction listener.
        return new PickUpTimeViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickUpTimeViewHolder pickUpHolder = (PickUpTimeViewHolder)holder;

        final PickupTime pickupTime = pickupTimes.get(position);

        pickUpHolder.editMode = this.editMode;

        pickUpHolder.time.setText(PickupTimeUtility.getTime(context, pickupTime));
        pickUpHolder.days.setText(PickupTimeUtility.getRepeatDaysFormatted(context, pickupTime));
        pickUpHolder.preheat.setText(PickupTimeUtility.getPreheatTime(context, pickupTime));

        // lockSwitch is true only while the switch state and visibility are filled from the data,
        // and it is false again once the row is set up.
        pickUpHolder.lockSwitch = true;
        pickUpHolder.getPickUpTimeSwitch().setChecked(pickupTime.isEnabled());
        pickUpHolder.getPickUpTimeSwitch().setVisibility(editMode ? View.GONE : View.VISIBLE);
        pickUpHolder.editPickupTime.setVisibility(editMode ? View.VISIBLE : View.GONE);
        pickUpHolder.lockSwitch = false;
    }

    @Override
    public void onPickupTimeChanged(PickupTime pickupTime, int position) {
        if (null != listener) {
            listener.onPickupTimeChange(pickupTime, position);
        }

        // The listener is called first, so it still sees the position before removal. For example,
        // a one-time pickup at position 2 that is toggled off is removed there, and
        // notifyItemRemoved updates only that row. Repeating pickups stay in the list whatever
        // their state.
        if (!pickupTime.isEnabled() && pickupTime.isOneTime()) {
            pickupTimes.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onEditPickupTime(PickupTime pickupTime, int position) {
        if (null != listener) {
            listener.onEditPickupTime(pickupTime, position);
        }
    }
}
