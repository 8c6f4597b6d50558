/*
 * Shows a single-choice list of zones as radio-button rows, labelled through AccessoryHelper, and
 * keeps the chosen zone in selectedZone. Each bound row and its radio button carry a holder as tag
 * and use the adapter as click listener. onClick reads the holder back, ignores taps on the zone
 * already chosen, and otherwise stores the new zone and redraws so only that row is checked.
 */
package com.tellaza.defa.switchy.adapter;

import com.tellaza.defa.switchy.utility.AccessoryHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsavo.link.enums.smartbase.SbZone;
import com.tellaza.defa.R;

import java.util.List;

public class AccessoryZoneSelectionAdapter extends ArrayAdapter<SbZone>
		implements View.OnClickListener {

	public class ViewHolder {
		public final SbZone zone;
		public final RadioButton radioButton;
		
		public ViewHolder(SbZone zone, RadioButton radioButton) {
			this.zone = zone;
			this.radioButton = radioButton;
		}
	}
	
	/**
	 * Must be non-null when the list is drawn or tapped, since equals is called on it in both
	 * places.
	 */
	public SbZone selectedZone;
	
	public AccessoryZoneSelectionAdapter(Context context, List<SbZone> items, SbZone selectedZone) {
		super(context, R.layout.accessory_setting_selection, items);
		this.selectedZone = selectedZone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.accessory_setting_row, parent, false);
		}
		
		SbZone zone = getItem(position);
		// A new holder on every bind keeps a recycled row pointing at the zone it now shows.
		ViewHolder viewHolder = new ViewHolder(zone, (RadioButton)rowView.findViewById(R.id.radiobutton));
		
		viewHolder.radioButton.setTag(viewHolder);
		rowView.setTag(viewHolder);
		
		((TextView)rowView.findViewById(R.id.title)).setText(AccessoryHelper.nameForZone(getContext(), zone));

		viewHolder.radioButton.setOnClickListener(this);
		rowView.setOnClickListener(this);
		
		// Set on every bind because a recycled row keeps its old checked state.
		viewHolder.radioButton.setChecked(selectedZone.equals(zone));
		
		return rowView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder)v.getTag();
		SbZone zone = viewHolder.zone;
		
		// A tap on the zone already chosen changes nothing, so the redraw is skipped.
		if(selectedZone.equals(zone)) {
			return;
		}
		
		this.selectedZone = zone;
		
		viewHolder.radioButton.setChecked(true);
		
		// The redraw unchecks the row that was selected before.
		notifyDataSetChanged();
	}
	
}
