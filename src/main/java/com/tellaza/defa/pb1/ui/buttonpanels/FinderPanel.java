/*
 * Dashboard panel for the unit's positioning feature, built inside a PB1Activity, which every
 * callback casts getContext() back to. A switch sends the new on/off value to the unit through
 * SetTrackingEnabledTask. While that task runs, the switch and the map button are disabled. When
 * it completes, both are re-enabled and updateState re-reads the unit's PB1 service, so the switch
 * and icon show what the service reports. The map button opens MapActivity only when the service
 * says tracking is enabled, and otherwise shows an explanatory dialog.
 */
package com.tellaza.defa.pb1.ui.buttonpanels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.pb1.activity.MapActivity;
import com.tellaza.defa.pb1.activity.PB1Activity;
import com.tellaza.defa.pb1.task.SetTrackingEnabledTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.utility.Dialog;

public class FinderPanel extends DashboardPanel implements CompoundButton.OnCheckedChangeListener {

	public SwitchCompat positioningSwitch;
	public Button mapButton;

	public FinderPanel(final PB1Activity context, SliderPanelToggleListener panelToggleListener) {

		super(context, context.getString(R.string.finder_feature_name), R.drawable.finder_off_icon, R.layout.finder_expandable_panel, panelToggleListener);

		mapButton = makeDashboardButton(context, R.string.map);
		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The flag is read from the service on every click, not from the switch, so the
				// switch position does not decide whether the map opens.
				if (isTrackingEnabled())
				{
					getContext().startActivity(new Intent(context, MapActivity.class));
					((BaseActivity) getContext()).animateForward();
				}
				else {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
					dialogBuilder.setTitle(R.string.positioning_disabled);
					dialogBuilder.setMessage(R.string.positioning_must_be_enabled);
					dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					dialogBuilder.show();
				}
			}
		});

		addView(mapButton);

		positioningSwitch = (SwitchCompat) findViewById(R.id.positioning_switch);
		positioningSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * If getUnit() or getPB1Service() returns null, this chain throws NullPointerException. In
	 * updateState that exception is caught and turned into the reload path.
	 */
	public final Boolean isTrackingEnabled() {
		return ((PB1Activity) getContext()).getUnit().getPB1Service().getTrackingEnabled();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean onOff) {

		// onOff is the switch's new position. Disabling the switch and map button in onTaskStart
		// stops the user from starting a second request until onTaskComplete re-enables them.
		new SetTrackingEnabledTask(((PB1Activity) getContext()).getApp(), onOff, new TaskCallback<Void>() {

			@Override
			public void onAuthenticationFailed() {
				((PB1Activity) getContext()).authenticationFailure();
			}

			@Override
			public void onTaskComplete() {
				taskComplete();
				positioningSwitch.setEnabled(true);
				mapButton.setEnabled(true);
				// Re-reading the service afterwards makes the switch and icon reflect the
				// service's value rather than only the user's tap.
				updateState();
			}

			@Override
			public void onTaskFail(String message) {
				((BaseActivity) getContext()).unitOffline();
				Dialog.displayToast(getContext(), message);
			}

			@Override
			public void onTaskStart() {
				taskStart();
				positioningSwitch.setEnabled(false);
				mapButton.setEnabled(false);
			}

			@Override
			public void onTaskSuccess(Void result) {
				((BaseActivity) getContext()).unitOnline();
			}
		}).execute();

	}

	@Override
	public void updateState() {

		try {
			// The listener is detached around setChecked so that this programmatic change does not
			// call onCheckedChanged and send another SetTrackingEnabledTask.
			positioningSwitch.setOnCheckedChangeListener(null);
			positioningSwitch.setChecked(isTrackingEnabled());
			positioningSwitch.setOnCheckedChangeListener(this);

			setIcon(isTrackingEnabled() ? R.drawable.finder_on_icon : R.drawable.finder_off_icon);
		}
		catch (Exception e) {
			// Any exception while reading the state, including a missing unit or service, ends
			// here: the user gets a toast and WebViewActivity is started.
			Dialog.displayToast(getContext(), getContext().getString(R.string.configuration_change_reload));
			((BaseActivity) getContext()).startActivity(WebViewActivity.class, true);
		}
	}
}
