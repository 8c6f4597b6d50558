/*
 * Shows and edits the alarm notification switches for a unit. onResume shows a progress dialog,
 * loads the unit first if it is not online, then runs GetNotificationSettingsTask; on success,
 * refreshUI rebuilds the list from the unit's Switchy service values. Each switch row carries a
 * NotificationTag ordinal as its tag and this activity as its listener. onCheckedChanged maps that
 * tag to a write task that uses this activity as its callback: progress shows at start, and the
 * list is rebuilt and progress hidden on completion. Failures show a generic error alert and mark
 * the unit offline.
 */
package com.tellaza.defa.switchy.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.services.ISwitchyService;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.model.NotificationListItem;
import com.tellaza.defa.switchy.adapter.NotificationsAdapter;
import com.tellaza.defa.switchy.task.GetNotificationSettingsTask;
import com.tellaza.defa.switchy.task.SetGPAIFollowMasterSwitchTask;
import com.tellaza.defa.switchy.task.SetNotificationTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;

/**
 * Acts as both the switch listener and the callback for the write tasks it starts.
 */
public class SwitchyNotificationSettingsActivity extends SwitchyActivity implements CompoundButton.OnCheckedChangeListener, TaskCallback<Void> {
    public ListView notificationSettingsList;
    public ListAdapter notificationSettingsListAdapter;

    @Override
    public void onAuthenticationFailed() {
        authenticationFailure();
    }

    @Override
    public void onBackPressed() {
        // Back and the home button both return to settings.
        backToSettings();
    }

