package com.tellaza.defa.switchy.activity;

import android.os.Bundle;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.settings.DeviceInformationActivity;
import com.tellaza.defa.activity.settings.GeneralSettingsActivity;
import com.tellaza.defa.activity.settings.RecipientListActivity;
import com.tellaza.defa.activity.settings.SettingsActivity;
import com.tellaza.defa.adapter.SettingsAdapter;

import java.util.ArrayList;

/**
 * Settings menu for Switchy units; each row opens its own activity.
 */
public class SwitchySettingsActivity extends SettingsActivity {
    @Override
    public void onBackPressed() {
        // Back always returns to the dashboard rather than the previous screen.
        startActivity(SwitchyDashboardActivity.class, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHeading(R.string.settings);

        // Rows appear in the order they are added.
        ArrayList<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(2131231019, R.string.alert_recipients, RecipientListActivity.class));
        items.add(new SettingItem(2131230816, R.string.notifications, SwitchyNotificationSettingsActivity.class));
        items.add(new SettingItem(2131230989, R.string.general_settings, GeneralSettingsActivity.class));
        items.add(new SettingItem(2131231037, R.string.location, PlaceSearchActivity.class));
        items.add(new SettingItem(2131230944, R.string.night_mode_settings, NightModeActivity.class));
        items.add(new SettingItem(2131230947, R.string.accessories_title, AccessoriesActivity.class));
        items.add(new SettingItem(2131230963, R.string.information, DeviceInformationActivity.class));
        this.setAdapter(new SettingsAdapter(this, items));
    }
}
