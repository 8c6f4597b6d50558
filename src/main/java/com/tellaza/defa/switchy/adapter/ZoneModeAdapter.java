/*
 * Lists every SwitchyZoneMode as a row with its name and a radio button, working as a
 * single-choice picker. currentMode holds the choice, and getView checks only the row whose mode
 * equals it. A click on a row or on its button sets currentMode from the holder's mode id. It then
 * redraws the list, which clears the earlier choice.
 */
package com.tellaza.defa.switchy.adapter;

import com.tellaza.defa.switchy.utility.ZoneModeHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsavo.link.enums.SwitchyZoneMode;
import com.tellaza.defa.R;

public class ZoneModeAdapter extends ArrayAdapter<SwitchyZoneMode> implements View.OnClickListener{
	
	public SwitchyZoneMode currentMode;

	public ZoneModeAdapter(Context context, SwitchyZoneMode initialMode) {
		super(context, R.layout.mode_list_row, SwitchyZoneMode.values());
		this.currentMode = initialMode;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.mode_list_row, parent, false);

		}
			
		// A new holder is made on each bind, even for a recycled row, so the tag always holds the
		// mode id of the current position.
		ViewHolder vh=new ViewHolder(getItem(position).getModeId(), (TextView) v.findViewById(R.id.title), 
				(RadioButton) v.findViewById(R.id.radiobutton)); 
		// The radio button and the row carry the same holder, so onClick works whichever of the
		// two was clicked.
		vh.modeCheck.setTag(vh);
		v.setTag(vh);
		
		vh.modeTitle.setText(ZoneModeHelper.getName(getContext(), getItem(position)));
		vh.modeCheck.setChecked(getItem(position).equals(currentMode));
		vh.modeCheck.setOnClickListener(this);
		v.setOnClickListener(this);
		return v;
	}
	
	
	public class ViewHolder{
		public final TextView modeTitle;
		public final RadioButton modeCheck;
		public final int mode;
		
		public ViewHolder(int mode, TextView modeTitle, RadioButton modeCheck){
			this.mode= mode;
			this.modeTitle= modeTitle;
			this.modeCheck = modeCheck;
		}
		
	}

	@Override
	public void onClick(View view) {
		
		 ViewHolder vh = (ViewHolder) view.getTag();
		 // The mode id stored from getModeId is turned back into a mode with getMode.
		 currentMode = SwitchyZoneMode.getMode(vh.mode);
		 vh.modeCheck.setChecked(true);
		 // The redraw unchecks the earlier row, since getView compares each item with the new
		 // currentMode.
		 notifyDataSetChanged();
	}
}
