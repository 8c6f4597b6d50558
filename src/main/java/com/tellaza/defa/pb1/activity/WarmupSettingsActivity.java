/*
 * Shows a single "always on" switch for a PB1 unit, stored on the unit as the inverse flag
 * getChangeHeatingSwitchAfterIgnitionEnabled. onResume makes sure the unit is loaded, loading it
 * first when offline, and then refreshSettingsData reads the flag in a GenericTask. Every read or
 * write task reports to a WarmupSettingsResponseCallback, whose onTaskComplete calls refreshUI, so
 * the list is rebuilt from the service's value after each operation. Toggling the checkbox writes
 * the negated value and triggers that same rebuild.
 */
package com.tellaza.defa.pb1.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.services.IPB1Service;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.adapter.DEFAListAdapter;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.switchy.task.GenericTask;
import com.tellaza.defa.task.TaskResponse;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.List;

public class WarmupSettingsActivity extends PB1Activity {

    public ListView listView;

    @Override
    public void onBackPressed() {
        backToSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        getSupportActionBar().setTitle(R.string.always_on);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                backToSettings();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the unit is offline, the flag is read only after loadUnit succeeds; a load failure
        // shows a toast and returns to settings without reading it.
        if (isUnitOnline()) {
            refreshSettingsData();
        } else {
            BaseActivity.OnUnitLoadCallback taskCallback = new BaseActivity.OnUnitLoadCallback() {

                @Override
                public void onUnitLoadStart() {
                    Dialog.showProgressDialog(WarmupSettingsActivity.this, getResources().getString(R.string.loading), null);
                }

                @Override
                public void onUnitLoadComplete() {
                    WarmupSettingsActivity.this.updateErrorOverlay();
                    Dialog.hideProgressDialog();
                }

                @Override
                public void onUnitLoadSuccess() {
                    WarmupSettingsActivity.this.unitOnline();
                    refreshSettingsData();
                }

                @Override
                public void onUnitLoadFail() {
                    Dialog.displayToast(WarmupSettingsActivity.this, getString(R.string.failed_to_load_unit_data));
                    backToSettings();
                }

                @Override
                public void onAuthFail() {
                    WarmupSettingsActivity.this.authenticationFailure();
                }
            };

            loadUnit(taskCallback);
        }
    }

    public final void refreshSettingsData() {
        GenericTask task = new GenericTask(new GenericTask.OperationCallback() {
            @Override
            public TaskResponse run(TaskResponse response) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {
                IPB1Service service = getUnit().getPB1Service();

                // The result is not kept here; refreshUI reads the value later through
                // getChangeHeatingSwitchAfterIgnitionEnabled.
                service.readChangeHeatingSwitchAfterIgnitionEnabled();
                return response;
            }
        }, getGenericResponseCallback());

        task.execute();
    }

    public final GenericTask.ResponseCallback getGenericResponseCallback() {
        // A new callback instance is created for each task, each one bound to this activity.
        return new WarmupSettingsResponseCallback(this);
    }

    /**
     * Rebuilds the whole list on every call, with a new CheckBox, adapter and click listener,
     * rather than updating the existing views.
     */
    public void refreshUI() {
        List<ListItem> list = new ArrayList<ListItem>();
        // Always on
        final IPB1Service pb1Service = getUnit().getPB1Service();
        ListItem item = new ListItem(ListItem.Type.ROW, getString(R.string.always_on), null);
        final CheckBox checkBox = new CheckBox(this);

        // Checked means the flag is false: a false flag checks the box and shows the enabled
        // description. A null value leaves the box unchecked, so the disabled description is
        // shown.
        if (pb1Service.getChangeHeatingSwitchAfterIgnitionEnabled() != null) {
            checkBox.setChecked(!pb1Service.getChangeHeatingSwitchAfterIgnitionEnabled());
        }

        // The listener is attached after setChecked, so setting the initial state starts no write;
        // only a user toggle does.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
               GenericTask task = new GenericTask(new GenericTask.OperationCallback() {

                    @Override
                    public TaskResponse run(TaskResponse response) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {
                        // Writes the inverse of the box, so checking it writes false;
                        // onTaskComplete then calls refreshUI, which rebuilds the list from the
                        // service value.
                        pb1Service.writeChangeHeatingSwitchAfterIgnitionEnabled(!isChecked);
                        return response;
                    }
                }, getGenericResponseCallback());
                task.execute();
            }
        });

        item.rightView = checkBox;
        list.add(item);

        // The footer follows the box state set above; a later toggle shows up only once the list
        // is rebuilt.
        if (checkBox.isChecked()) {
            list.add(new ListItem(ListItem.Type.FOOTER, getString(R.string.always_on_description_enabled), null));
        } else {
            list.add(new ListItem(ListItem.Type.FOOTER, getString(R.string.always_on_description_disabled), null));
        }

        final DEFAListAdapter listAdapter = new DEFAListAdapter(this, list);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) listAdapter.getItem(position);

                // An item with neither an onSelectListener nor an onSelectIntent ignores the
                // click.
                if (item.onSelectListener != null) {
                    item.onSelectListener.onSelect(item, position);
                }

                if (item.onSelectIntent != null) {
                    startActivity(item.onSelectIntent);
                }
            }
        });
    }
}
