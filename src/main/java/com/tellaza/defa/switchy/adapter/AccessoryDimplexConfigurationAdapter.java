/*
 * Shows a fixed two-item single-choice list of the DIGIHEAT and ORION dimplex types as
 * radio-button rows, and keeps the chosen one in selectedType. getView tags both the row and its
 * radio button with a holder and registers the adapter as their click listener. A tap on either
 * view reaches onClick, which reads the holder back from the tag, stores the new type and redraws
 * the list so only that row stays checked.
 */
package com.tellaza.defa.switchy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.tellaza.defa.R;

import java.util.Arrays;

public class AccessoryDimplexConfigurationAdapter extends ArrayAdapter<SbDimplexType>
		implements View.OnClickListener {

	/**
	 * Pairs a row's item with its radio button so onClick can recover both, whichever of the two
	 * views was tapped.
	 */
	public class ViewHolder {
		public final SbDimplexType dimplexType;
		public final RadioButton radioButton;
		
		public ViewHolder(SbDimplexType dimplexType, RadioButton radioButton) {
			this.dimplexType = dimplexType;
			this.radioButton = radioButton;
		}
	}
	
	/**
	 * Holds the current choice and is compared with equals on every bind, so it must be non-null
	 * before the list is drawn.
	 */
	public SbDimplexType selectedType;
	
	public AccessoryDimplexConfigurationAdapter(Context context, SbDimplexType selectedType) {
		// The items are always these two types in this order, whatever selectedType is; rows are
		// inflated from a different layout in getView.
		super(
			context,
			R.layout.accessory_setting_selection,
			Arrays.asList(new SbDimplexType[] { SbDimplexType.DIGIHEAT, SbDimplexType.ORION })
		);
		
		this.selectedType = selectedType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if(rowView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.accessory_setting_row, parent, false);
		}
		
		SbDimplexType dimplexType = getItem(position);
		// A new holder is made on every bind instead of being reused from the tag, so a recycled
		// row always points at the item it now shows.
		ViewHolder viewHolder = new ViewHolder(dimplexType, (RadioButton)rowView.findViewById(R.id.radiobutton));
		
		viewHolder.radioButton.setTag(viewHolder);
		rowView.setTag(viewHolder);
		
		// Any type other than DIGIHEAT gets the Orion label.
		if(dimplexType.equals(SbDimplexType.DIGIHEAT))
			((TextView)rowView.findViewById(R.id.title)).setText(getContext().getString(R.string.accessory_dimplex_configuration_digiheat));
		else
			((TextView)rowView.findViewById(R.id.title)).setText(getContext().getString(R.string.accessory_dimplex_configuration_orion));

		viewHolder.radioButton.setOnClickListener(this);
		rowView.setOnClickListener(this);
		
		// The checked state is set on every bind because a recycled row keeps its previous state.
		viewHolder.radioButton.setChecked(selectedType.equals(dimplexType));
		
		return rowView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder)v.getTag();
		this.selectedType = viewHolder.dimplexType;
		
		viewHolder.radioButton.setChecked(true);
		
		// The redraw unchecks the previously chosen row through getView.
		notifyDataSetChanged();
	}

}
