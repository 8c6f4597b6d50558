/*
 * Shows the details of one paired wireless accessory and lets the user unpair it, move a NOBO unit
 * to another zone or set a DIMPLEX unit's configuration. onCreate finds the accessory by the id
 * passed in the intent, and refreshUI turns it into a list of AccessoryInfoItem rows whose
 * optional onSelect runnables open the edit dialogs. Unpairing and every edit run as tasks that
 * get this activity as their TaskCallback. The progress dialog is shown when a task starts, an
 * alert on failure, and the accessories screen on completion. Every method after onCreate reads
 * the shared accessory field.
 */
package com.tellaza.defa.switchy.activity;

import com.tellaza.defa.switchy.utility.AccessoryHelper;
import com.tellaza.defa.utility.TimeFormatter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsavo.link.enums.smartbase.SbBatteryLevel;
import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.enums.smartbase.SbWirelessDeviceType;
import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessContactSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessDimplex;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessMotionSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessNobo;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessSmokeSensor;
import com.zalsavo.link.model.switchy.sbnordic.SbWirelessTemperatureSensor;
import com.zalsavo.link.services.ISwitchyService;
import com.tellaza.defa.R;
import com.tellaza.defa.model.AccessoryInfoItem;
import com.tellaza.defa.switchy.adapter.AccessoryDimplexConfigurationAdapter;
import com.tellaza.defa.switchy.adapter.AccessoryInfoAdapter;
import com.tellaza.defa.switchy.adapter.AccessoryZoneSelectionAdapter;
import com.tellaza.defa.switchy.task.DeleteAccessoryTask;
import com.tellaza.defa.switchy.task.SetAccessoryDimplexTypeTask;
import com.tellaza.defa.switchy.task.SetAccessoryZoneTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements TaskCallback so that the delete, zone and dimplex tasks it starts can report back
 * through the four on-task methods below.
 */
public class AccessoryInfoActivity extends SwitchyActivity implements TaskCallback {

    /**
     * Set only in onCreate. It is never null once onCreate returns normally, because the activity
     * finishes instead of continuing without it.
     */
    public SbNordicWirelessUnit accessory;

    /**
     * The list that refreshUI fills. It gets a new adapter and click listener on each call.
     */
    public ListView accessoryInfoList;


    @Override
    public void onAuthenticationFailed() {
        authenticationFailure();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.accessory_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accessoryInfoList = (ListView) findViewById(R.id.accessory_info_list);

        // Get the accessory
        if (getUnit() != null) {
            ISwitchyService service = getUnit().getSwitchyService();
            // The default of 0L applies when the extra is missing, so the lookup then matches only
            // an accessory whose id is 0.
            long accessoryId = getIntent().getLongExtra("ACCESSORY_ID", 0L);

            // Takes the first paired unit with a matching id and stops searching. If no id
            // matches, accessory stays null and the check below ends the activity.
            for (SbNordicWirelessUnit a : service.getDIYWDPairedList()) {
                if (a.getId() == accessoryId) {
                    this.accessory = a;
                    break;
                }
            }
        }
        // No unit, or no paired accessory with that id (e.g. it was unpaired): nothing to show.
        if (accessory == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(AccessoryHelper.nameForAccessory(this, accessory));
        // Runs only after the null check above, so refreshUI and the row handlers can dereference
        // accessory without guarding.
        refreshUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switchy_accessory_info, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation opens the accessories screen instead of simply finishing this one.
                startActivity(AccessoriesActivity.class, true);
                return true;
            case R.id.unpair:
                // Unpairing asks for confirmation first. Only the OK button starts the delete
                // task.
                new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.delete_accessory))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the id captured when the button is tapped. The result comes
                            // back through this activity's TaskCallback methods, and completion
                            // sends the user to the accessories screen.
                            new DeleteAccessoryTask(getApp(), AccessoryInfoActivity.this, accessory.getId()).execute();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // TaskCallback
    @Override
    public void onTaskStart() {
        // Shared by all three task types, so deleting, changing zone and changing configuration
        // all show the same loading dialog.
        Dialog.showProgressDialog(this, getString(R.string.loading), null);
    }

    @Override
    public void onTaskComplete() {
        Dialog.hideProgressDialog();

        // This runs after every task, not only deletion. A zone or configuration change also
        // leaves this screen, so refreshUI is not called again here with new values.
        startActivity(AccessoriesActivity.class, true);
    }

