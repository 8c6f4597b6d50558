/*
 * Lists the editable settings of one zone as rows: alias, mode, lock state and, when the zone
 * reports a temperature, a temperature alias. The constructor picks the row count from the zone's
 * temperature, and getView turns each position into a property through ZoneProperty.map. For that
 * property it fills the shared row layout's title, value and checkbox. The zone, both aliases and
 * the lock flag are fixed at construction. Ticking the lock checkbox sends the shown alias and the
 * new checked state back to the hosting ZoneEditActivity.
 */
package com.tellaza.defa.switchy.adapter;

import com.tellaza.defa.switchy.utility.ZoneModeHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.activity.ZoneEditActivity;
import com.tellaza.defa.switchy.utility.ZoneConstants.ZoneProperty;

/**
 * Adapter for zone settings edit
 */
public class EditZoneAdapter extends ArrayAdapter<String>  {
	/**
	 * Read only for its mode when the mode row is drawn.
	 */
	public Zone zone;
	/**
	 * Kept so the lock click handler can reach ZoneEditActivity.
	 */
	public Context mContext;
	public final String alias;
	public final String temperatureAlias;
	/**
	 * Sets the lock checkbox's state each time the row is drawn; toggling the box does not change
	 * it.
	 */
	public boolean locked;
	
	/**
	 * The strings are only placeholders. getView picks each row's content by position, so this
	 * array's order must match ZoneConstants.ZoneProperty.map.
	 */
	public EditZoneAdapter(Context context, Zone zone, String alias, boolean locked, String temperatureAlias) {
		// -327 means the zone has no temperature, so the temperature alias row is left out
		super(context, R.layout.edit_zone_list_row,zone.getTemperature().intValue()!=-327?new String[] { "Alias", 
			"Mode", "Locked", "TemperatureAlias" }:new String[] { "Alias", 
			"Mode", "Locked"});

		
		this.zone = zone;
		this.alias = alias;
		this.temperatureAlias = temperatureAlias;
		this.locked=locked;
		this.mContext=context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused as it is, so each case below sets the checkbox visibility;
		// otherwise a reused lock row would still show its box.
		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.edit_zone_list_row, parent, false);

		}
		
		// With the three-row array, positions run from 0 to 2, so the temperature alias case is
		// reached only when the zone has a temperature.
		switch (ZoneProperty.map.get(position)) {
			
			case ALIAS:
				v.findViewById(R.id.locked).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.title)).setText(getContext().getString(R.string.zone_alias));
				((TextView) v.findViewById(R.id.value)).setText(alias);
				break;
				
			case MODE:
				v.findViewById(R.id.locked).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.title)).setText(getContext().getString(R.string.mode));
				((TextView) v.findViewById(R.id.value)).setText(ZoneModeHelper.getName(getContext(), zone.getMode()));
				break;
			
			case LOCKED:
				((TextView) v.findViewById(R.id.title)).setText(getContext().getString(R.string.lock_zone));
				((TextView) v.findViewById(R.id.value)).setText(getContext().getString(R.string.locked_message));
				v.findViewById(R.id.locked).setVisibility(View.VISIBLE);
				((CheckBox) v.findViewById(R.id.locked)).setChecked(locked);
				
				// A new listener replaces the last one on each bind. It sends the fixed alias with
				// the box's state after the click, e.g. unticking sends (alias, false).
				v.findViewById(R.id.locked).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// With any other host the click changes only the checkbox.
						if(mContext instanceof ZoneEditActivity ){
							((ZoneEditActivity)mContext).setZoneProperties(alias, ((CheckBox)view).isChecked());
						}
						
					}
				});
				break;
			
			case TEMPERATURE_ALIAS:
				v.findViewById(R.id.locked).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.title)).setText(getContext().getString(R.string.temperature_alias));
				((TextView) v.findViewById(R.id.value)).setText(temperatureAlias);
				break;
			
		}
		
		return v;
	}
}
