/*
 * Lets the user edit a zone's temperature alias, zone alias and mode. onCreate loads the zone and
 * the unit info for the "zone_id" extra into fields and fills a list through EditZoneAdapter.
 * Tapping a row opens a text dialog or a mode picker according to the row's position. Each save
 * starts a task with this activity as its callback. onTaskSuccess reloads the zone, rereads alias,
 * lock and temperature alias, and rebuilds the adapter so the list shows the new values. Switching
 * a zone off needs a confirmation, and thermostat mode needs a temperature sensor.
 */
package com.tellaza.defa.switchy.activity;

import com.tellaza.defa.switchy.utility.ZoneStrings;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.adapter.EditZoneAdapter;
import com.tellaza.defa.switchy.adapter.ZoneModeAdapter;
import com.tellaza.defa.switchy.task.SetTemperaturePropertiesTask;
import com.tellaza.defa.switchy.task.SetZonePropertiesTask;
import com.tellaza.defa.switchy.task.ZoneSetModeTask;
import com.tellaza.defa.switchy.utility.ZoneConstants;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

public class ZoneEditActivity extends SwitchyActivity implements TaskCallback
{
    /**
     * Loaded in onCreate and fetched again by zone id after every successful task.
     */
    public Zone zone;
    public String zoneAlias;
    /**
     * Read from the unit info's temperatures, looked up by the zone number.
     */
    public String temperatureAlias;
    /**
     * The inverse of the zone's enabled flag, so a disabled zone counts as locked.
     */
    public boolean zoneLocked;
    public ListView editZonesList;
    /**
     * Kept from onCreate. onTaskSuccess reads aliases from this same instance and does not fetch
     * unit info again.
     */
    public UnitInfo unitInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_zone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();

