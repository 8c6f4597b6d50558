/*
 * Lists ListItem entries whose type picks one of four layouts: header, plain row, row with detail
 * text, or footer. The view type count and per-item type make the list hand back only recycled
 * views of the same type. getView relies on this when it reuses convertView without inflating
 * again. Rows can host a rightView supplied by the item, and only items with a select intent or
 * listener are clickable.
 */
package com.tellaza.defa.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaza.defa.R;
import com.tellaza.defa.model.ListItem;

import java.util.List;

public class DEFAListAdapter extends ArrayAdapter<ListItem>{
	public LayoutInflater layoutInflater;
	
	public DEFAListAdapter(Context context, List<ListItem> list) {
		super(context, R.layout.accessory_info_row, list);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	};


	@Override
	public int getViewTypeCount() {
		return ListItem.Type.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).type.ordinal();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ListItem item = getItem(position);
		View rowView = convertView;
		
		// A layout is chosen only when there is nothing to reuse; a reused view is assumed to
		// match the item's type.
		if (rowView == null){
			if(item.type == ListItem.Type.ROW){
				rowView = layoutInflater.inflate(R.layout.list_item_row, null);
			} else if(item.type == ListItem.Type.DETAIL_ROW){
				rowView = layoutInflater.inflate(R.layout.list_item_detail_row, null);
			} else if (item.type == ListItem.Type.FOOTER){
				rowView = layoutInflater.inflate(R.layout.list_item_footer, null);
			} else if (item.type == ListItem.Type.HEADER){
				rowView = layoutInflater.inflate(R.layout.list_item_header, null);
			} 
		} 
		if(item.type == ListItem.Type.HEADER){
			TextView textView = (TextView) rowView.findViewById(R.id.title);
			textView.setText(item.text);
		} else if(item.type == ListItem.Type.ROW || item.type == ListItem.Type.DETAIL_ROW){
			TextView textView = (TextView) rowView.findViewById(R.id.title);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.right_image);
			if(item.type == ListItem.Type.DETAIL_ROW){
				TextView detailTextView = (TextView) rowView.findViewById(R.id.detail);
				detailTextView.setText(item.detail);
			}
			   
			textView.setText(item.text);
			// The image is cleared when absent, so a reused row does not show the previous item's
			// image.
			if(item.rightImageResource != null){
				imageView.setImageResource(item.rightImageResource);
            } else {
				imageView.setImageDrawable(null);
            }
			
			// set right view
			LinearLayout rightView = (LinearLayout) rowView.findViewById(R.id.right_container);
			// Emptied first so that a reused row never keeps a previous item's right view.
			rightView.removeAllViews();
			if(item.rightView != null) {
				// detach the rightView from whatever parent it may have been into this one
				if (item.rightView.getParent() != null) {
					((ViewGroup)item.rightView.getParent()).removeView(item.rightView);
				}
				rightView.removeAllViewsInLayout();
				// A view can have only one parent, and addView throws if the child is still
				// attached elsewhere; this is why it was detached above.
				rightView.addView(item.rightView);
			}
		} else if(item.type == ListItem.Type.FOOTER){
			TextView textView = (TextView) rowView.findViewById(R.id.footer_text);
			// Gravity is set to left on every bind, whatever the footer layout declares.
			textView.setGravity(Gravity.LEFT);
			textView.setText(item.text);
		} 
		return rowView;
	}

	@Override
	public boolean isEnabled(int position) {
        final ListItem item = getItem(position);
		// Rows with neither an intent nor a listener are disabled, so headers and footers are not
		// clickable unless they carry one.
		return (item.onSelectIntent != null || item.onSelectListener != null);
	}
}
