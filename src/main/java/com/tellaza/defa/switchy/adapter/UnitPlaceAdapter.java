/*
 * Shows a list of Place results, one row per place: its name, then municipality, county and
 * country. A ViewHolder kept in the row's tag caches the four text views, so recycled rows skip
 * the lookups. Each of the last three parts is hidden unless it is longer than one character.
 */
package com.tellaza.defa.switchy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsavo.link.model.weather.Place;
import com.tellaza.defa.R;

import java.util.ArrayList;

public class UnitPlaceAdapter extends BaseAdapter {

	/**
	 * Stored as passed, not copied; getCount, getItem and getView read it directly.
	 */
	public ArrayList<Place> itemList;
	public LayoutInflater inflater;

	public UnitPlaceAdapter(Activity activity, ArrayList<Place> itemList) {
		this.itemList = itemList;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			
			holder= new ViewHolder();
			
			convertView =inflater.inflate(R.layout.cabinloc_list_row, null);
			
			//TEXTVIEWS
			holder.cityName= (TextView) convertView.findViewById(R.id.tv_city);
			holder.municipality= (TextView) convertView.findViewById(R.id.tv_municipality);
			holder.county= (TextView) convertView.findViewById(R.id.tv_county);
			holder.country= (TextView) convertView.findViewById(R.id.tv_country);
			
			convertView.setTag(holder);
		} else {
			holder= (ViewHolder) convertView.getTag();
		}
		
		Place p = (Place) itemList.get(position);
		
		holder.cityName.setText(p.getName());
		
		// A part of length 0 or 1 counts as missing, so a one-letter value is hidden. Municipality
		// and county get a trailing comma as a separator. The country, shown last, gets none.
		if(p.getMunicipality()!= null && p.getMunicipality().length()>1){
			holder.municipality.setVisibility(View.VISIBLE);
			holder.municipality.setText(p.getMunicipality()+",");
			}else{
				holder.municipality.setVisibility(View.GONE);
			}
		
		if(p.getCounty()!= null && p.getCounty().length()>1){
			holder.county.setVisibility(View.VISIBLE);
			holder.county.setText(p.getCounty()+",");
			}else{
				holder.county.setVisibility(View.GONE);
			}
		
		if(p.getCountry()!= null && p.getCountry().length()>1){
			holder.country.setVisibility(View.VISIBLE);
			holder.country.setText(p.getCountry());
			}else{
				holder.country.setVisibility(View.GONE);
			}

		return convertView;
	}

	public static class ViewHolder {
		public TextView cityName;
		public TextView municipality;
		public TextView county;
		public TextView country;
	}

	

}
