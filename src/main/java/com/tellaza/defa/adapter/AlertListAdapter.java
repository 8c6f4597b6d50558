/*
 * Renders alerts as list rows, choosing each row's icon and category label from the alert's kind
 * string through a static lookup table. getView recycles rows through a ViewHolder stored in the
 * view tag. It switches between a normal mode that shows a severity badge and a selection mode
 * that shows checkboxes. In selection mode the checkbox listeners add and remove alerts in
 * selectedItems, which callers read after toggling selectMode and having the list redrawn.
 */
package com.tellaza.defa.adapter;

import com.tellaza.defa.utility.TimeFormatter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavo.link.model.Alert;
import com.tellaza.defa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertListAdapter extends ArrayAdapter<Alert> {
	public static final String TAG = AlertListAdapter.class.getSimpleName();
	/**
	 * Alerts the user has checked in selection mode. Membership tests rely on Alert.equals, and
	 * the listeners in getView never add the same alert twice.
	 */
	public ArrayList<Alert> selectedItems;
	/**
	 * When true, getView shows checkboxes instead of severity icons and disables the row view.
	 * Rows already on screen only switch when getView runs for them again.
	 */
	public boolean selectMode;

	/**
	 * Maps an alert kind to the icon and category label resources for its row. Kinds missing from
	 * this table get no icon and an empty label in getView. Several kinds share a pair: temp_low
	 * and temp_high both use temp_alert_icon with the heating label.
	 */
	public static final HashMap<String, KindParams> imageForKind = new HashMap<String, KindParams>();
	static {
		imageForKind.put("mains_pwr_lost", new KindParams(R.drawable.alert_kind_power_lost, R.string.general_feature_name));
		imageForKind.put("mains_pwr_restored", new KindParams(R.drawable.alert_kind_power_restored, R.string.general_feature_name));
		imageForKind.put("batt_lvl_critical", new KindParams(R.drawable.alert_kind_battery_low, R.string.general_feature_name));
		imageForKind.put("batt_lvl_normal", new KindParams(R.drawable.alert_kind_battery, R.string.general_feature_name));
		imageForKind.put("batt_failure", new KindParams(R.drawable.alert_kind_battery, R.string.general_feature_name));
		imageForKind.put("general_purpose_alarm", new KindParams(R.drawable.alert_kind_alarm_input, R.string.general_feature_name));
		imageForKind.put("temp_low", new KindParams(R.drawable.temp_alert_icon, R.string.heating_feature_name));
		imageForKind.put("temp_normal", new KindParams(R.drawable.temp_normal_icon, R.string.heating_feature_name));
		imageForKind.put("temp_high", new KindParams(R.drawable.temp_alert_icon, R.string.heating_feature_name));
		imageForKind.put("wup_std", new KindParams(R.drawable.warmup_running_icon, R.string.warmup_feature_name));
		imageForKind.put("wup_futuraII", new KindParams(R.drawable.warmup_idle_icon, R.string.warmup_feature_name));
	    imageForKind.put("sec_std", new KindParams(R.drawable.security_on_icon, R.string.security_feature_name));
	    imageForKind.put("intrusion", new KindParams(R.drawable.alert_kind_alarm_input, R.string.general_feature_name));
	    imageForKind.put("sensor_lost", new KindParams(R.drawable.sensor_icon, R.string.sensor_category_title));
	    imageForKind.put("sensor_restored", new KindParams(R.drawable.sensor_icon, R.string.sensor_category_title));
	    imageForKind.put("smoke_triggered", new KindParams(R.drawable.smoke_icon, R.string.smoke_category_title));
        imageForKind.put("smoke_test_triggered", new KindParams(R.drawable.smoke_icon, R.string.smoke_category_title));
        imageForKind.put("sensor_batt_lvl_critical", new KindParams(R.drawable.alert_kind_battery_low, R.string.sensor_category_title));
	}

	public static class ViewHolder {
		public TextView text;
		public TextView body;
		public TextView timeStamp;
		public ImageView severity_icon;
		public ImageView rowIcon;
		public CheckBox checkbox;
		public TextView kindText;
	}

	public AlertListAdapter(Context context, List<Alert> list) {
		super(context, R.layout.alert_row, list);
		selectedItems = new ArrayList<Alert>();
		selectMode = false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final Alert item = getItem(position);

		// A row is inflated only when none is offered for reuse. Its child views are looked up
		// once and cached in the holder, so recycled rows skip findViewById.
		if (null == convertView) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.alert_row, null);
			holder.text = (TextView) convertView.findViewById(R.id.headline_textview);
			holder.body = (TextView) convertView.findViewById(R.id.subheadline_textview);
			holder.timeStamp = (TextView) convertView.findViewById(R.id.alert_timestamp_textview);
			holder.severity_icon = (ImageView) convertView.findViewById(R.id.severity_icon_imgbtn);
			holder.rowIcon = (ImageView) convertView.findViewById(R.id.alert_image);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.alert_chk);
			holder.kindText = (TextView) convertView.findViewById(R.id.kind_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unknown kinds reset the icon and label, because a recycled row may still show the
		// previous alert's values.
		if (imageForKind.get(item.getKind()) != null) {
			final Integer imageRes = imageForKind.get(item.getKind()).imageRes;
			final Integer textRes = imageForKind.get(item.getKind()).textRes;
			holder.rowIcon.setImageResource(imageRes.intValue());
			holder.kindText.setText(textRes.intValue());
		} else {
			// Resource id 0 clears the image.
			holder.rowIcon.setImageResource(0);
			holder.kindText.setText("");
		}
		if (selectMode) {
			convertView.setEnabled(false);
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.severity_icon.setVisibility(View.GONE);
			// The listener is removed before setChecked. Otherwise a recycled row's old listener
			// would fire and add or remove the alert that row showed before.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked(selectedItems.contains(item));
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The contains checks keep selectedItems free of duplicates when the box is
					// set to the state it already had.
					if (isChecked && !selectedItems.contains(item)) {
						selectedItems.add(item);
					} else if (!isChecked && selectedItems.contains(item)) {
						selectedItems.remove(item);
					}
				}
			});
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.severity_icon.setVisibility(View.VISIBLE);
			// Outside selection mode, both the badge background and its accessibility description
			// follow isEmergency.
			holder.severity_icon.setBackgroundResource((item.isEmergency() ? R.drawable.severity_emergency : R.drawable.severity_normal));
			holder.severity_icon.setContentDescription(item.isEmergency() ? "Emergency alert" : "General alert");
			convertView.setEnabled(true);
		}

		// A missing headline is written as empty text, so a recycled row does not keep another
		// alert's headline.
		if (null != item.getHeadline()) {
			holder.text.setText(item.getHeadline());
		} else {
			holder.text.setText("");
		}
		// Read and unread alerts differ only in the headline's text appearance.
		if (item.isRead ()) {
			holder.text.setTextAppearance(getContext(), R.style.alert_read);
		} else {
			holder.text.setTextAppearance(getContext(), R.style.alert_unread);
		}
		holder.body.setText(item.getBody());
		holder.timeStamp.setText(TimeFormatter.formatTimeAndDate(getContext(), item.getTimestamp()));
		holder.timeStamp.setTextColor(getContext().getResources().getColor(R.color.light_orange));
		return convertView;
	}

    /**
     * Pairs a drawable resource id with a string resource id for one alert kind.
     */
    public static class KindParams {
        public int imageRes;
        public int textRes;

        public KindParams(int imageRes, int textRes) {
            this.imageRes = imageRes;
            this.textRes = textRes;
        }
    }
}
