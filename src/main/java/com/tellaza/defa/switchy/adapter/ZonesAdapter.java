/*
 * Shows each Zone of a unit as a row with its formatted header. When the zone reports a
 * temperature, the row also shows the current value and a detailed temperature string. UnitInfo
 * supplies the per-zone enabled flags and temperature strings, looked up by zone number. Tapping a
 * row opens the zone through ZonesActivity, or shows an alert if the zone's mode is off. The
 * settings button starts ZoneEditActivity with the zone number as the "zone_id" extra. The context
 * is cast to ZonesActivity for row taps and to BaseActivity for the settings button, so it must be
 * both.
 */
package com.tellaza.defa.switchy.adapter;

import com.tellaza.defa.switchy.utility.ZoneStrings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.switchy.activity.ZoneEditActivity;
import com.tellaza.defa.switchy.activity.ZonesActivity;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;

/**
 * Adapter for zones list
 */
public class ZonesAdapter extends ArrayAdapter<Zone> {
	public LayoutInflater layoutInflater;
	/**
	 * Source of each zone's enabled state and detailed temperature text, both looked up by zone
	 * number.
	 */
	public final UnitInfo unitInfo;

	public static enum MODES{
		EDIT_MODE,
		NON_EDIT_MODE
	}

	/**
	 * Kept in the row's tag so recycled rows skip findViewById.
	 */
	public static class ZonesViewHolder {
		public TextView text;
		public TextView temperatureText;
		public RelativeLayout zoneDetails;
		public RelativeLayout temperature;
		public TextView detailedText;
		public ImageButton settings;
	}

	public ZonesAdapter(Context context, UnitInfo unitInfo, ArrayList<Zone> zones, MODES mode) {
		// Resource id 0, since getView inflates its own layout.
		super(context, 0, zones);
		this.unitInfo = unitInfo;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ZonesViewHolder holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.zones_list_item_selection, null);

			holder = new ZonesViewHolder();
			holder.text = (TextView) view.findViewById(R.id.zones_list_item_selection_text);
			holder.settings = (ImageButton) view.findViewById(R.id.settings);
			holder.zoneDetails = (RelativeLayout) view.findViewById(R.id.zone_details);
			holder.temperature = (RelativeLayout) view.findViewById(R.id.zones_list_item_detailed_temperature_layout);
			holder.temperatureText = (TextView) view.findViewById(R.id.zones_list_item_detailed_temperature_text);
			holder.detailedText = (TextView) view.findViewById(R.id.zones_list_item_detailed_text);
			view.setTag(holder);
		} else {
			holder = (ZonesViewHolder)view.getTag();
		}

		final Zone z = getItem(position);

		if(z != null) {

			boolean isEnabled = unitInfo.getZones().get( z.getZoneId().getZoneNumber()).getEnabled();
			// Clears any listeners a recycled row still carries on its details area.
			holder.zoneDetails.setOnClickListener(null);
			holder.zoneDetails.setOnLongClickListener(null);
			holder.zoneDetails.setLongClickable(false);
			
			//Temperatures
			Integer temperature = z.getTemperature();
			String detailedTemperature = unitInfo.getTemperatures().get(z.getZoneId().getZoneNumber());


			// Current temperature; -327 means the zone has no temperature
			if(temperature.intValue() != -327) {
				// Shows the value with a degree sign, e.g. 21 becomes "21°".
				holder.temperature.setVisibility(View.VISIBLE);
				holder.temperatureText.setText(temperature + "°");
				holder.detailedText.setText(detailedTemperature);
			} else {
				// The text is cleared as well, so a recycled row shows no other zone's
				// temperature.
				holder.temperature.setVisibility(View.GONE);
				holder.temperatureText.setText("");
				holder.detailedText.setText("");
			}

			holder.text.setText(ZoneStrings.getFormattedZoneHeader(getContext(), unitInfo, z));
			// Both branches set the color, since a recycled row keeps its last one; disabled zones
			// are grey and their row is disabled.
			if(!isEnabled) {
				view.setEnabled(false);
				holder.text.setTextColor(Color.GRAY);
			} else {
				view.setEnabled(true);
				holder.text.setTextColor(Color.WHITE);
			}

		}

		// Set even when the zone is null. The item is read again by position when the click
		// happens.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mode is checked at click time, so the zone's mode at that moment decides
				// between the alert and entering the zone.
				if(getItem(position).getMode().equals(SwitchyZoneMode.OFF_MODE))
					Dialog.showAlertDialog(getContext(), getContext().getString(R.string.disabled), getContext().getString(R.string.zone_is_off));
				else
					((ZonesActivity)getContext()).enterZone(getItem(position));
			}
		});

		// The zone to edit is passed only as its zone number under "zone_id".
		holder.settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String detailedTemperature = unitInfo.getTemperatures().get(z.getZoneId().getZoneNumber());
				
				((BaseActivity) getContext()).startActivity(new Intent(getContext(), ZoneEditActivity.class).putExtra("zone_id",
						((Zone) getItem(position)).getZoneId().getZoneNumber()).putExtra("zone_id", ((Zone) getItem(position)).getZoneId().getZoneNumber()), false);
			}
		});

		return view;
	}
}