    @Override
    public void onTaskFail(String errorMessage) {
        // Only shows the error message. The user stays on this screen.
        Dialog.showAlertDialog(this, null, errorMessage);
    }

    @Override
    public void onTaskSuccess(Object result) {
        // Discards the result object and forwards to the no-argument overload.
        onTaskSuccess();
    }

    public void onTaskSuccess() {
        // do nothing
    }

    /**
     * Builds the rows in a fixed order: last communication, serial number, battery, zone, dimplex
     * configuration and a footer description. Only the first one and the three type-specific ones
     * can be left out.
     */
    public void refreshUI() {
        List<AccessoryInfoItem> data = new ArrayList<>();

        // Last communication (if available)
        SbNordicWirelessUnit u = accessory;
        Calendar c = Calendar.getInstance();
        // The row is added only when the timestamp's year is not 2000. A unit whose timestamp
        // falls in that year simply shows no last-communication row.
        c.setTime(u.getTimestamp());
        if (c.get(Calendar.YEAR) != 2000) {
            data.add(new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
                getString(R.string.accessory_label_last_communication),
                TimeFormatter.formatTimeAndDate(this, u.getTimestamp()),
                null));
        }

        // Serial number
        data.add(new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
            getString(R.string.serial_number),
            AccessoryHelper.prettySerialNumber(u),
            null));

        // Battery level (if applicable)
        List<SbWirelessDeviceType> batteryOperatedAccesories = Arrays.asList(SbWirelessDeviceType.MOTION,
            SbWirelessDeviceType.CONTACT,
            SbWirelessDeviceType.SMOKE,
            SbWirelessDeviceType.TEMPERATURE);
        // Only the four sensor types listed above get a battery row. For example, a SOCKET or NOBO
        // unit gets none.
        if (batteryOperatedAccesories.indexOf(u.getType()) != -1) {
            SbBatteryLevel batteryLevel = SbBatteryLevel.UNKNOWN;
            // Each cast is guarded by its own type check, so it relies on units of that type being
            // instances of the matching sensor class. If none of the branches ran, the level would
            // stay UNKNOWN.
            if (u.getType() == SbWirelessDeviceType.MOTION) {
                batteryLevel = ((SbWirelessMotionSensor) u).getBatteryLevel();
            }
            if (u.getType() == SbWirelessDeviceType.CONTACT) {
                batteryLevel = ((SbWirelessContactSensor) u).getBatteryLevel();
            }
            if (u.getType() == SbWirelessDeviceType.SMOKE) {
                batteryLevel = ((SbWirelessSmokeSensor) u).getBatteryLevel();
            }
            if (u.getType() == SbWirelessDeviceType.TEMPERATURE) {
                batteryLevel = ((SbWirelessTemperatureSensor) u).getBatteryLevel();
            }

            // Maps each known level to its label. Any level missing from the map looks up null
            // here.
            HashMap<SbBatteryLevel, Integer> batteryLevels = new HashMap<>();
            batteryLevels.put(SbBatteryLevel.UNKNOWN, R.string.unknown);
            batteryLevels.put(SbBatteryLevel.LOW, R.string.battery_level_low);
            batteryLevels.put(SbBatteryLevel.NORMAL, R.string.battery_level_normal);
            batteryLevels.put(SbBatteryLevel.HIGH, R.string.battery_level_high);
            String batteryValue;
            try {
                // If batteryLevel is null or missing from the map, get returns null and unboxing
                // it to int throws. The catch then shows the unknown label instead of failing the
                // whole screen.
                batteryValue = getString(batteryLevels.get(batteryLevel));
            } catch (Exception e) {
                batteryValue = getString(R.string.unknown);
            }
            data.add(new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
                    getString(R.string.battery_level),
                    batteryValue,
                    null));
        }

        // Zone (if applicable)
        if (u.getType() == SbWirelessDeviceType.NOBO) {
            // Derives the zone label from the accessory through the helper. The row carries the
            // edit icon because selecting it opens the zone picker below.
            String zone = AccessoryHelper.nameForZone(this,
                    AccessoryHelper.zoneForAccessory(this.accessory));
            AccessoryInfoItem zoneItem = new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
                    getString(R.string.zone), zone, R.drawable.blue_edit);
            // The zone picker is built anew on each selection, so it always reflects the
            // accessory's current zone.
            zoneItem.onSelect = new Runnable() {
                @Override
                public void run() {
                    final AccessoryInfoActivity activity = AccessoryInfoActivity.this;

                    // Create list view
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Inflated without a parent because the dialog below hosts it as its content
                    // view.
                    final ListView view = (ListView)inflater.inflate(R.layout.accessory_setting_selection, null);

                    // Create zone list
                    final ArrayList<SbZone> zones = new ArrayList<>();
                    // NOBO units are offered exactly six zones. The list's index order is the
                    // position mapping the click listener relies on.
                    if (activity.accessory.getType() == SbWirelessDeviceType.NOBO) {
                        zones.add(SbZone.ZONE_1);
                        zones.add(SbZone.ZONE_2);
                        zones.add(SbZone.ZONE_3);
                        zones.add(SbZone.ZONE_4);
                        zones.add(SbZone.ZONE_5);
                        zones.add(SbZone.ZONE_6);
                    }

                    // Set adapter
                    SbZone selectedZone = null;
                    // The current zone is handed to the adapter, presumably so it can show it as
                    // selected. The cast is safe only because of the type check before it.
                    if (activity.accessory.getType() == SbWirelessDeviceType.NOBO)
                        selectedZone = ((SbWirelessNobo)activity.accessory).getZone();
                    view.setAdapter(new AccessoryZoneSelectionAdapter(activity, zones, selectedZone));
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Tapping a row starts the zone task right away with the tapped zone,
                            // for example position 2 maps to ZONE_3, without waiting for Save.
                            final SbZone z = zones.get(i);
                            activity.selectZone(z);
                        }
                    });

                    // Create zone selector dialog and show it
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.accessory_label_assign_to_zone);
                    builder.setView(view);
                    // Cancel only closes the picker. No task is started.
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Save sends whatever the adapter's selectedZone field holds at that
                            // moment. That may be the zone the picker opened with.
                            AccessoryZoneSelectionAdapter adapter = (AccessoryZoneSelectionAdapter)view.getAdapter();
                            SbZone selectedZone = adapter.selectedZone;
                            activity.selectZone(selectedZone);
                        }
                    });
                    builder.show();
                }
            };
            data.add(zoneItem);
        }

        // Dimplex type (if applicable)
        if (u.getType() == SbWirelessDeviceType.DIMPLEX) {
            AccessoryInfoItem dimplexItem;
            // The cast relies on the DIMPLEX type check in the enclosing if. The three branches
            // differ only in the value text.
            SbWirelessDimplex dimplex = (SbWirelessDimplex)u;
            if (dimplex.getDimplexType() == SbDimplexType.DIGIHEAT) {
                dimplexItem = new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
                    getString(R.string.configuration),
                    getString(R.string.accessory_dimplex_configuration_digiheat),
                    R.drawable.blue_edit);
            } else if (dimplex.getDimplexType() == SbDimplexType.ORION) {
                dimplexItem = new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
                    getString(R.string.configuration),
                    getString(R.string.accessory_dimplex_configuration_orion),
                    R.drawable.blue_edit);
            } else {
                // Any configuration other than DIGIHEAT or ORION, including null, is shown as
                // unconfigured.
                dimplexItem = new AccessoryInfoItem(AccessoryInfoItem.RowType.ROW,
                    getString(R.string.configuration),
                    getString(R.string.unconfigured),
                    R.drawable.blue_edit);
            }

            // Like the zone row, this rebuilds the picker on every selection. The type check
            // inside run re-reads the accessory field at selection time.
            dimplexItem.onSelect = new Runnable() {
                @Override
                public void run() {
                    if (accessory.getType() == SbWirelessDeviceType.DIMPLEX) {
                        // Create list view
                        LayoutInflater inflater= getLayoutInflater();
                        final ListView view = (ListView)inflater.inflate(R.layout.accessory_setting_selection, null);

                        // Create dimplex list
                        final ArrayList<SbDimplexType> list = new ArrayList<SbDimplexType>();
                        // Only two configurations are offered. Their order here must match the
                        // order in which the adapter lists its rows, because clicks are mapped
                        // through this list.
                        list.add(SbDimplexType.DIGIHEAT);
                        list.add(SbDimplexType.ORION);

                        // Set adapter
                        SbDimplexType selectedType = null;
                        if (accessory.getType() == SbWirelessDeviceType.DIMPLEX)
                            selectedType = ((SbWirelessDimplex)accessory).getDimplexType();
                        // Unlike the zone adapter, this one is not given the list. It receives
                        // only the current type, so the position-to-type mapping rests entirely on
                        // the shared ordering.
                        view.setAdapter(new AccessoryDimplexConfigurationAdapter(AccessoryInfoActivity.this, selectedType));
                        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // As with zones, a tap starts the change immediately: position 0
                                // sends DIGIHEAT and position 1 sends ORION.
                                final SbDimplexType type = list.get(i);
                                selectDimplexType(type);
                            }
                        });

                        // Create dimplex selector dialog and show it
                        AlertDialog.Builder builder = new AlertDialog.Builder(AccessoryInfoActivity.this);
                        builder.setTitle(R.string.accessory_label_select_dimplex_configuration);
                        builder.setView(view);
                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Save reads the adapter's selectedType field and passes it on
                                // unchanged, whatever value that field holds.
                                AccessoryDimplexConfigurationAdapter adapter = (AccessoryDimplexConfigurationAdapter)view.getAdapter();
                                SbDimplexType selectedType = adapter.selectedType;
                                selectDimplexType(selectedType);
                            }
                        });
                        builder.show();
                    }
                }
            };
            data.add(dimplexItem);
        }

        // Description
        HashMap<SbWirelessDeviceType, Integer> hashMap = new HashMap<>();
        // Every device type has a description string. UNDEFINED doubles as the fallback in the
        // catch below.
        hashMap.put(SbWirelessDeviceType.UNDEFINED, R.string.accessory_description_undefined);
        hashMap.put(SbWirelessDeviceType.MOTION, R.string.accessory_description_motion);
        hashMap.put(SbWirelessDeviceType.CONTACT, R.string.accessory_description_contact);
        hashMap.put(SbWirelessDeviceType.SMOKE, R.string.accessory_description_smoke);
        hashMap.put(SbWirelessDeviceType.TIPPER, R.string.accessory_description_tipper);
        hashMap.put(SbWirelessDeviceType.DIMPLEX, R.string.accessory_description_dimplex);
        hashMap.put(SbWirelessDeviceType.TEMPERATURE, R.string.accessory_description_temperature);
        hashMap.put(SbWirelessDeviceType.NOBO, R.string.accessory_description_nobo);
        hashMap.put(SbWirelessDeviceType.SOCKET, R.string.accessory_description_socket);
        String desc;
        try {
            // If a type is missing from the map or getType returns null, unboxing the null
            // resource id throws and the undefined description is used instead.
            desc = getString(hashMap.get(u.getType()));
        } catch (Exception e) {
            desc = getString(R.string.accessory_description_undefined);
        }
        // The footer row has no value and no icon. Its title is the description text.
        data.add(new AccessoryInfoItem(AccessoryInfoItem.RowType.FOOTER, desc, null, null));

        // Kept final so the click listener can read back the same row objects it was built from.
        final AccessoryInfoAdapter adapter = new AccessoryInfoAdapter(this, data);
        accessoryInfoList.setAdapter(adapter);
        accessoryInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the zone and dimplex rows set onSelect. Taps on the other rows do nothing.
                Runnable onSelect = ((AccessoryInfoItem)adapter.getItem(i)).onSelect;
                if (onSelect != null)
                    onSelect.run();
            }
        });
    }

    /**
     * Sends the new zone for the current accessory's id. The outcome arrives through the
     * TaskCallback methods, and on completion the user lands on the accessories screen.
     */
    public final void selectZone(SbZone z) {
        new SetAccessoryZoneTask(getApp(), AccessoryInfoActivity.this, accessory.getId(), z).execute();
    }

    /**
     * Works like selectZone but sends the dimplex configuration, through the same callback path
     * and navigation on completion.
     */
    public final void selectDimplexType(SbDimplexType type) {
        new SetAccessoryDimplexTypeTask(getApp(), AccessoryInfoActivity.this, accessory.getId(), type).execute();
    }
}
