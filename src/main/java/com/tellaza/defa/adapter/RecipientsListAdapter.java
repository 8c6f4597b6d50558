/*
 * Lists recipient groups by name. Each row is inflated once and its text view is cached in a
 * ViewHolder kept in the view tag for later reuse.
 */
package com.tellaza.defa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellaza.defa.R;
import com.tellaza.defa.model.RecipientGroup;

import java.util.List;

public class RecipientsListAdapter extends ArrayAdapter<RecipientGroup> {
	
	public static class ViewHolder {
		public TextView recipientName;
	}

	public RecipientsListAdapter(Context context, List<RecipientGroup> list) {
		super(context, R.layout.recipient_list_row, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		final RecipientGroup item = getItem(position);

		if (  null == convertView ) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.recipient_list_row, null);
			holder.recipientName = (TextView)convertView.findViewById(R.id.recipient_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the item or its group name is null, the text view is left unchanged.
		if (null != item &&  item.getGroupName()!=null) {
			holder.recipientName.setText(item.getGroupName());
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so ids change when items are inserted or removed.
		return position;
	}

}
