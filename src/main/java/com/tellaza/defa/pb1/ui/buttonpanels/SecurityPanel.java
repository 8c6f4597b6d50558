/*
 * Slider panel for the unit's security feature, built inside a PB1Activity. It pairs an on/off
 * slider with a speed-alert switch, a speed-limit row and a trigger row. Each user change starts
 * its own task (SetSecurityEnabledTask, SetSpeedAlertEnabledTask, SetSpeedLimitTask,
 * SetTriggersTask). While a task runs, the control that started it is disabled or its click
 * listener is removed, and it is restored when the task completes. After completion the panel
 * refreshes from the unit's IPB1Service through updateState, unless isLoading() is true, and then
 * notifies securityStateChangeCallback. updateState is where speedLimit, speedLimitEnabled and
 * activeTriggers are copied from the service; the view helpers only render those fields.
 */
package com.tellaza.defa.pb1.ui.buttonpanels;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zalsavo.link.services.IPB1Service;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.pb1.activity.PB1Activity;
import com.tellaza.defa.pb1.adapter.SpeedLimitAdapter;
import com.tellaza.defa.pb1.adapter.TriggerAdapter;
import com.tellaza.defa.pb1.adapter.TriggerAdapter.Trigger;
import com.tellaza.defa.pb1.task.SetSecurityEnabledTask;
import com.tellaza.defa.pb1.task.SetTriggersTask;
import com.tellaza.defa.pb1.ui.statuspanel.SecurityStatusFragment;
import com.tellaza.defa.task.SetSpeedAlertEnabledTask;
import com.tellaza.defa.task.SetSpeedLimitTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.ui.seekbar.OnStateChangedListener;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SecurityPanel extends SliderPanel implements CompoundButton.OnCheckedChangeListener, OnStateChangedListener {

	public RelativeLayout speedLimitItem;
	public TextView speedLimitView;
	public TextView triggerView;
	public View.OnClickListener speedLimitListener;
	public SwitchCompat speedLimitSwitch;
	/**
	 * Mirrors the service's speed-alert flag. updateSpeedLimitView pushes it into
	 * speedLimitSwitch.
	 */
	public boolean speedLimitEnabled;
	/**
	 * Replaced with a new list on every updateState. It is handed to TriggerAdapter when the
	 * trigger dialog opens and rendered by updateTriggerView.
	 */
	public ArrayList<Trigger> activeTriggers = new ArrayList<>();
	public View.OnClickListener triggerListener;
	public RelativeLayout triggerItem;
	/**
	 * Shown until updateState reads the real limit from the service. It also seeds the selection
	 * in the speed-limit dialog.
	 */
	public int speedLimit = 80;
	/**
	 * Called after each of the four tasks completes, so the owner can react to any
	 * security-related change.
	 */
	public final SecurityStateChangeCallback securityStateChangeCallback;

	public interface SecurityStateChangeCallback {
		public void onSecurityStateChange();
	}

	public SecurityPanel(final PB1Activity context, SecurityStateChangeCallback securityStateChangeCallback, SliderPanelToggleListener panelToggleListener) {

		// The slider labels are ordered ON then OFF, so slider state 0 means enabled.
		// onStateChanged and updateState both depend on that order.
		super(context,
				new String[]{
						context.getString(R.string.on).toUpperCase(),
						context.getString(R.string.off).toUpperCase()
				},
				context.getString(R.string.security_feature_name),
				R.drawable.security_off_icon,
				null,
				R.layout.security_expandable_panel,
				panelToggleListener);

		this.securityStateChangeCallback = securityStateChangeCallback;

		speedLimitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpeedLimitDialog();
			}
		};

		triggerListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.fences_dialog, null);
				final TriggerAdapter adapter = new TriggerAdapter(getContext(), activeTriggers);
				ListView listview = (ListView) dialogView.findViewById(R.id.list);
				listview.setAdapter(adapter);

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
				dialogBuilder.setTitle(R.string.trigger);
				dialogBuilder.setView(dialogView);
				// Placeholder only. The real handler is attached to the button after show(),
				// because a builder listener would always close the dialog, even when validation
				// fails.
				dialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						//do nothing here, we will override onClick later
					}

				});

				dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}

				});

				final AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				// getButton is called after show(). Setting the listener directly on the button
				// replaces the default dismiss-on-click, so the dialog stays open until the
				// selection is valid.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// At least one trigger must remain selected. With none selected, a
						// non-cancelable alert is shown and the trigger dialog stays open so the
						// user can correct it.
						if (adapter.getActiveTriggers().size() == 0) {

							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
							alertBuilder.setCancelable(false);
							alertBuilder.setMessage(R.string.at_least_one_option_must_be_selected);
							alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}

							});

							alertBuilder.show();
						} else {

							dialog.dismiss();
							// updateTriggerView renders the panel's activeTriggers field, while
							// the list sent to the unit is adapter.getActiveTriggers().
							updateTriggerView();

							new SetTriggersTask(((PB1Activity) getContext()).getApp(), adapter.getActiveTriggers(), new TaskCallback<Void>() {

								@Override
								public void onAuthenticationFailed() {
									((PB1Activity) getContext()).authenticationFailure();
								}

								@Override
								public void onTaskComplete() {
									taskComplete();
									// Restores the click listener that onTaskStart removed, which
									// allows the dialog to be reopened.
									triggerItem.setOnClickListener(triggerListener);

									if (!isLoading()) {
										updateState();
									}

									securityStateChangeCallback.onSecurityStateChange();
								}

								@Override
								public void onTaskFail(String message) {
									((BaseActivity) getContext()).unitOffline();
									Dialog.displayToast(getContext(), message);
								}

								@Override
								public void onTaskStart() {
									taskStart();
									// Removing the listener while the task runs prevents a second
									// trigger dialog, and a second request, from starting.
									triggerItem.setOnClickListener(null);
								}

								@Override
								public void onTaskSuccess(Void result) {
									((BaseActivity) getContext()).unitOnline();
								}
							}).execute();
						}
					}

				});
			}
		};

		speedLimitView = (TextView) findViewById(R.id.speed_limit_value);
		triggerView = (TextView) findViewById(R.id.trigger_value);

		speedLimitSwitch = (SwitchCompat) findViewById(R.id.speed_limit_switch);
		speedLimitSwitch.setOnCheckedChangeListener(this);

		speedLimitItem = (RelativeLayout) findViewById(R.id.speed_alert_item);
		triggerItem = (RelativeLayout) findViewById(R.id.trigger_item);

		speedLimitItem.setOnClickListener(speedLimitListener);
		triggerItem.setOnClickListener(triggerListener);

		setOnStateChangeListener(this);
	}

	@Override
	public Class<? extends Fragment> getDefaultStatusPanelClass() {
		return SecurityStatusFragment.class;
	}

	/**
	 * Only speedLimitSwitch registers this listener, so onOff is always the speed-alert toggle.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean onOff) {

		new SetSpeedAlertEnabledTask(((PB1Activity) getContext()).getApp(), onOff, new TaskCallback<Void>() {

			@Override
			public void onAuthenticationFailed() {
				((PB1Activity) getContext()).authenticationFailure();
			}

			@Override
			public void onTaskComplete() {
				taskComplete();
				// Re-enabled here after being disabled in onTaskStart. If updateState then runs,
				// it corrects the switch to the service's value.
				speedLimitSwitch.setEnabled(true);

				if (!isLoading()) {
					updateState();
				}

				securityStateChangeCallback.onSecurityStateChange();
			}

			@Override
			public void onTaskFail(String message) {
				((BaseActivity) getContext()).unitOffline();
				Dialog.displayToast(getContext(), message);
			}

			@Override
			public void onTaskStart() {
				speedLimitSwitch.setEnabled(false);
				taskStart();
			}

			@Override
			public void onTaskSuccess(Void result) {
				((BaseActivity) getContext()).unitOnline();
			}
		}).execute();

	}

	@Override
	public void onStateChanged(int state) {

		// state 0 is the "on" position of the slider
		new SetSecurityEnabledTask(((PB1Activity) getContext()).getApp(), state == 0, new TaskCallback<Void>() {

			@Override
			public void onAuthenticationFailed() {
				((PB1Activity) getContext()).authenticationFailure();
			}

			@Override
			public void onTaskComplete() {
				taskComplete();
				// The whole panel is disabled during the task, so the slider cannot trigger a
				// second SetSecurityEnabledTask before this one completes.
				setEnabled(true);

				if (!isLoading()) {
					updateState();
				}

				securityStateChangeCallback.onSecurityStateChange();
			}

			@Override
			public void onTaskFail(String message) {
				((BaseActivity) getContext()).unitOffline();
				Dialog.displayToast(getContext(), message);
			}

			@Override
			public void onTaskStart() {
				taskStart();
				setEnabled(false);
			}

			@Override
			public void onTaskSuccess(Void result) {
				((BaseActivity) getContext()).unitOnline();
			}
		}).execute();

	}

	public final void showSpeedLimitDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setTitle(R.string.speed_limit);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.speed_limit_dialog, null);
		final SpeedLimitAdapter adapter = new SpeedLimitAdapter(getContext(), speedLimit);
		ListView listView = (ListView) dialogView.findViewById(R.id.list);
		listView.setAdapter(adapter);

		// The selected row is derived as (limit - 30) / 5. For example, 80 gives 10, and 83 also
		// gives 10 because of integer division. A limit outside 30..250 leaves the index at -1.
		int selectedIndex = -1;
		if(30 <= adapter.currentSpeedLimit && 250 >= adapter.currentSpeedLimit)
		{
			selectedIndex = ((adapter.currentSpeedLimit - 30)/5);
		}
		listView.setSelection(selectedIndex);

		dialogBuilder.setView(dialogView);
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}

		});

		dialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				// The new limit is stored and shown before the task runs, so the label updates at
				// once. A later updateState replaces it with the service's value.
				speedLimit = adapter.currentSpeedLimit;
				updateSpeedLimitView();

				new SetSpeedLimitTask(((PB1Activity) getContext()).getApp(), speedLimit, new TaskCallback<Void>() {

					@Override
					public void onAuthenticationFailed() {
						((PB1Activity) getContext()).authenticationFailure();
					}

					@Override
					public void onTaskComplete() {
						taskComplete();
						speedLimitItem.setOnClickListener(speedLimitListener);

						if (!isLoading()) {
							updateState();
						}

						securityStateChangeCallback.onSecurityStateChange();
					}

					@Override
					public void onTaskFail(String message) {
						((BaseActivity) getContext()).unitOffline();
						Dialog.displayToast(getContext(), message);
					}

					@Override
					public void onTaskStart() {
						taskStart();
						// Clicks on the speed-limit row are ignored until onTaskComplete
						// reattaches speedLimitListener.
						speedLimitItem.setOnClickListener(null);
					}

					@Override
					public void onTaskSuccess(Void result) {
						((BaseActivity) getContext()).unitOnline();
					}
				}).execute();
			}
		});

		dialogBuilder.show();
	}

	public final void updateSpeedLimitView() {

		// The listener is detached so that setting the switch from stored state does not call
		// onCheckedChanged and start SetSpeedAlertEnabledTask.
		speedLimitSwitch.setOnCheckedChangeListener(null);
		speedLimitSwitch.setChecked(speedLimitEnabled);
		speedLimitSwitch.setOnCheckedChangeListener(this);
		// With speedLimit 80, the label reads "80" followed by a space and the localized speed
		// unit string.
		speedLimitView.setText(Integer.toString(speedLimit) + " " + getContext().getString(R.string.speed_unit_localized));
	}

	@Override
	public void updateState() {

		// A null unit marks the activity offline. A unit whose service is null leaves every field
		// and view unchanged.
		if (((PB1Activity) getContext()).getUnit() != null) {

			IPB1Service service = ((PB1Activity) getContext()).getUnit().getPB1Service();

			if(service != null)
			{
				// Maps the service flag onto the slider's label order: 0 is ON and 1 is OFF.
				super.setState(service.getSecurityEnabled() ? 0 : 1);
				setIcon(service.getSecurityEnabled() ? R.drawable.security_on_icon : R.drawable.security_off_icon);

				speedLimit = service.getSpeedLimit();
				speedLimitEnabled = service.getSpeedAlertEnabled();

				// Rebuilt from the two service flags in a fixed order: FENCE first, then
				// START_IGNITION.
				activeTriggers = new ArrayList<>();

				if(service.getFenceTriggerEnabled()) activeTriggers.add(Trigger.FENCE);
				if(service.getIgnitionTriggerEnabled()) activeTriggers.add(Trigger.START_IGNITION);

				updateSpeedLimitView();
				updateTriggerView();
			}
		} else {
			((PB1Activity) getContext()).unitOffline();
		}
	}

	public final void updateTriggerView() {

		// Each trigger's stringResource is resolved to text in list order.
		ArrayList<String> triggerStrings = new ArrayList<>();

		for (int i = 0; i < activeTriggers.size(); i++) {
			triggerStrings.add(getContext().getString(activeTriggers.get(i).stringResource));
		}

		// An empty trigger list produces an empty label, and one trigger produces its name with no
		// separator.
		triggerView.setText(StringUtils.join(triggerStrings, ", "));
	}
}
