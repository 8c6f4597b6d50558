/*
 * Shows the unit's zones and opens a zone's control screen. Each onResume reads the zones from the
 * switchy service again, falls back to an empty list on an exception or null, and builds a
 * non-edit ZonesAdapter. enterZone first fetches the zone's status with the task for its mode; the
 * callback opens ZoneControlActivity only once that fetch succeeds and shows a toast if it fails.
 * Back goes to the dashboard, and so does the up button.
 */
package com.tellaza.defa.switchy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.adapter.ZonesAdapter;
import com.tellaza.defa.switchy.task.GetManualStatusTask;
import com.tellaza.defa.switchy.task.GetRegulatorStatusTask;
import com.tellaza.defa.switchy.task.GetThermostatStatusTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the zones of the unit. Entering a zone fetches its status with the task matching its current mode
 * and then opens the zone control screen.
 */
public class ZonesActivity extends SwitchyActivity
{
    public ListView zonesList;
    /**
     * Rebuilt on every resume and never null after it, because an exception or a null result
     * leaves an empty list.
     */
    public List<Zone> zones;
    public ZonesAdapter adapter;

    public void enterZone(final Zone zone)
    {
        TaskCallback taskCallback = new TaskCallback()
        {
            @Override
            public void onAuthenticationFailed()
            {
                authenticationFailure();
            }

            @Override
            public void onTaskStart()
            {
                Activity activity = ZonesActivity.this;
                Dialog.showProgressDialog(activity, activity.getString(R.string.loading), null);
            }

            @Override
            public void onTaskSuccess(Object result)
            {
                // The zone number goes under "zone_id", the key ZoneControlActivity.onCreate
                // reads.
                startActivity(new Intent(ZonesActivity.this, ZoneControlActivity.class).putExtra("zone_id", zone.getZoneId().getZoneNumber()), false);
            }

            @Override
            public void onTaskFail(String message)
            {
                Dialog.displayToast(ZonesActivity.this, message);
            }

            @Override
            public void onTaskComplete()
            {
                Dialog.hideProgressDialog();
            }
        };

        // Only these three modes start a fetch; for any other mode no task runs and the control
        // screen is not opened.
        switch (zone.getMode())
        {
            case REGULATOR_MODE:
                new GetRegulatorStatusTask(getApp(), zone.getZoneId(), taskCallback).execute();
                break;

            case SWITCH_MODE:
                new GetManualStatusTask(getApp(), zone.getZoneId(), taskCallback).execute();
                break;

            case THERMOSTAT_MODE:
                new GetThermostatStatusTask(getApp(), zone.getZoneId(), taskCallback).execute();
                break;

        }
    }

    @Override
    public void onBackPressed()
    {
        startDashboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zones);
        getSupportActionBar().setTitle(R.string.zones);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        zonesList = (ListView) findViewById(R.id.zones_list);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Without a unit the list is left with no adapter.
        if(getUnit() != null)
        {
            try
            {
                zones = getUnit().getSwitchyService().getZones();
            } catch (Exception e)
            {
                zones = new ArrayList<>();
            }

            if (zones == null)
            {
                zones = new ArrayList<>();
            }
            // Unlike the zone fetch above, this call has no try block around it.
            UnitInfo unitInfo = getUnit().getUnitService().getUnitInfo();
            // The adapter gets its own copy of the zones list, not the field itself.
            adapter = new ZonesAdapter(this, unitInfo, new ArrayList<>(zones), ZonesAdapter.MODES.NON_EDIT_MODE);
            zonesList.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                startActivity(SwitchyDashboardActivity.class, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
