/*
 * Shows settings entries as rows of a label and an icon, both given as resource ids by each
 * SettingItem, and reuses rows through a ViewHolder stored in the view tag.
 */
package com.tellaza.defa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.settings.SettingsActivity;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsActivity.SettingItem> {
	
	public static class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	public SettingsAdapter(Context context, List<SettingsActivity.SettingItem> list) {
		super(context, R.layout.settings_list_row, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// This fresh holder is used only for a newly inflated row; for a reused row it is replaced
		// by the one stored in the tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.settings_list_row, null);
			holder.text = (TextView) convertView.findViewById(R.id.row_textview);
			holder.image = (ImageView) convertView.findViewById(R.id.row_first_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Text and image are set on every call, so a reused row always shows the current item.
		holder.text.setText(getItem(position).textResource);
		holder.image.setImageResource(getItem(position).imageResource);
		
		return convertView;
	}

}
