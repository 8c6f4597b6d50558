/*
 * Shared base for the app's screens. On create it injects the preference repository, clears stored
 * alerts when asked to, and styles the action bar. While the screen is resumed it listens for
 * pickup-alarm and connectivity broadcasts, and it sends the user to the splash screen when a
 * required client or unit is missing. getUnit builds the unit lazily from the stored unit info and
 * caches it on the application object, which also holds the online flag that drives the error
 * overlay. The navigation helpers open a target only when it is not already on top, then finish
 * this screen with a slide.
 */
package com.tellaza.defa.activity;

import com.tellaza.defa.utility.SystemUtils;
import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.unit.PB1Unit;
import com.zalsavo.link.unit.SwitchyUnit;
import com.zalsavo.link.unit.Unit;
import com.tellaza.defa.AppComponent;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.scanner.BluetoothScannerActivity;
import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.model.BleData;
import com.tellaza.defa.api.bluetooth.model.PickupAlarm;
import com.tellaza.defa.futura2.activity.dashboard.Futura2DashboardActivity;
import com.tellaza.defa.model.User;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.tellaza.defa.pb1.activity.PB1SettingsActivity;
import com.tellaza.defa.storage.AlertsDBHelper;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.switchy.activity.CalendarActivity;
import com.tellaza.defa.switchy.activity.SwitchyDashboardActivity;
import com.tellaza.defa.switchy.activity.SwitchySettingsActivity;
import com.tellaza.defa.switchy.activity.ZonesActivity;
import com.tellaza.defa.task.GetClientDevicesTask;
import com.tellaza.defa.task.SelectDeviceTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.UpdateFCMTokenTask;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.utility.Preferences;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity
{
	/**
	 * Set in onCreate through injectRepository and read by getUnit, so getUnit and everything
	 * built on it (menu, resume checks, settings routing) needs onCreate to have run first.
	 */
	public PreferenceRepository repository;
	/**
	 * Created again on every onResume; displayAlarmDialog uses it to mark stored alarms as read.
	 */
	public AlertsDBHelper alertsDB;

	public final static String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Preferences key for the stored alerts; clearNotifications overwrites it when the launching
	 * intent asks for it.
	 */
	public static final String PREFS_ALERTS = "prefs_alerts";
	public static final String EXTRA_GO_TO_ALERTS = "extras_go_to_alerts";
	/**
	 * Boolean intent extra; when it is true on the intent that created the screen, onCreate clears
	 * the stored alerts.
	 */
	public static final String EXTRA_CLEAR_NOTIFICATIONS = "extra_clear_notifications";

	/**
	 * True only between onResume and onPause; isVisible reports it.
	 */
	public boolean visible = false;

	/**
	 * Results reported by loadUnit. Start and complete come only from the device-selection step.
	 * Fail can come from an unparsable stored id, a failed device list, no matching id, or a
	 * failed selection. Auth failure can come from either task.
	 */
	public interface OnUnitLoadCallback
	{
		void onUnitLoadStart();
		void onUnitLoadComplete();
		void onUnitLoadSuccess();
		void onUnitLoadFail();
		void onAuthFail();
	}

	/**
	 * Android notification ID for alarms.
	 * Only a single external alarm notification displayed in notification bar.
	 */
	public static final int ALARM_NOTIFICATION_NUMBER = 44;

	/** Member injection: sets the activity's preference repository. */
	public static void injectRepository(BaseActivity instance, PreferenceRepository repository)
	{
		instance.repository = repository;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inject the preference repository
		injectRepository(this, ((DaggerAppComponent)getApp().getAppComponent()).providePreferenceRepositoryProvider.get());

		// Runs on every creation, including recreation, and reads the intent that launched this
		// screen.
		clearNotifications();

		ActionBar bar = getSupportActionBar();
		if(bar != null)
		{
			bar.setTitle(R.string.app_name);
			bar.setIcon(R.mipmap.ic_defa_link_actionbar_logo);

			// Elevation and the flat drawable are applied only on API 21 and up; older versions
			// keep the default action bar look.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				bar.setBackgroundDrawable(getDrawable(R.drawable.actionbar_background));
				bar.setElevation(0);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		visible = false;

		// Both receivers are registered in onResume and removed here, so alarm dialogs and
		// connectivity hooks only reach the screen in the foreground.
		unregisterReceiver(bleBroadcastReceiver);
		unregisterReceiver(networkBroadcastReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		visible = true;

		alertsDB = new AlertsDBHelper(getApplicationContext());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tellaza.defa.ACTION_NEW_PICKUPALARM");
		// On API 33 and up the not-exported flag keeps other apps from reaching the receiver.
		// Below that, senders must hold the package-scoped permission named here.
		if(Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(bleBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(bleBroadcastReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The connectivity receiver is registered without flags; its handler reads the state
		// itself rather than trusting the intent.
		registerReceiver(networkBroadcastReceiver, intentFilter2);

        // Refreshes the overlay from the application-wide online flag, which may have changed
        // while this screen was paused.
        updateErrorOverlay();

        // Start splash screen if the user or unit is no longer set.
        if((requiresUser() && getApp().getClient() == null) || (requiresUnit() && getUnit() == null))
        {
            // The true flag picks the back transition; this screen finishes, so it is not left
            // under the splash screen.
            startActivity(SplashScreenActivity.class, true);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hook for subclasses, empty by default. It is called only when the connection state flips,
	 * never for the first report.
	 */
	public void onConnectionStateChange(boolean connected)
	{
	}

	public final BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver()
	{
		// Null until the first broadcast with extras is handled, so that first one only seeds the
		// state. The receiver is a field, so the value survives pause and resume. Example: stored
		// false, next broadcast reads true, and the hook gets true. A second true changes nothing.
		private Boolean previousConnectionState = null;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without extras are ignored; the current state comes from SystemUtils, not
			// from the intent.
			if(intent.getExtras() != null)
			{
				boolean currentState = SystemUtils.isConnectedToNetwork(BaseActivity.this);

				if(previousConnectionState != null && currentState != previousConnectionState)
				{
					onConnectionStateChange(currentState);
				}
				previousConnectionState = currentState;
			}
		}
	};

	public final BroadcastReceiver bleBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("com.tellaza.defa.ACTION_NEW_PICKUPALARM".equals(intent.getAction()))
			{
				PickupAlarm alarm = intent.getParcelableExtra("ALARM_TYPE");

				// Only alarm types 0, 1 and 2 flagged as new open a dialog; other types and
				// repeats are dropped.
				switch(alarm.alarmType)
				{
					case 0:
					case 1:
					case 2:
						if(alarm.isNewAlarm)
						{
							displayAlarmDialog(alarm);
						}
						break;
				}
			}
		}
	};

	public void displayAlarmDialog(PickupAlarm alarm)
	{
		// A negative row id means the alarm has no database row, so nothing is marked. alertsDB
		// exists here because the receiver calling this is registered only after onResume creates
		// it.
		if(alarm.dbRowId >= 0)
		{
			alertsDB.markAlarmRead(alarm.dbRowId);
		}

		// Show dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String dialogString = "";

		// Title and body are picked by alarm type. A type outside 0 to 2 leaves both the title and
		// the message empty.
		switch(alarm.alarmType)
		{
			case 0:
				dialogString = getString(R.string.bluetooth_warmupalarm_writetrigger_title);
				break;
			case 1:
				dialogString = getString(R.string.bluetooth_warmupalarm_pickuptime_title);
				break;
			case 2:
				dialogString = getString(R.string.bluetooth_warmupalarm_ignition_title);
				break;
		}
		alert.setTitle(dialogString);

		switch(alarm.alarmType)
		{
			case 0:
				// The bodies for types 0 and 1 get the warm-up feature name as a format argument;
				// type 2 takes none.
				dialogString = getString(R.string.bluetooth_warmupalarm_writetrigger_body, getString(R.string.warmup_feature_name));
				break;
			case 1:
				dialogString = getString(R.string.bluetooth_warmupalarm_pickuptime_body, getString(R.string.warmup_feature_name));
				break;
			case 2:
				dialogString = getString(R.string.bluetooth_warmupalarm_ignition_body);
				break;
			default:
				dialogString = "";
		}
		alert.setMessage(dialogString);

		// Confirming the dialog cancels the alarm notification
		alert.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(ALARM_NOTIFICATION_NUMBER));
		alert.show();
	}

	/**
	 * Provides default menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu depends on the unit's application type: PB1 gets the PB1 menu, and SmartBase
		// and Switchy share the Switchy menu. With no unit, or any other type, it returns false
		// and no menu is shown. getUnit may build and cache the unit here.
		Unit u = getUnit();

		if(u != null)
		{
			switch(u.getUnitService().getUnitInfo().getApplicationType())
			{
				case DEFA_PB1:
					getMenuInflater().inflate(R.menu.pb1_screens, menu);
					return true;
				case DefaLinkSmartBase:
				case DefaLinkSwitchy:
					getMenuInflater().inflate(R.menu.switchy_screens, menu);
					return true;
			}
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Resource ids are ints widened to long, so the equality checks below still match.
		long itemId = item.getItemId();

		if(itemId == android.R.id.home)
		{
			// The home button goes to the web view with the back transition.
			startActivity(WebViewActivity.class, true);
			return true;
		}
		else if(itemId == R.id.menu_alerts)
		{
			// Every branch except home and Switchy settings navigates and then still falls through
			// to the superclass call below.
			startActivity(BaseAlertsActivity.class, false);
		}
		else if(itemId == R.id.pb1_menu_dashboard)
		{
			startActivity(PB1DashboardActivity.class, false);
		}
		else if(itemId == R.id.pb1_menu_settings)
		{
			startActivity(PB1SettingsActivity.class, false);
		}
		else if(itemId == R.id.switchy_menu_calendar)
		{
			startActivity(CalendarActivity.class, false);
		}
		else if(itemId == R.id.switchy_menu_dashboard)
		{
			startActivity(SwitchyDashboardActivity.class, false);
		}
		else if(itemId == R.id.switchy_menu_settings)
		{
			startActivity(SwitchySettingsActivity.class, false);
			return true;
		}
		else if(itemId == R.id.switchy_menu_zones)
		{
			startActivity(ZonesActivity.class, false);
		}

		// The superclass result is returned for unhandled items and for the navigation branches
		// that did not return early.
		return super.onOptionsItemSelected(item);
	}

	public void updateErrorOverlay()
	{
		// Screens without an error_overlay view skip this. INVISIBLE rather than GONE keeps the
		// overlay's layout space when the unit is online.
		View errorOverlay = findViewById(R.id.error_overlay);
		if(errorOverlay != null)
		{
			errorOverlay.setVisibility(isUnitOnline() ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public boolean isDemoSession()
	{
		try
		{
			// Any exception while reading the session user's name yields false. The name must
			// equal "demo" exactly, case included.
			if(getApp().getSession().user.getUsername().equals("demo"))
			{
				return true;
			}
		}
		catch(Exception e)
		{
		}

		return false;
	}

	public void unitOnline()
	{
		// The online flag lives on the application, so every screen shares it. Only this screen's
		// overlay updates now; others update on their next resume.
		getApp().setUnitOnline(true);
		updateErrorOverlay();
	}

	public void unitOffline()
	{
		getApp().setUnitOnline(false);
		updateErrorOverlay();
	}

	public boolean isUnitOnline()
	{
		return getApp().isUnitOnline();
	}

	/**
	 * Returns the unit cached on the application, or builds it on first use from the repository's
	 * current unit info. Example: no cached unit and no stored info returns null, which onResume
	 * treats as missing and answers with the splash screen.
	 */
	public Unit getUnit()
	{
		if(getApp().getUnit() == null)
		{
			UnitInfo newRef = repository.getCurrentUnit();

			if(newRef == null)
			{
				Log.d(TAG, "Device not setup properly");
				return null;
			}

			// The unit is built from the current client, the stored unit info and the app cache
			// directory, then cached so later calls and other screens reuse it.
			getApp().setUnit(getApp().getUnitFactory().createUnit(getApp().getClient(), newRef, getApplication().getCacheDir()));
		}

		return getApp().getUnit();
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Subclasses override this and requiresUser to return false when they can run without a unit
	 * or user; onResume redirects only when the requirement is true and the value is missing.
	 */
	public Boolean requiresUnit()
	{
		return true;
	}

	public Boolean requiresUser()
	{
		return true;
	}

	public void animateForward()
	{
		overridePendingTransition(R.anim.view_transition_in_from_right, R.anim.view_transition_out_to_left);
	}

	public void animateBack()
	{
		overridePendingTransition(R.anim.view_transition_in_from_left, R.anim.view_transition_out_to_right);
	}

	/**
	 * Logs out and opens the web view.
	 */
	public void authenticationFailure()
	{
		getApp().logout();
		startActivity(WebViewActivity.class, false);
	}

	public void startDashboard()
	{
		// The type comes from the application. A null or unrecognised type falls back to the web
		// view.
		ApplicationType applicationType = getApp().getUnitType();
		if(applicationType == ApplicationType.DEFA_PB1)
		{
			startActivity(PB1DashboardActivity.class, true);
		}
		else if(applicationType == ApplicationType.DefaLinkSwitchy || applicationType == ApplicationType.DefaLinkSmartBase)
		{
			startActivity(SwitchyDashboardActivity.class, true);
		}
		else
		{
			startActivity(WebViewActivity.class, true);
		}
	}

	public void backToSettings()
	{
		// Chooses settings by the unit's class. A null unit fails both instanceof checks and opens
		// the web view.
		if(getUnit() instanceof PB1Unit)
		{
			startActivity(PB1SettingsActivity.class, true);
		}
		else if(getUnit() instanceof SwitchyUnit)
		{
			startActivity(SwitchySettingsActivity.class, true);
		}
		else
		{
			startActivity(WebViewActivity.class, true);
		}
	}

	/**
	 * Collapses every expanded panel once and reports whether any was expanded. A null list, or
	 * one with nothing expanded, returns false.
	 */
	public boolean collapseDashboardPanels(ArrayList<DashboardPanel> panels)
	{
		boolean wasPanelExpanded = false;

		if(panels == null)
		{
			return false;
		}

		for(DashboardPanel panel : panels)
		{
			if(panel.isExpanded())
			{
				wasPanelExpanded = true;
				panel.toggleExpanded();
			}
		}

		return wasPanelExpanded;
	}

	public void startActivity(Class activity)
	{
		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		// Reads the top activity of the current task. The target opens only if it is not already
		// on top, otherwise nothing happens.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;

		if(!componentInfo.getClassName().equals(activity.getName()))
		{
			Intent intent = new Intent(this, activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Both the no-animation flag and the zero transition suppress any slide before this
			// screen finishes.
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * The flag only picks the transition: back when true, forward when false. This screen finishes
	 * when it opens the target; when the target is already on top nothing happens.
	 */
	public void startActivity(Class activity, boolean finish)
	{
		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentInfo = taskInfo.get(0).topActivity;

		if(!componentInfo.getClassName().equals(activity.getName()))
		{
			Intent intent = new Intent(this, activity);
			// Hands off to the Intent overload, which picks the transition and finishes this
			// screen.
			startActivity(intent, finish);
		}
	}

	public void startActivity(Intent intent, boolean finish)
	{
		// setFlags replaces any flags already on the intent with CLEAR_TOP, so an existing
		// instance of the target in the task is brought forward and the screens above it are
		// cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// Example: finish false plays the forward slide. Either way the screen finishes on the
		// next line.
		if(finish)
		{
			animateBack();
		}
		else
		{
			animateForward();
		}

		finish();
	}

	public void startActivity(Class activity, boolean finish, String mac)
	{
		ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String pack1 = componentInfo.getClassName();

		Intent intent = new Intent(this, activity);
		// The MAC address travels as the KEY_MAC_ADDRESS extra; nothing is started when the target
		// is already on top.
		intent.putExtra("KEY_MAC_ADDRESS", mac);

		if(!pack1.equals(activity.getName()))
		{
			startActivity(intent, finish);
			finish();
		}
	}

	/**
	 * Opens the scanner on top of this screen without finishing it; panelName is passed as the
	 * "serial" extra.
	 */
	public void startBleScannerActivity(String panelName)
	{
		Intent intent = new Intent(this, BluetoothScannerActivity.class);
		intent.putExtra("serial", panelName);
		startActivity(intent);
		animateForward();
	}

	/**
	 * The Futura2 dashboard gets the MAC and device data as extras, and this screen stays in the
	 * back stack.
	 */
	public void startFutura2Dashboard(String mac, BleData deviceData)
	{
		Intent intent = new Intent(this, Futura2DashboardActivity.class);
		intent.putExtra("KEY_MAC_ADDRESS", mac);
		intent.putExtra("KEY_DEVICE_DATA", deviceData);
		startActivity(intent);
		animateForward();
	}

	public void checkDeviceLocationPermission()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// A request is made only when neither fine nor coarse location is granted; either
			// grant alone counts as enabled. The result returns to onRequestPermissionsResult
			// under request code 0.
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			}
			else
			{
				locationPermissionAlreadyEnabled();
			}
		}
		else
		{
			locationPermissionAlreadyEnabled();
		}
	}

	/**
	 * Hook for subclasses, called when the code-0 request is granted; empty by default.
	 */
	public void locationPermissionAccepted()
	{

	}

	/**
	 * Hook for subclasses, called when location is already granted or the platform is below API
	 * 23; empty by default.
	 */
	public void locationPermissionAlreadyEnabled()
	{

	}

	public void checkReadPhoneStatePermission()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				// When the system suggests a rationale, the explanation dialog comes first and its
				// OK button makes the request. Otherwise it requests at once under request code 1.
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
				{
					showReadPhoneStatePermissionRequestExplanation();
				}
				else
				{
					requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
				}
			}
			else
			{
				// The token update runs right away when the permission is already held or the
				// platform is below API 23.
				new UpdateFCMTokenTask(getApp()).execute();
			}
		}
		else
		{
			new UpdateFCMTokenTask(getApp()).execute();
		}
	}

	private void showReadPhoneStatePermissionRequestExplanation()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
		// Only the positive button requests the permission. Closing the dialog another way makes
		// no request and starts no token update.
		alertDialog.setTitle(getString(R.string.permission_required)).setMessage(getString(R.string.read_phone_state_explanation)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
				}
			}
		});
		alertDialog.create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Codes 0 and 1 match the location and phone-state requests above. Empty or denied results
		// do nothing.
		switch(requestCode)
		{
			case 0:
			{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					locationPermissionAccepted();
				}
				break;
			}
			case 1:
			{
				// Request the FCM token if permissions are granted
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					new UpdateFCMTokenTask(getApp()).execute();
				}
				break;
			}
		}
	}

	public void loadUnit(OnUnitLoadCallback callback)
	{
		Preferences preferences = Preferences.getInstance(getApp());
		SharedPreferences sharedPreferences = preferences.sharedPreferences;
		// Reads the last selected unit id as a string, falling back to the Preferences default
		// when no shared preferences exist.
		String unitIdString = sharedPreferences != null ? sharedPreferences.getString("last_unit_id", Preferences.DEFAULT_STRING) : Preferences.DEFAULT_STRING;
		Integer unitId;
		try
		{
			// Any id that does not parse as an integer becomes null and ends in onUnitLoadFail
			// without a network call.
			unitId = Integer.valueOf(unitIdString);
		}
		catch(Exception e)
		{
			unitId = null;
		}

		if(unitId != null)
		{
			Integer finalUnitId = unitId;
			// First fetches the client's device list, then selects the entry whose id matches the
			// stored one.
			new GetClientDevicesTask(getApp(), new TaskCallback()
			{
				@Override
				public void onTaskStart()
				{
				}

				@Override
				public void onTaskComplete()
				{
				}

				@Override
				public void onTaskFail(String errorMessage)
				{
					callback.onUnitLoadFail();
				}

				@Override
				public void onTaskSuccess(Object result)
				{
					boolean matchFound = false;

					// The result is cast to a UnitInfo list. Every entry whose id equals the
					// stored id starts its own selection task.
					for(UnitInfo info : (ArrayList<UnitInfo>)result)
					{
						if(finalUnitId.equals(info.getUnitId()))
						{
							matchFound = true;

							new SelectDeviceTask(getApp(), info, new TaskCallback()
							{
								@Override
								public void onTaskStart()
								{
									callback.onUnitLoadStart();
								}

								@Override
								public void onTaskComplete()
								{
									callback.onUnitLoadComplete();
								}

								@Override
								public void onTaskFail(String errorMessage)
								{
									// A failed selection marks the unit offline app-wide and
									// refreshes this screen's overlay before reporting failure.
									unitOffline();
									callback.onUnitLoadFail();
								}

								@Override
								public void onTaskSuccess(Object result)
								{
									// On success the unit is marked online and the session is
									// saved to storage before the callback runs.
									unitOnline();
									getApp().getSession().saveToStorage(getApp());
									callback.onUnitLoadSuccess();
								}

								@Override
								public void onAuthenticationFailed()
								{
									callback.onAuthFail();
								}
							}).execute();
						}
					}

					// When no entry matches, failure is reported without any start or complete
					// calls.
					if(!matchFound)
					{
						callback.onUnitLoadFail();
					}
				}

				@Override
				public void onAuthenticationFailed()
				{
					callback.onAuthFail();
				}
			}).execute();
		}
		else
		{
			callback.onUnitLoadFail();
		}
	}

	public User getSessionUser()
	{
		return getApp().getSession().user;
	}

	public DEFALinkApplication getApp()
	{
		return (DEFALinkApplication)getApplication();
	}

	public AppComponent getAppComponent()
	{
		return getApp().getAppComponent();
	}

	public void startSwitchyDashBoardActivity()
	{
		// This and startPB1DashboardActivity open the dashboard on top of this screen without
		// finishing it and play the forward slide.
		Intent intent = new Intent(this, SwitchyDashboardActivity.class);
		startActivity(intent);
		animateForward();
	}

	public void startPB1DashboardActivity()
	{
		Intent intent = new Intent(this, PB1DashboardActivity.class);
		startActivity(intent);
		animateForward();
	}

	private void clearNotifications()
	{
		Bundle args = getIntent().getExtras();
		if(args != null)
		{
			if(args.getBoolean(EXTRA_CLEAR_NOTIFICATIONS))
			{
				// Clear stored alerts
				Preferences.getInstance(this).addOrUpdateString(PREFS_ALERTS, "");
			}
		}
	}
}