    /**
     * Handle clicks for switches
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is unboxed to an int and compared with ordinals, which works because refreshUI
        // tags rows with NotificationTag ordinals.
        if ((int) buttonView.getTag() == NotificationTag.GPAI_FOLLOW_MASTER_SWITCH.ordinal()) {
            new SetGPAIFollowMasterSwitchTask(getApp(), this.getUnit(), isChecked, this).execute();
        } else {
            // A tag that matches none of the branches is sent as UNKNOWN.
            SetNotificationTask.NotificationType type = SetNotificationTask.NotificationType.UNKNOWN;

            if ((int) buttonView.getTag() == NotificationTag.POWER.ordinal()) {
                type = SetNotificationTask.NotificationType.MAINS_ALARM;
            } else if ((int) buttonView.getTag() == NotificationTag.BATTERY.ordinal()) {
                type = SetNotificationTask.NotificationType.BATTERY_ALARM;
            } else if ((int) buttonView.getTag() == NotificationTag.TEMPERATURE.ordinal()) {
                type = SetNotificationTask.NotificationType.TEMPERATURE_ALARM;
            } else if ((int) buttonView.getTag() == NotificationTag.GPAI.ordinal()) {
                type = SetNotificationTask.NotificationType.GPAI_ALARM;
            }

            new SetNotificationTask(this.getApp(), type, isChecked, this).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.notificationSettingsList = (ListView) this.findViewById(R.id.notification_settings_list);

        // The first build uses whatever unit data is already present; refreshUI returns early with
        // no unit.
        this.refreshUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                backToSettings();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog is shown before branching; each callback path below hides it again, either
        // through fetch completion or through the load-fail and auth-fail handlers.
        Dialog.showProgressDialog(this, this.getResources().getString(R.string.loading), null);

        // Make sure we have unit info
        if (this.isUnitOnline()) {
            this.fetchNotificationSettingsTask();
        } else {
            this.loadUnit(new BaseActivity.OnUnitLoadCallback() {
                @Override
                public void onUnitLoadStart() {
                }

                @Override
                public void onUnitLoadSuccess() {
                    // Marks the unit online, then fetches its notification settings.
                    unitOnline();
                    fetchNotificationSettingsTask();
                }

                @Override
                public void onUnitLoadFail() {
                    Dialog.hideProgressDialog();
                }

                @Override
                public void onUnitLoadComplete() {
                    updateErrorOverlay();
                }

                @Override
                public void onAuthFail() {
                    Dialog.hideProgressDialog();
                    authenticationFailure();
                }
            });
        }

    }

    @Override
    public void onTaskComplete() {
        // Rebuilds the list after each write so the switches match the service values.
        this.refreshUI();
        Dialog.hideProgressDialog();
    }

    @Override
    public void onTaskFail(String errorMessage) {
        Dialog.showAlertDialog(this, null, this.getResources().getString(R.string.unknown_error));
        // Shows a generic error and marks the unit offline.
        this.unitOffline();
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(this, this.getResources().getString(R.string.loading), null);
    }

    @Override
    public void onTaskSuccess(Void output) {
        // Forwards to the empty no-argument hook.
        this.onTaskSuccess();
    }

    public void onTaskSuccess() {

    }

    public void refreshUI() {
        if (this.getUnit() == null)
        {
            return;
        }

        ArrayList<NotificationListItem> items = new ArrayList<>();
        ISwitchyService service = this.getUnit().getSwitchyService();

        // The three base alarm rows appear for every unit, each tagged with its NotificationTag
        // ordinal and with this activity as listener.
        items.add(new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, getString(R.string.power_alert), null, R.drawable.severity_emergency, NotificationTag.POWER.ordinal(), service.getMainsAlarmEnabled(), true, this));
        items.add(new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, getString(R.string.backup_battery_alert), null, R.drawable.severity_normal, NotificationTag.BATTERY.ordinal(), service.getBatteryAlarmEnabled(), true, this));
        items.add(new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, getString(R.string.temperature_alert), null, R.drawable.severity_emergency, NotificationTag.TEMPERATURE.ordinal(), service.getTemperatureAlarmEnabled(), true, this));

        // GPAI rows are added only for DefaLinkSwitchy. The GPAI row gets a subtitle when the
        // follow flag is true, and its seventh argument is true only when the flag is non-null and
        // false. For example, flag true gives a subtitle and false; null gives no subtitle and
        // false.
        if (this.getUnit().getUnitService().getUnitInfo().getApplicationType() == ApplicationType.DefaLinkSwitchy) {
            items.add(new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, getString(R.string.general_purpose_alarm_input_title), (service.getFollowMainIntrusionAlarmSwitch() != null && service.getFollowMainIntrusionAlarmSwitch()) ? getString(R.string.is_following_master_switch) : null, R.drawable.severity_emergency, NotificationTag.GPAI.ordinal(), service.getGPAIEnabled(), service.getFollowMainIntrusionAlarmSwitch() != null && !service.getFollowMainIntrusionAlarmSwitch(), this));
            items.add(new NotificationListItem(NotificationsAdapter.RowType.HEADER_ITEM, getString(R.string.general_purpose_alarm_input_title), null, null, 0, null, true, null));
            items.add(new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, getString(R.string.gpai_follow_master_switch), getString(R.string.gpai_follow_master_switch_description), null, NotificationTag.GPAI_FOLLOW_MASTER_SWITCH.ordinal(), service.getFollowMainIntrusionAlarmSwitch(), true, this));
        }

        // A new adapter replaces the old list on every refresh.
        this.notificationSettingsListAdapter = new NotificationsAdapter(this, items);
        this.notificationSettingsList.setAdapter(this.notificationSettingsListAdapter);
    }

    public final void fetchNotificationSettingsTask() {
        // Success rebuilds the list; completion hides the progress dialog opened in onResume.
        new GetNotificationSettingsTask(this.getApp(), new TaskCallback<Void>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(Void output) {
                refreshUI();
            }

            @Override
            public void onTaskFail(String errorMessage) {
                Dialog.showAlertDialog(SwitchyNotificationSettingsActivity.this, null, SwitchyNotificationSettingsActivity.this.getResources().getString(R.string.unknown_error));
                unitOffline();
            }

            @Override
            public void onAuthenticationFailed() {
                authenticationFailure();
            }

            @Override
            public void onTaskComplete() {
                Dialog.hideProgressDialog();
            }
        }).execute();
    }

    /**
     * Ordinals serve as row tags, so tag values follow declaration order; for example, GPAI is 3.
     */
    public enum NotificationTag {
        POWER,
        BATTERY,
        TEMPERATURE,
        GPAI,
        GPAI_FOLLOW_MASTER_SWITCH
    }
}
