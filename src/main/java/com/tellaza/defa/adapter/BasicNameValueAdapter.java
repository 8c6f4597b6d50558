/*
 * Shows name/value pairs as a list in which a pair named listview_header_item is drawn as a
 * section header showing only its value, and every other pair is drawn as a two-line item with its
 * name and value.
 */
package com.tellaza.defa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellaza.defa.R;

import org.apache.http.message.BasicNameValuePair;

public class BasicNameValueAdapter extends ArrayAdapter<BasicNameValuePair> {

	public enum ItemType {
		LIST_HEADER, LIST_ITEM
	};

	/**
	 * isEnabled returns this flag for every position, so headers become clickable too when it is
	 * true.
	 */
	public boolean isEditable = false;

	public BasicNameValueAdapter(Context context) {
		super(context, 0);
		isEditable = false;
	}

	public BasicNameValueAdapter(Context context, boolean isEditable) {
		super(context, 0);
		this.isEditable = isEditable;
	}

	@Override
	public int getItemViewType(int position) {
		// A header is recognised only by this exact name string.
		if (getItem(position).getName().equals("listview_header_item")) {
			return ItemType.LIST_HEADER.ordinal();
		} else {
			return ItemType.LIST_ITEM.ordinal();
		}
	}

	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a new layout, so a header layout is
		// never filled as an item or the reverse.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (getItemViewType(position) == ItemType.LIST_HEADER.ordinal()) {
			convertView = inflater.inflate(R.layout.info_item_header, null);
			((TextView) convertView).setText(getItem(position).getValue());
		} else {
			convertView = inflater.inflate(R.layout.info_item, null);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).getValue());
		}
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return isEditable;
	}
}
