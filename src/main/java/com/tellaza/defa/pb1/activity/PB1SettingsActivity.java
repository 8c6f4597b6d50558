/*
 * Builds the PB1 settings list in this order: alert recipients, notifications, an always-on
 * warm-up entry, general settings and device information, then hands it to a SettingsAdapter. The
 * warm-up entry is added only when the current unit is a PB1Unit with warm-up enabled. Back always
 * goes to the PB1 dashboard.
 */
package com.tellaza.defa.pb1.activity;

import android.os.Bundle;

import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.settings.DeviceInformationActivity;
import com.tellaza.defa.activity.settings.GeneralSettingsActivity;
import com.tellaza.defa.activity.settings.RecipientListActivity;
import com.tellaza.defa.activity.settings.SettingsActivity;
import com.tellaza.defa.adapter.SettingsAdapter;

import java.util.ArrayList;

public class PB1SettingsActivity extends SettingsActivity {

	@Override
	public void onBackPressed() {
		startActivity(PB1DashboardActivity.class, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeading(R.string.settings);
		ArrayList<SettingItem> settingsItems = new ArrayList<SettingItem>();
		settingsItems.add(new SettingItem(R.drawable.contact_icon,
				R.string.alert_recipients, RecipientListActivity.class));
		settingsItems.add(new SettingItem(R.drawable.alert_icon,
				R.string.notifications, PB1AlertSelectorActivity.class));
		PB1Unit unit = null;
		// A failed cast leaves unit null, so the warm-up row is simply omitted instead of crashing
		// the screen.
		try {
			// The current unit may not be a PB1 unit
			unit = (PB1Unit) getUnit();
		} catch (ClassCastException e) {
		}

		// Only display the setting if the unit is available and has warm-up
		// enabled
		if (unit != null) {
			if (unit.getPB1Service().isWarmUpFunctionalityEnabled()) {
				settingsItems.add(new SettingItem(R.drawable.warmup_icon,
						R.string.always_on, WarmupSettingsActivity.class));
			}
		}
		settingsItems.add(new SettingItem(R.drawable.accessory_icon,
				R.string.general_settings, GeneralSettingsActivity.class));
		settingsItems.add(new SettingItem(R.drawable.information_icon,
				R.string.information, DeviceInformationActivity.class));
		setAdapter(new SettingsAdapter(this, settingsItems));
	}
}