        // With no extras, or a number that maps to no SwitchyZone, the layout shows with no
        // adapter and no click handling.
        if(extras != null)
        {
            int zoneId = extras.getInt("zone_id");
            SwitchyZone switchyZone = SwitchyZone.getByZoneNumber(zoneId);
            if(switchyZone != null)
            {
                try
                {
                    unitInfo = getUnit().getUnitService().getUnitInfo();
                    zone = getUnit().getSwitchyService().getZone(switchyZone);
                    // Zone entries in the unit info are looked up by the zone number, the same key
                    // used for the temperature alias two lines below.
                    zoneAlias = unitInfo.getZones().get(switchyZone.getZoneNumber()).getAlias();
                    zoneLocked = !unitInfo.getZones().get(switchyZone.getZoneNumber()).getEnabled();
                    temperatureAlias = unitInfo.getTemperatures().get(switchyZone.getZoneNumber());
                }
                catch (Exception e)
                {
                    // Any failure while loading reports a communication error and stops before the
                    // title and list are set.
                    zoneUnitCommunicationErrorOccurred();
                    return;
                }

                // The title is set from the zone alone; the list below gets all three loaded
                // values.
                getSupportActionBar().setTitle(ZoneStrings.getFormattedZoneName(this, zone));

                editZonesList = (ListView) findViewById(R.id.list);
                editZonesList.setAdapter(new EditZoneAdapter(this, zone, zoneAlias, zoneLocked, temperatureAlias));

                editZonesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                    {
                        // The tapped row position picks the property, so this map must follow the
                        // order in which EditZoneAdapter lists its rows.
                        ZoneConstants.ZoneProperty property = ZoneConstants.ZoneProperty.map.get(position);
                        switch (property)
                        {
                            case TEMPERATURE_ALIAS:
                                showEditDialog(temperatureAlias, getResources().getString(R.string.temperature_alias), getResources().getString(R.string.temperature_alias_message),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // The input view is found through the dialog,
                                                // because showEditDialog does not pass it to this
                                                // listener.
                                                EditText aliasInput = (EditText) ((android.app.Dialog) dialog).findViewById(R.id.text_input_dialog_input);
                                                // The keyboard is hidden only when a view has focus;
                                                // after that the entered text is saved.
                                                if(getCurrentFocus() != null)
                                                {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(aliasInput.getApplicationWindowToken(), 0);
                                                }

                                                // The text is sent as typed, and the current lock
                                                // state is passed along unchanged.
                                                setTemperatureProperties(aliasInput.getText().toString(), zoneLocked);
                                            }
                                        });
                                break;
                            case ALIAS:
                                showEditDialog(zoneAlias, getResources().getString(R.string.zone_alias), getResources().getString(R.string.alias_message),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                EditText aliasInput = (EditText) ((android.app.Dialog) dialog).findViewById(R.id.text_input_dialog_input);
                                                if(getCurrentFocus() != null)
                                                {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(aliasInput.getApplicationWindowToken(), 0);
                                                }

                                                // Only the alias changes here; passing the current
                                                // zoneLocked keeps the zone's enabled state as it
                                                // is.
                                                setZoneProperties(aliasInput.getText().toString(), zoneLocked);
                                            }
                                        });
                                break;
                            case MODE:
                                //pop up dialog to select zone mode
                                //validate mode
                                //call set mode method
                                showModeDialog();
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        startActivity(ZonesActivity.class, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                startActivity(ZonesActivity.class, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Set the temperature name associated with this zone
    public void setTemperatureProperties(String temperatureAlias, boolean lock)
    {
        new SetTemperaturePropertiesTask(getApp(), zone.getZoneId(), temperatureAlias, this).execute();
    }

    //Set the zone alias and zone lock status
    public void setZoneProperties(String zoneAlias, boolean lock)
    {
        // The task takes an enabled flag, so the lock is inverted: lock true sends enabled false.
        new SetZonePropertiesTask(getApp(), zone.getZoneId(), zoneAlias, !lock, this).execute();
    }

    @Override
    public void onAuthenticationFailed()
    {
        authenticationFailure();
    }

    @Override
    public void onTaskStart()
    {
        Dialog.showProgressDialog(this, getString(R.string.loading), null);
    }

    @Override
    public void onTaskSuccess(Object result)
    {
        onTaskSuccess();
    }

    /**
     * Builds a dialog from descriptive_text_dialog, prefilled with defaultValue. Save runs the
     * caller's listener, which must read the input itself. Cancel hides the keyboard and cancels
     * the dialog.
     */
    public final void showEditDialog(String defaultValue, String title, String description, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View aliasView = inflater.inflate(R.layout.descriptive_text_dialog, null);

        final EditText aliasInput = (EditText) aliasView.findViewById(R.id.text_input_dialog_input);
        TextView aliasDescription = (TextView) aliasView.findViewById(R.id.text_input_dialog_description);

        dialogBuilder.setTitle(title);

        aliasInput.setText(defaultValue);
        aliasDescription.setText(description);
        // Puts the cursor after the existing text; for "Kitchen" the selection is at 7.
        aliasInput.setSelection(aliasInput.getText().length());
        dialogBuilder.setView(aliasView);

        // The entered text is not checked here, so an empty alias is saved as an empty string.
        dialogBuilder.setPositiveButton(R.string.save, onClickListener);

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(getCurrentFocus() != null)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(aliasInput.getApplicationWindowToken(), 0);
                }

                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Shows the modes in a list whose ZoneModeAdapter starts at the zone's current mode and tracks
     * the user's choice in currentMode, which Save reads.
     */
    public void showModeDialog()
    {
        final ListView modeView = (ListView) getLayoutInflater().inflate(R.layout.mode_list, null);
        modeView.setAdapter(new ZoneModeAdapter(this, zone.getMode()));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.mode);
        dialogBuilder.setView(modeView);
        dialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ZoneModeAdapter zoneModeAdapter = (ZoneModeAdapter)modeView.getAdapter();
                // The mode chosen in the list, compared below with the zone's mode to decide what
                // happens next.
                final com.zalsavo.link.enums.SwitchyZoneMode selectedMode = zoneModeAdapter.currentMode;

                //do nothing if the mode is not changed
                if(!selectedMode.equals(zone.getMode()))
                {
                    //If deactivating the zone, show warning dialog
                    if (selectedMode.equals(SwitchyZoneMode.OFF_MODE))
                    {
                        // The picker dialog is handed over so that confirming the deactivation can
                        // close it as well.
                        showDeactivateZoneDialog(selectedMode, dialog);
                    }

                    //If activating the zone in thermostat mode, ensure there is a temperature sensor installed
                    else if (selectedMode.equals(SwitchyZoneMode.THERMOSTAT_MODE) && !zone.hasTemperatureSensor())
                    {
                        // No task runs in this case; the user sees the sensor error and the mode
                        // stays as it was.
                        Dialog.showAlertDialog(ZoneEditActivity.this, null, getResources().getString(R.string.zone_temp_sensor_error_message));
                    }

                    //call zone set mode task
                    else
                    {
                        // Other mode changes run right away; the progress dialog and list refresh
                        // come through this activity's callbacks.
                        new ZoneSetModeTask(getApp(), zone.getZoneId(), selectedMode, ZoneEditActivity.this).execute();
                    }
                }
            }
        });


        dialogBuilder.show();
    }

    /**
     * Asks for confirmation before switching a zone off. Cancel closes only this confirmation.
     * Deactivate closes the mode picker too and starts the set-mode task with the chosen mode.
     */
    public final void showDeactivateZoneDialog(final SwitchyZoneMode selectedMode, final DialogInterface outerDialog)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ZoneEditActivity.this);
        alertDialog.setMessage(R.string.confirm_deactivate_zone);
        alertDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.deactivate).toUpperCase(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                outerDialog.dismiss();
                ZoneSetModeTask task = new ZoneSetModeTask(getApp(), zone.getZoneId(),
                        selectedMode, ZoneEditActivity.this);
                task.execute();
            }
        });

        //Set the positive button to red
        AlertDialog dialog = alertDialog.show();
        // The button can only be fetched after show() has built the dialog, so styling happens
        // after showing it.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // MULTIPLY tints the button's existing background red instead of replacing it.
        positive.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        positive.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Gets the zone again by its id, then rereads alias, lock and temperature alias from the unit
     * info kept since onCreate. A new adapter is then set so every row shows the current values.
     */
    public void onTaskSuccess()
    {
        zone = getUnit().getSwitchyService().getZone(zone.getZoneId());
        int zoneNumber = zone.getZoneId().getZoneNumber();
        zoneAlias = unitInfo.getZones().get(zoneNumber).getAlias();
        zoneLocked = !unitInfo.getZones().get(zoneNumber).getEnabled();
        temperatureAlias = unitInfo.getTemperatures().get(zoneNumber);
        editZonesList.setAdapter(new EditZoneAdapter(this, zone, zoneAlias, zoneLocked, temperatureAlias));
    }

    @Override
    public void onTaskFail(String message)
    {
        // The task's message is not shown; only the shared communication-error handling runs.
        zoneUnitCommunicationErrorOccurred();
    }

    @Override
    public void onTaskComplete()
    {
        // Closes the progress dialog opened in onTaskStart once any task ends.
        Dialog.hideProgressDialog();
    }
}
