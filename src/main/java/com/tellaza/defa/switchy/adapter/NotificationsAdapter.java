/*
 * Renders NotificationListItem entries as three kinds of rows, chosen by each item's type.
 * Settings rows show a title, an optional subtitle, an optional icon and a checkbox; header and
 * footer rows show only the title text. getViewTypeCount and getItemViewType report the type's
 * ordinal, so the list recycles a view only into a row of the same kind. The checkbox takes its
 * enabled flag, nullable checked value, tag and nullable change listener from the item.
 */
package com.tellaza.defa.switchy.adapter;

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
import com.tellaza.defa.model.NotificationListItem;

import java.util.ArrayList;

public class NotificationsAdapter extends ArrayAdapter<NotificationListItem> {
	public LayoutInflater layoutInflater;

	public enum RowType {
		LIST_ITEM,
		HEADER_ITEM,
		FOOTER_ITEM
	}

	@Override
	public int getViewTypeCount() {
		// Three kinds, one per enum constant; every value from getItemViewType must stay below
		// this count.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int pos) {
		// Ordinal of the item's type: LIST_ITEM is 0, HEADER_ITEM 1, FOOTER_ITEM 2.
		return getItem(pos).type.ordinal();
	}

	public NotificationsAdapter(Context context, ArrayList<NotificationListItem> userlists) {
		// Resource id 0, since getView inflates its own layout for each row type.
		super(context, 0, userlists);
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final NotificationListItem listItem = getItem(position);

		if(listItem.type == RowType.LIST_ITEM) {
			if(view == null) {
				view = layoutInflater.inflate(R.layout.notification_settings_item, null);
			}

			TextView subtitle = (TextView) view.findViewById(R.id.notification_settings_item_subtitle);
			// Hidden first so a recycled row drops the last item's subtitle; it is shown again
			// only if this item has one.
			subtitle.setVisibility(View.GONE);

			TextView title = (TextView) view.findViewById(R.id.notification_settings_item_title);
			title.setText(listItem.title);

			CheckBox checkbox = (CheckBox) view.findViewById(R.id.notification_settings_item_checkbox);

			//Set enabled
			checkbox.setEnabled(listItem.enabled);

			//Set the check value (without the listener a recycled row still holds)
			checkbox.setOnCheckedChangeListener(null);
			if(listItem.isChecked != null) {
				// When isChecked is null, the box is cleared and disabled.
				checkbox.setChecked(listItem.isChecked);
			} else {
				//Disabled
				checkbox.setChecked(false);
				// Runs after the enabled flag is applied, so a null check value disables the box
				// whatever that flag says.
				checkbox.setEnabled(false);
			}

			//Set the tag
			checkbox.setTag(listItem.tag);

			//Nullable value
			CompoundButton.OnCheckedChangeListener listener = listItem.listener;
			if(listener != null) {
				// Attached only after setChecked, so setting the starting state does not fire it.
				// With no listener the box keeps none, since it was cleared above.
				checkbox.setOnCheckedChangeListener(listener);
			}

			ImageView icon = (ImageView) view.findViewById(R.id.notification_settings_item_severity_icon);

			// iconResource is a nullable Integer; null hides the icon.
			if(listItem.iconResource != null) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(listItem.iconResource);
			} else {
				icon.setVisibility(View.GONE);
			}

			//Set subtitle
			if(listItem.subtitle != null) {
				subtitle.setVisibility(View.VISIBLE);
				subtitle.setText(listItem.subtitle);
			}
		} else if(listItem.type == RowType.HEADER_ITEM) {
			// Header and footer rows are inflated fresh on each call; convertView is not reused
			// for them.
			view = layoutInflater.inflate(R.layout.notification_settings_header, null);
			TextView title = (TextView) view.findViewById(R.id.notification_settings_header_title);
			title.setText(listItem.title);
		} else if(listItem.type == RowType.FOOTER_ITEM) {
			view = layoutInflater.inflate(R.layout.notification_settings_footer, null);
			TextView text = (TextView) view.findViewById(R.id.notification_settings_footer_text);
			text.setText(listItem.title);
		}

		return view;
	}
}
