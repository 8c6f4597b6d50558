/*
 * Drives the control screen for one zone. onCreate turns the "zone_id" extra into a Zone through
 * the unit's switchy service, titles the action bar with the unit info and builds two tabs, each
 * given the zone number. Every onResume asks for fresh status with the task that fits the zone's
 * mode, with this activity as that task's callback. The callback shows a progress dialog from
 * start to completion and turns failures into a toast plus the shared communication-error
 * handling.
 */
package com.tellaza.defa.switchy.activity;

import com.tellaza.defa.switchy.utility.ZoneStrings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.task.GetManualStatusTask;
import com.tellaza.defa.switchy.task.GetRegulatorStatusTask;
import com.tellaza.defa.switchy.task.GetThermostatStatusTask;
import com.tellaza.defa.switchy.ui.zonecontrol.ZoneControlManualFragment;
import com.tellaza.defa.switchy.ui.zonecontrol.ZoneControlPresetsFragment;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

/**
 * Shows the manual and presets tabs of a zone. On resume the current mode of the zone is checked
 * and the matching 'get status' task is run.
 */
public class ZoneControlActivity extends SwitchyActivity implements TaskCallback
{
    /**
     * Zone number read from the intent; the tab fragments get it again under the key
     * "bundle_zone_id".
     */
    public int zoneId;
    public FragmentTabHost tabHost;
    /**
     * Stays null when the lookup in onCreate throws first, and onResume uses that to send the user
     * back to the zone list.
     */
    public Zone zone;

    @Override
    public void onResume()
    {
        super.onResume();

        // With no zone or no mode there is nothing to refresh, so the screen is left. A mode other
        // than the three below runs no task and keeps the screen open.
        if(zone != null && zone.getMode() != null)
        {
            switch (zone.getMode())
            {
                case REGULATOR_MODE:
                    new GetRegulatorStatusTask(getApp(), zone.getZoneId(), this).execute();
                    break;
                case SWITCH_MODE:
                    new GetManualStatusTask(getApp(), zone.getZoneId(), this).execute();
                    break;
                case THERMOSTAT_MODE:
                    new GetThermostatStatusTask(getApp(), zone.getZoneId(), this).execute();
                    break;
            }
        } else
        {
            onBackPressed();
        }

    }


    @Override
    public void onBackPressed()
    {
        startActivity(ZonesActivity.class, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_control_activity);

        try
        {
            // A missing extras bundle or a failed lookup throws here and lands in the catch below.
            zoneId = getIntent().getExtras().getInt("zone_id");
            zone = getUnit().getSwitchyService().getZone(SwitchyZone.getByZoneNumber(this.zoneId));
            getSupportActionBar().setTitle(ZoneStrings.getFormattedZoneHeader(this, getUnit().getUnitService().getUnitInfo(), zone));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e)
        {
            // Returning skips the tab setup, so tabHost stays null and no tabs exist; onResume
            // then leaves because zone is still null.
            return;
        }


        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // we need to pass the tab contents layout id
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        TabHost.TabSpec spec;
        TabHost.TabSpec spec2;
        spec = tabHost.newTabSpec("manual").setIndicator(getString(R.string.manual));
        spec2 = tabHost.newTabSpec("presets").setIndicator(getString(R.string.presets));


        // Both tabs share this one bundle, so each fragment finds the zone under the same key.
        Bundle b = new Bundle();
        b.putInt("bundle_zone_id", zoneId);
        tabHost.addTab(spec, ZoneControlManualFragment.class, b);
        tabHost.addTab(spec2, ZoneControlPresetsFragment.class, b);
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
        // The fetched status object is not used here.
        onTaskSuccess();
    }

    /**
     * Nothing to do once the zone status has been fetched.
     */
    public void onTaskSuccess()
    {
    }

    @Override
    public void onTaskFail(String message)
    {
        // The message is shown first, then the activity's common communication-error handling
        // runs.
        Dialog.displayToast(this, message);
        zoneUnitCommunicationErrorOccurred();
    }

    @Override
    public void onTaskComplete()
    {
        // Closes the dialog opened in onTaskStart, whether the task succeeded or failed.
        Dialog.hideProgressDialog();
    }
}
