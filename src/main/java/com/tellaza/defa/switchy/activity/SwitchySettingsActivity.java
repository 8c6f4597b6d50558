/*
 * Settings menu for a Switchy unit. It lists seven entries, each pairing an icon and a label with
 * the activity it opens, and hands them to SettingsAdapter. Back returns to the dashboard.
 */
package com.tellaza.defa.switchy.activity;

import android.os.Bundle;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.settings.DeviceInformationActivity;
import com.tellaza.defa.activity.settings.GeneralSettingsActivity;
import com.tellaza.defa.activity.settings.RecipientListActivity;
import com.tellaza.defa.activity.settings.SettingsActivity;
import com.tellaza.defa.adapter.SettingsAdapter;

import java.util.ArrayList;

public class SwitchySettingsActivity extends SettingsActivity {
    @Override
    public void onBackPressed() {
        // Back opens the dashboard activity instead of the default back behaviour.
        startActivity(SwitchyDashboardActivity.class, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the screen heading before the entry list is built.
        this.setHeading(R.string.settings);

        // Entries are added in the order they appear in the list.
        ArrayList<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(R.drawable.recipients_icon, R.string.alert_recipients, RecipientListActivity.class));
        items.add(new SettingItem(R.drawable.severity_normal, R.string.notifications, SwitchyNotificationSettingsActivity.class));
        items.add(new SettingItem(R.drawable.general_settings_icon, R.string.general_settings, GeneralSettingsActivity.class));
        items.add(new SettingItem(R.drawable.location_icon, R.string.location, PlaceSearchActivity.class));
        items.add(new SettingItem(R.drawable.night_mode_icon, R.string.night_mode_settings, NightModeActivity.class));
        items.add(new SettingItem(R.drawable.sensor_icon, R.string.accessories_title, AccessoriesActivity.class));
        items.add(new SettingItem(R.drawable.info_icon, R.string.information, DeviceInformationActivity.class));
        // The adapter receives the completed list; no entries are added after this.
        this.setAdapter(new SettingsAdapter(this, items));
    }
}
