/*
 * Shows the accessories paired with the current Switchy unit as a list grouped under zone headers,
 * and lets the user add one by serial number. On resume it first redraws from whatever paired list
 * the unit already holds. If the unit is online it then fetches the accessories directly;
 * otherwise it loads the unit first and fetches after a successful load. The fetch and add tasks
 * both report through the TaskCallback methods, which show a progress dialog, alert and mark the
 * unit offline on failure, and rebuild the list on completion. Tapping an accessory row opens its
 * detail screen.
 */
package com.tellaza.defa.switchy.activity;

import com.tellaza.defa.switchy.utility.AccessoryHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.model.switchy.sbnordic.SbNordicWirelessUnit;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.adapter.DEFAListAdapter;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.switchy.task.AddAccessoryTask;
import com.tellaza.defa.switchy.task.GetAccessoriesTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessoriesActivity extends SwitchyActivity implements TaskCallback {
    /**
     * Assigned in onCreate; refreshUI replaces its adapter and click listener on every redraw.
     */
    public ListView accessoriesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessories);

        getSupportActionBar().setTitle(R.string.accessories_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accessoriesList = findViewById(R.id.accessories_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.switchy_accessories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // Kept final so the Add button's listener can read the serial field from this same
                // inflated view.
                final ScrollView view = (ScrollView) getLayoutInflater().inflate(R.layout.accessory_add, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.accessory_list_button_pair);
                builder.setView(view);
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText snView = view.findViewById(R.id.serial_number);
                        // The typed text is handed over unchanged, and this activity is the task's
                        // callback, so its progress and outcome arrive through onTaskStart through
                        // onTaskComplete.
                        new AddAccessoryTask(getApp(), AccessoriesActivity.this, snView.getText().toString()).execute();
                    }
                });
                builder.show();
                return true;
            case android.R.id.home:
                // Up navigation and the back button both leave through backToSettings.
                backToSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        backToSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the current paired list at once, before any fetch finishes.
        refreshUI();
        if (isUnitOnline()) {
            new GetAccessoriesTask(getApp(), this).execute();
        } else {
            loadUnit(new BaseActivity.OnUnitLoadCallback() {
                @Override
                public void onUnitLoadStart() {
                    Dialog.showProgressDialog(AccessoriesActivity.this, getResources().getString(R.string.loading), null);
                }

                @Override
                public void onUnitLoadFail() {
                    Dialog.hideProgressDialog();
                }

                @Override
                public void onUnitLoadSuccess() {
                    // The unit is marked online before the fetch, so later checks of isUnitOnline
                    // see the loaded state.
                    unitOnline();
                    fetchAccessoriesTask();
                }

                @Override
                public void onUnitLoadComplete() {
                    updateErrorOverlay();
                    Dialog.hideProgressDialog();
                }

                @Override
                public void onAuthFail() {
                    authenticationFailure();
                }
            });
        }
    }

    public final void fetchAccessoriesTask() {
        new GetAccessoriesTask(getApp(), this).execute();
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(this, getResources().getString(R.string.loading), null);
    }

    @Override
    public void onTaskSuccess(Object result) {
        // The result object is ignored; the list is rebuilt from the unit in onTaskComplete
        // instead.
        onTaskSuccess();
    }

    /**
     * Empty hook that runs on every successful task.
     */
    public void onTaskSuccess() {

    }

    @Override
    public void onTaskFail(String message) {
        // A failure with no message shows no alert but still marks the unit offline.
        if (message != null) {
            Dialog.showAlertDialog(this, null, message);
        }
        unitOffline();
    }

    @Override
    public void onAuthenticationFailed() {
        authenticationFailure();
    }

    @Override
    public void onTaskComplete() {
        // Runs after success and failure alike, so the screen always reflects the unit's current
        // list.
        refreshUI();
        Dialog.hideProgressDialog();
    }

    public void refreshUI() {
        // Get controller details
        SwitchyUnit unit = getUnit();
        final TextView noAccessories = findViewById(R.id.no_accessories_found);
        int accessoryCount = 0;
        // With no unit the count stays 0, so only the empty-state label is shown and the list
        // adapter is left as it was.
        if (unit != null) {
            List<SbNordicWirelessUnit> accessories = getUnit().getSwitchyService().getDIYWDPairedList();
            // A missing paired list is treated as empty, which shows the empty-state label.
            if (accessories == null) {
                accessories = new ArrayList<>();
            }

            // Accessories within a zone keep their paired-list order, but HashMap iteration order
            // is arbitrary until the sort below.
            Map<SbZone, AccessoryGroup> grouping = new HashMap<>();
            for (SbNordicWirelessUnit accessory : accessories) {
                SbZone zone = AccessoryHelper.zoneForAccessory(accessory);
                // The first accessory seen for a zone creates that zone's group. A null zone works
                // as an ordinary map key.
                if (!grouping.containsKey(zone)) {
                    AccessoryGroup group = new AccessoryGroup(zone, new ArrayList<SbNordicWirelessUnit>());
                    group.accessories.add(accessory);
                    grouping.put(zone, group);
                } else {
                    grouping.get(zone).accessories.add(accessory);
                }
            }

            List<AccessoryGroup> accessoryGroups = new ArrayList<>(grouping.values());
            // Defined zones sort in enum order. Groups whose zone is ZONE_UNDEFINED or null come
            // first.
            Collections.sort(accessoryGroups, new Comparator() {
                @Override
                public int compare(Object group1, Object group2) {
                    SbZone zone1 = ((AccessoryGroup) group1).zone;
                    SbZone zone2 = ((AccessoryGroup) group2).zone;
                    boolean undefined1 = zone1 == null || zone1 == SbZone.ZONE_UNDEFINED;
                    boolean undefined2 = zone2 == null || zone2 == SbZone.ZONE_UNDEFINED;
                    if (undefined1 || undefined2) {
                        // Example: zones [B, UNDEFINED, A], with A declared before B, sort to
                        // [UNDEFINED, A, B]. A null group and an UNDEFINED group compare equal, so
                        // their order is left as the map produced it.
                        return undefined1 == undefined2 ? 0 : (undefined1 ? -1 : 1);
                    }
                    // Enum compareTo follows declaration order.
                    return zone1.compareTo(zone2);
                }
            });

            // Prepare zone and accessory list
            final List<ListItem> items = new ArrayList<>();
            for (AccessoryGroup group : accessoryGroups) {
                String name = AccessoryHelper.nameForZone(this, group.zone);
                // Header items carry no detail text and no intent, so the click handler ignores
                // them.
                ListItem header = new ListItem(ListItem.Type.HEADER, name, null);
                items.add(header);

                for (SbNordicWirelessUnit accessory : group.accessories) {
                    String prettySN = AccessoryHelper.nameForAccessory(this, accessory);
                    // The row title comes from the accessory name and the detail text from its
                    // formatted serial number.
                    ListItem item = new ListItem(ListItem.Type.DETAIL_ROW, prettySN, AccessoryHelper.prettySerialNumber(accessory));
                    Intent intent = new Intent(this, AccessoryInfoActivity.class);
                    // The detail screen receives only this id, under the key ACCESSORY_ID.
                    intent.putExtra("ACCESSORY_ID", accessory.getId());
                    item.onSelectIntent = intent;
                    items.add(item);
                }
            }


            // A new adapter replaces the old one on every refresh.
            final DEFAListAdapter adapter = new DEFAListAdapter(this, items);
            accessoriesList.setAdapter(adapter);
            accessoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListItem selectedItem = (ListItem) adapter.getItem(position);
                    Intent onSelectIntent = selectedItem.onSelectIntent;
                    if (onSelectIntent != null) {
                        startActivity(onSelectIntent);
                    }
                }
            });

            // Counts accessories only, excluding headers, so a unit with zero paired accessories
            // shows the empty-state label.
            accessoryCount = accessories.size();
        }

        noAccessories.setVisibility(accessoryCount > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Inner holder pairing one zone, which may be null, with the mutable list that the grouping
     * loop fills.
     */
    public class AccessoryGroup {
        public AccessoryGroup(SbZone zone, List<SbNordicWirelessUnit> accessories) {
            this.zone = zone;
            this.accessories = accessories;
        }

        public final SbZone zone;
        public final List<SbNordicWirelessUnit> accessories;
    }
}
