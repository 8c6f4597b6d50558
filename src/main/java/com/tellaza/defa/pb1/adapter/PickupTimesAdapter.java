/*
 * Shows pickup times, each row with its time, repeat days and preheat length. In normal mode each
 * row has an on/off switch. In edit mode it has a delete button and a settings arrow, and a tap
 * opens the editor. Row actions replace or remove items and then call PickupTimeListener, which
 * lets the owner re-read the list via getItems. The enabled flag turns all row controls on or off.
 */
package com.tellaza.defa.pb1.adapter;

import com.tellaza.defa.pb1.utility.PickupTimeUtility;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.activity.PickupTimeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PickupTimesAdapter extends ArrayAdapter<PickupTime> {

    /**
     * Read on every getView, so a change only shows after notifyDataSetChanged.
     */
    public boolean editMode = false;
    public boolean enabled = true;
    public PickupTimeListener pickupTimeListener;

    public interface PickupTimeListener {
        void onPickupTimeStateChange();
    }

    public PickupTimesAdapter(Context context, List<PickupTime> times, PickupTimeListener pickupTimeListener, boolean editMode) {
        super(context, R.layout.pickuptime_list_row);

        this.pickupTimeListener = pickupTimeListener;
        this.editMode = editMode;

        // Items are appended one by one into the adapter's own storage, so adding or removing here
        // does not change the caller's list structure.
        for (PickupTime pickupTime : times) {
            add(pickupTime);
        }
    }

    /**
     * Returns a fresh snapshot of the current items in display order, so changing it does not
     * affect the adapter.
     */
    public List<PickupTime> getItems() {

        ArrayList<PickupTime> result = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            result.add(getItem(i));
        }

        return result;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Views are inflated once and their child lookups cached in the tag for recycling.
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.pickuptime_list_row, null);

            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.time_textview);
            viewHolder.repeat = (TextView) view.findViewById(R.id.repeat_days_textview);
            viewHolder.preheat = (TextView) view.findViewById(R.id.preheat_textview);
            viewHolder.switchButton = (SwitchCompat) view.findViewById(R.id.switch_button);
            viewHolder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
            viewHolder.settingsArrow = (ImageView) view.findViewById(R.id.settings_arrow);
            viewHolder.pickupTime = (RelativeLayout) view.findViewById(R.id.pickuptime);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final PickupTime pickupTime = getItem(i);

        viewHolder.time.setText(PickupTimeUtility.getTime(getContext(), pickupTime));
        viewHolder.repeat.setText(PickupTimeUtility.getRepeatDaysFormatted(getContext(), pickupTime));
        viewHolder.preheat.setText(PickupTimeUtility.getPreheatTime(getContext(), pickupTime));
        // The old listener is detached before setChecked, since a recycled row's listener would
        // otherwise fire for the previous item and toggle the wrong pickup time.
        viewHolder.switchButton.setOnCheckedChangeListener(null);
        viewHolder.switchButton.setChecked(pickupTime.isEnabled());
        viewHolder.switchButton.setEnabled(enabled);

        viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setPickupTimeState(pickupTime, isChecked);
            }
        });

        // Deleting removes the item immediately and notifies the listener, so pickupTimeListener
        // must be non-null here and for the switch.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remove(pickupTime);
                pickupTimeListener.onPickupTimeStateChange();
            }
        });

        viewHolder.deleteButton.setEnabled(enabled);

        viewHolder.pickupTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps open the editor only in edit mode; in normal mode they do nothing.
                if (editMode) {
                    TimeZone tz = TimeZone.getDefault();
                    // Hour, minute and days are read for the current local zone and whether
                    // daylight saving applies right now, so the editor gets local values rather
                    // than the raw stored ones.
                    boolean daylight = tz.inDaylightTime(new Date());

                    Intent intent = new Intent(getContext(), PickupTimeActivity.class);
                    intent.putExtra("hour", pickupTime.getHour(tz, daylight));
                    intent.putExtra("minute", pickupTime.getMinute(tz, daylight));
                    intent.putExtra("enabled", pickupTime.isEnabled());
                    intent.putExtra("preheat_time", pickupTime.getPreheating());
                    // The repeat days travel packed into a single byte by the utility.
                    intent.putExtra("repeat_days", PickupTimeUtility.getByteFromDays(pickupTime.getDays(tz, daylight)));
                    // The original entry is sent in its string form under the to-be-deleted key.
                    intent.putExtra("pickuptime_to_be_deleted", pickupTime.toString());
                    // The context must be a PB1DashboardActivity and a BaseActivity or these casts
                    // throw ClassCastException; the result returns to that activity with request
                    // code 0.
                    PB1DashboardActivity activity = (PB1DashboardActivity) getContext();
                    activity.startActivityForResult(intent, 0);
                    ((BaseActivity) getContext()).animateForward();
                }
            }
        });

        viewHolder.pickupTime.setEnabled(enabled);

        // Edit mode hides the switch and shows delete and arrow, and normal mode does the reverse.
        viewHolder.switchButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        viewHolder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        viewHolder.settingsArrow.setVisibility(editMode ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Replaces the entry with a new PickupTime that copies the raw hour, minute, days, heaters and
     * preheating, but takes the given enabled state and false for the last three flags.
     */
    public final void setPickupTimeState(PickupTime pickupTime, boolean enabled) {

        PickupTime newPickupTime =
                new PickupTime(enabled, pickupTime.getRawHour(),
                        pickupTime.getRawMinute(), pickupTime.getRawDays(),
                        pickupTime.getHeaters(), pickupTime.getPreheating(),
                        false, false, false);

        // The copy is inserted at the old item's index first, pushing the old one down by one, so
        // removing the old item afterwards leaves the copy in the same place. For example, with
        // the old item at 2, the copy goes to 2, the old moves to 3, and then the old is removed.
        insert(newPickupTime, getPosition(pickupTime));

        remove(pickupTime);
        pickupTimeListener.onPickupTimeStateChange();
    }

    public class ViewHolder {
        public TextView time;
        public TextView repeat;
        public TextView preheat;
        public SwitchCompat switchButton;
        public ImageButton deleteButton;
        public ImageView settingsArrow;
        public RelativeLayout pickupTime;
    }
}
