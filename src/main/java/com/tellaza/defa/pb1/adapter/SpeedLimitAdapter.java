/*
 * Lists selectable speed limits from 30 to 250 in steps of 5 as radio-button rows, keeping the
 * chosen value in currentSpeedLimit. Each row's value is derived from its position as position × 5
 * + 30, matching the order in which the constructor adds the Speed items. Tapping a row or its
 * radio button stores that value and redraws the list, so only the chosen row stays checked.
 */
package com.tellaza.defa.pb1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellaza.defa.R;

public class SpeedLimitAdapter extends ArrayAdapter<SpeedLimitAdapter.Speed>{

	public class ViewHolder {
		public RadioButton radioButton;
		public TextView title;
	}

	public int currentSpeedLimit;

	public SpeedLimitAdapter(Context context, int currentSpeedLimit) {
		super(context, R.layout.speed_limit_dialog_item);
		this.currentSpeedLimit = currentSpeedLimit;
		// Produces 45 items, 30, 35, … 250, since (250 − 30) / 5 + 1 = 45.
		int temp = 30;
		while (temp <= 250) {
			add(new Speed(temp));
			temp = temp + 5;
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.speed_limit_dialog_item, null);
			viewHolder = new ViewHolder();

			viewHolder.radioButton = (RadioButton) view.findViewById(R.id.radiobutton);
			viewHolder.title = (TextView) view.findViewById(R.id.title);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final ViewHolder holder = viewHolder;
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position maps back to speed, so position 4 gives 4 × 5 + 30 = 50. The refresh
				// then unchecks the previously selected row.
				if (currentSpeedLimit != (position * 5) + 30) {
					currentSpeedLimit = (position * 5) + 30;
					holder.radioButton.setChecked(true);
					notifyDataSetChanged();
				}
			}
		});

		holder.title.setText(getItem(position).toString());
		// Set on every bind because recycled rows keep the checked state of whatever row they
		// showed before.
		holder.radioButton.setChecked(currentSpeedLimit == (position * 5) + 30);
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSpeedLimit != (position * 5) + 30) {
					currentSpeedLimit = (position * 5) + 30;
					holder.radioButton.setChecked(true);
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}

	public class Speed {

		public Speed(int speedLimit) {
			this.speedLimit = speedLimit;
		}

		public int speedLimit;

		@Override
		public String toString() {
			// Rendered as the number followed by the localized unit string.
			return speedLimit + " " + getContext().getString(R.string.speed_unit_localized);
		}
	}

	@Override
	public int getCount() {
		// Fixed at 45 to match the items the constructor adds.
		return 45;
	}
}
