/*
 * Shows a checkbox row for every Trigger value with its label and icon, and records which ones
 * stay ticked. The selection lives in the isActive field of the enum constants themselves. The
 * constructor seeds it from the given list and getActiveTriggers reads it back, so all code using
 * Trigger in the process sees the same state.
 */
package com.tellaza.defa.pb1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.defa.R;

import java.util.ArrayList;

public class TriggerAdapter extends ArrayAdapter<TriggerAdapter.Trigger> {

	public enum Trigger {
		FENCE(R.string.fence, R.drawable.ico_geofence_active),	
		START_IGNITION(R.string.ignition_slash_start, R.drawable.ico_ign_active);

		/**
		 * Mutable state on an enum constant, so it persists across adapter instances until the
		 * next constructor resets it.
		 */
		public boolean isActive = true;

		public int stringResource;

		public int iconResource;

		Trigger(int string, int icon) {
			this.stringResource = string;
			this.iconResource = icon;
		}
	}

	public LayoutInflater inflater;

	public TriggerAdapter(Context context, ArrayList<Trigger> mTriggerSettings) {
		super(context, R.layout.trigger_list_item);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Trigger trigger : Trigger.values()) {
			// Each constant is active exactly when the given list contains it, so with an empty
			// list none are.
			trigger.isActive = mTriggerSettings.contains(trigger);
			add(trigger);
		}
	}

	public ArrayList<Trigger> getActiveTriggers() {
		ArrayList<Trigger> result = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).isActive) {
				result.add(getItem(i));
			}
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// A new row is inflated on each call, and convertView is not reused.
		View view = inflater.inflate(R.layout.trigger_list_item, null);

		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);	

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the checkbox, which fires the listener below
				// and updates isActive.
				checkbox.setChecked(!checkbox.isChecked());
			}
		});

		((TextView) view.findViewById(R.id.title)).setText(getContext().getString(getItem(position).stringResource));
		((ImageView) view.findViewById(R.id.icon)).setImageResource(getItem(position).iconResource);
		checkbox.setChecked(getItem(position).isActive);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Attached after the setChecked above, so setting the initial state does not write
				// back to the trigger.
				getItem(position).isActive = isChecked;
			}
		});

		return view;
	}
}
