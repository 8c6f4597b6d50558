/*
 * Lists the PB1 unit's alert settings as toggles and sends each change to the unit. onCreate
 * builds one Pb1Notification for each alert whose current state the service reports as non-null,
 * and it does so only for an online PB1 unit. It then hands the list to
 * NotificationSettingsAdapter. The adapter reports toggles by position to onItemCheck, which maps
 * the entry's type code to a SetNotificationTask. The activity is the callback for every task: it
 * shows progress, marks the unit online on success, and marks it offline with a toast on failure.
 */
package com.tellaza.defa.pb1.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsavo.link.services.IPB1Service;
import com.tellaza.defa.R;
import com.tellaza.defa.model.Pb1Notification;
import com.tellaza.defa.pb1.adapter.NotificationSettingsAdapter;
import com.tellaza.defa.pb1.listener.OnNotificationSettingsCheckedListener;
import com.tellaza.defa.switchy.task.SetNotificationTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;

public class PB1AlertSelectorActivity extends PB1Activity implements TaskCallback, OnNotificationSettingsCheckedListener {

	/**
	 * Adapter positions index into this list: battery, general purpose input, then power cable,
	 * with any skipped alert leaving no entry.
	 */
	public ArrayList<Pb1Notification>		notifications	= new ArrayList<Pb1Notification>();
	public NotificationSettingsAdapter	adapter;

	@Override
	public void onAuthenticationFailed() {
		this.authenticationFailure();
	}

	@Override
	public void onBackPressed() {
		// Back and up both return to the settings screen through backToSettings.
		this.backToSettings();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pb1_notification_chooser);
		this.getSupportActionBar().setTitle(R.string.notifications);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// For an offline or non-PB1 unit no adapter is attached and the screen stays empty.
		if (this.getUnit() != null && this.getUnit().isOnline()) {

			IPB1Service pb1 = this.getUnit().getPB1Service();
			Boolean battery = pb1.getBatteryAlertEnabled();
			if (battery != null) {
				Pb1Notification lowCharge = new Pb1Notification();
				lowCharge.title = this.getString(R.string.low_battery_charge);
				lowCharge.enabled = battery;
				// battery alert
				lowCharge.type = 0;
				lowCharge.emergency = false;
				this.notifications.add(lowCharge);
			}

			// This entry comes second in the list but has type 2; onItemCheck switches on type,
			// not position, so list order does not affect which task runs.
			Boolean gp = pb1.getGPAIEnabled();
			if (gp != null) {
				Pb1Notification gpai = new Pb1Notification();
				gpai.title = this.getString(R.string.general_purpose_alarm_input_title);
				gpai.enabled = gp;
				// general purpose alarm input
				gpai.type = 2;
				gpai.detail = this.getString(R.string.general_purpose_alarm_input_detail);
				gpai.emergency = true;
				this.notifications.add(gpai);
			}


			// The timer activation error state backs the power cable entry, which type 1 maps to
			// MAINS_ALARM in onItemCheck.
			Boolean cable = pb1.getTimerActivationErrorAlertEnabled();
			if (cable != null) {
				Pb1Notification powerCable = new Pb1Notification();
				powerCable.title = this.getString(R.string.power_cable);
				powerCable.enabled = cable;
				// power cable fault
				powerCable.type = 1;
				powerCable.emergency = false;
				this.notifications.add(powerCable);
			}


			adapter = new NotificationSettingsAdapter(this, this.notifications, this);

			RecyclerView recyclerView = (RecyclerView) this
					.findViewById(R.id.recycler_view_pb1_notifications);

			LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			llm.setOrientation(LinearLayoutManager.VERTICAL);

			recyclerView.setLayoutManager(llm);
			recyclerView.setAdapter(this.adapter);


		}

	}

	@Override
	public void onItemCheck(boolean isChecked, int position) {
		// Example: if the battery state is null, the list is [general purpose input, power cable],
		// so checking position 1 reads type 1 and sends MAINS_ALARM. A type outside 0 to 2 starts
		// no task.
		int type = this.notifications.get(position).type;
		switch (type) {
		case 0:
			SetNotificationTask setLowChargeTask = new SetNotificationTask(this.getApp(),
					SetNotificationTask.NotificationType.BATTERY_ALARM, isChecked, this);
			setLowChargeTask.execute();
			break;

		case 1:
			SetNotificationTask setCableTask = new SetNotificationTask(this.getApp(),
					SetNotificationTask.NotificationType.MAINS_ALARM, isChecked, this);
			setCableTask.execute();
			break;

		case 2:
			SetNotificationTask setGPAITask = new SetNotificationTask(this.getApp(),
					SetNotificationTask.NotificationType.GPAI_ALARM, isChecked, this);
			setGPAITask.execute();
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.backToSettings();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTaskComplete() {
		Dialog.hideProgressDialog();
	}

	@Override
	public void onTaskFail(String message) {
		// Any failed task marks the unit offline and shows the task's message unchanged.
		this.unitOffline();
		Dialog.displayToast(this, message);
	}

	@Override
	public void onTaskStart() {

		Dialog.showProgressDialog(this, this.getString(R.string.loading), null);
	}

	@Override
	public void onTaskSuccess(Object result) {
		// The result object is ignored; the overload without arguments only marks the unit online.
		this.onTaskSuccess();
	}

	public void onTaskSuccess() {
		this.unitOnline();

	}
}
