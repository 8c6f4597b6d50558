/*
 * Lists calendar entries, each showing its weekday and long date, time, and in or away state, with
 * a checkbox per row. selectionMode only switches the checkbox's visibility. selection maps
 * adapter positions to checked state: the checkbox listener writes it and getUnselectedEntries
 * reads it. Because the keys are positions, not entries, the marks only match the right entries
 * while the list order stays the same.
 */
package com.tellaza.defa.switchy.adapter;

import com.tellaza.defa.utility.TimeFormatter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalsavo.link.model.CalendarEntry;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.CalendarActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends ArrayAdapter<CalendarEntry> {

    public static class ViewHolder {
    	public TextView date;
    	public TextView time;
    	public TextView state;
    	public CheckBox selected;
    }

    /**
     * Read only when a row is bound, so a change shows on rows as they are next drawn.
     */
    public boolean selectionMode = false;
    /**
     * Keyed by adapter position, true meaning checked; a position with no key counts as unchecked.
     */
    public SparseBooleanArray selection = new SparseBooleanArray();

    public CalendarAdapter(CalendarActivity context, List<CalendarEntry> entries) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the base
        // class's.
        super(context, 0, entries);
    }

    /**
     * Walks every position and keeps the entries not marked true, e.g. three entries with position
     * 1 checked give entries 0 and 2; an empty selection returns all entries in adapter order.
     */
    public List<CalendarEntry> getUnselectedEntries() {
    	List<CalendarEntry> unselected = new ArrayList<CalendarEntry>();

    	for(int i = 0; i < getCount(); i++)
    		if(!selection.get(i, false))
    			unselected.add(getItem(i));
    	
    	return unselected;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;

        if (view == null) {
            // The holder caches the child views so findViewById runs only once per inflated row.
            view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_list_item, null);

            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.state = (TextView) view.findViewById(R.id.state);
            holder.selected = (CheckBox) view.findViewById(R.id.checkbox);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CalendarEntry entry = getItem(position);

        // EEEE formats the full weekday name in the default locale; the next line capitalises the
        // first letter and lowercases the rest, e.g. monday becomes Monday.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        String day = formatter.format(entry.getDateTime());
        day = day.substring(0, 1).toUpperCase() + day.substring(1).toLowerCase();

        holder.date.setText(day + ", " + DateFormat.getDateInstance(DateFormat.LONG).format(entry.getDateTime()));
        holder.time.setText(TimeFormatter.formatTime(getContext(), entry.getDateTime()));
        // isOnOff true shows the in label, false the away label.
        holder.state.setText(entry.isOnOff() ? getContext().getString(R.string.in) : getContext().getString(R.string.away));
        holder.selected.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        // Detach the listener before restoring the checked state of a recycled row
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(selection.get(position, false));
        // The listener captures this bind's position, so a recycled row records its checkbox under
        // the position it now shows.
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		selection.put(position, isChecked);
        	}
        	
        });

        return view;
    }
    
}
