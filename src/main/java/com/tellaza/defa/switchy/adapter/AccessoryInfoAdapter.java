/*
 * Renders a list of AccessoryInfoItem entries as either detail rows or footers, choosing the
 * layout from each item's RowType. Reporting the RowType ordinal as the view type means ListView
 * only hands back a recycled view with the matching layout. Entries count as clickable only when
 * they carry an onSelect handler.
 */
package com.tellaza.defa.switchy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.defa.R;
import com.tellaza.defa.model.AccessoryInfoItem;

import java.util.List;

public class AccessoryInfoAdapter extends ArrayAdapter<AccessoryInfoItem> {

	public LayoutInflater layoutInflater;
	
	public AccessoryInfoAdapter(Context context, List<AccessoryInfoItem> items) {
		super(context, R.layout.accessory_info_row, items);
		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The ordinal always stays below getViewTypeCount, which returns the number of RowType
		// constants.
		return getItem(position).type.ordinal();
	}
	
	@Override
	public int getViewTypeCount() {
		return AccessoryInfoItem.RowType.values().length;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Entries without onSelect are disabled, so ListView neither highlights them nor reports
		// clicks on them.
		AccessoryInfoItem item = getItem(position);
		
		if(item.onSelect != null)
			return true;
		
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		AccessoryInfoItem item = getItem(position);
		
		if(view == null) {
			// Inflation happens only for a fresh view; a recycled one already has the right layout
			// because of getItemViewType.
			if(item.type == AccessoryInfoItem.RowType.ROW)
				view = layoutInflater.inflate(R.layout.accessory_info_row, null);
			
			else if(item.type == AccessoryInfoItem.RowType.FOOTER)
				view = layoutInflater.inflate(R.layout.accessory_info_footer, null);
		}
		
		if(item.type == AccessoryInfoItem.RowType.ROW) {
			TextView textView = (TextView)view.findViewById(R.id.row_title);
			TextView detailView = (TextView)view.findViewById(R.id.row_detail);
			ImageView rightImageView = (ImageView)view.findViewById(R.id.right_image);
			
			textView.setText(item.text);
			detailView.setText(item.detail);

			// rightImageResource is a nullable Integer; clearing the drawable when it is null
			// stops a recycled row from showing the previous item's image.
			if(item.rightImageResource != null)
				rightImageView.setImageResource(item.rightImageResource);
			else
				rightImageView.setImageDrawable(null);
		}
		
		else if(item.type == AccessoryInfoItem.RowType.FOOTER) {
			TextView textView = (TextView)view.findViewById(R.id.footer_text);

			textView.setText(item.text);
		}
		
		return view;
	}

}
