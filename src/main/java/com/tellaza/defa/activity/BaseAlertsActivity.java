/*
 * Shows the user's alerts in a list, with a contextual action bar for deleting selected alerts and
 * a menu to refresh or delete all of them. fetchAlerts runs a background list task whose own
 * callback fills the list adapter, closes any open selection mode and rebuilds the options menu.
 * The activity itself is the callback for delete tasks, and when one completes it fetches the list
 * again. The list's adapter, its selectMode flag and its selectedItems list are shared state: the
 * long-click handler turns selection on, and ending the action mode turns it off and clears the
 * selection.
 */
package com.tellaza.defa.activity;

import com.tellaza.defa.utility.SystemUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import com.tellaza.defa.R;
import com.tellaza.defa.adapter.AlertListAdapter;
import com.tellaza.defa.task.AlertsDeleteTask;
import com.tellaza.defa.task.AlertsGetListTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.List;

public class BaseAlertsActivity extends BaseActivity implements TaskCallback, ActionMode.Callback{
    /**
     * Assigned in onCreate, and read by every other method here, so it must not be used before
     * onCreate runs.
     */
    public ListView alertsListView;

    /**
     * Non-null only while the selection action bar is open; the long-click handler uses it to
     * avoid starting a second one.
     */
    public ActionMode actionMode = null;

    /**
     * Called on every resume, after each finished delete, and from the refresh item, so the list
     * always reflects the latest fetch.
     */
    public void fetchAlerts(){
        if(SystemUtils.isConnectedToNetwork(this)){
            new AlertsGetListTask(getApp(), new TaskCallback() {
                @Override
                public void onTaskStart() {
                    Dialog.showProgressDialog(BaseAlertsActivity.this, getString(R.string.loading), null);
                }

                @Override
                public void onTaskSuccess(Object result) {
                    // A null result is treated as an empty list, so the adapter is always set and
                    // the empty view can show.
                    List data = (List) result;
                    if(data == null){
                        data = new ArrayList<>();
                    }

                    alertsListView.setAdapter(new AlertListAdapter(BaseAlertsActivity.this, data));
                }

                @Override
                public void onTaskComplete() {
                    Dialog.hideProgressDialog();

                    // A reload leaves no earlier selection to act on, so any open selection mode
                    // is closed.
                    if(actionMode != null){
                        actionMode.finish();
                    }

                    // Makes onPrepareOptionsMenu run again, so the delete-all item is enabled only
                    // when the new list has entries.
                    BaseAlertsActivity.this.invalidateOptionsMenu();
                }

                @Override
                public void onTaskFail(String errorMessage) {
                    Dialog.displayToast(BaseAlertsActivity.this, errorMessage);
                    // A failed fetch empties the list instead of leaving stale rows on screen.
                    alertsListView.setAdapter(new AlertListAdapter(BaseAlertsActivity.this, new ArrayList<>()));
                }

                @Override
                public void onAuthenticationFailed() {
                    authenticationFailure();
                }
            }).execute();
        }else{
            Dialog.showAlertDialog(this, getString(R.string.application_name), getString(R.string.no_network));
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.delete){
            AlertListAdapter adapter = (AlertListAdapter) alertsListView.getAdapter();
            // Copies the ids of the selected alerts in selection order; for example, two selected
            // rows give a two-element id array.
            int[] alertIds = new int[adapter.selectedItems.size()];
            for(int i=0; i<adapter.selectedItems.size(); i++){
                alertIds[i] = adapter.selectedItems.get(i).getId();
            }

            // With nothing selected, no task runs and the action bar simply closes; otherwise this
            // activity handles the task's callbacks.
            if(alertIds.length > 0){
                new AlertsDeleteTask(getApp(), this, alertIds).execute();
            }else{
                actionMode.finish();
            }

            return true;
        }
        return false;
    }

    @Override
    public void onAuthenticationFailed() {
        authenticationFailure();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the dashboard instead of the previous screen.
        startDashboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alerts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notifications);

        alertsListView = findViewById(R.id.alert_list);
        alertsListView.setEmptyView(findViewById(R.id.empty_alert));
        alertsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false while a selection is already open lets the long click be handled
                // normally, so it does not select a second row through this path.
                if(actionMode != null){
                    return false;
                }

                // Start the CAB with this activity as its ActionMode.Callback
                actionMode = startSupportActionMode(BaseAlertsActivity.this);

                AlertListAdapter adapter = (AlertListAdapter) alertsListView.getAdapter();
                // Select mode is switched on before the pressed row is added, and each change is
                // followed by an invalidate so the rows redraw.
                adapter.selectMode = true;
                adapter.notifyDataSetInvalidated();

                adapter = (AlertListAdapter) alertsListView.getAdapter();
                adapter.selectedItems.add(adapter.getItem(i));
                adapter.notifyDataSetInvalidated();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cab_delete_from_list, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.common_alerts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        // Clearing actionMode first lets the next long click open a new selection; the selected
        // list is then replaced so the next selection starts empty.
        AlertListAdapter adapter = (AlertListAdapter) alertsListView.getAdapter();
        adapter.selectMode = false;
        adapter.notifyDataSetInvalidated();
        adapter.selectedItems = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:{
                startDashboard();
                return true;
            }
            case R.id.refresh:{
                fetchAlerts();
                return true;
            }
            // Unlike home and refresh, this case does not return true and falls through to the
            // superclass.
            case R.id.delete_all:{
                if(alertsListView.getAdapter() != null && alertsListView.getAdapter().getCount() > 0)
                    showDeleteAllDialog();
                else
                    Dialog.displayToast(this, getString(R.string.no_alerts_to_clear));

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        actionMode.setTitle(R.string.select_alerts_to_clear);
        // Returning false tells the framework the action menu was not changed.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        try {
            MenuItem item = menu.findItem(R.id.delete_all);
            item.setEnabled(alertsListView.getAdapter().getCount() > 0);
        } catch (Exception e) {

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        fetchAlerts();
    }

    @Override
    public void onTaskComplete() {
        Dialog.hideProgressDialog();
        // Any finished delete triggers a fresh fetch; the fetch callback then closes the action
        // bar.
        fetchAlerts();
    }

    @Override
    public void onTaskFail(String errorMessage) {
        Dialog.displayToast(this, errorMessage);
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(this, getString(R.string.loading), null);
    }

    @Override
    public void onTaskSuccess(Object result) {
        onTaskSuccess();
    }

    /**
     * Empty hook that the Object overload calls; subclasses can override it to react to a
     * successful delete.
     */
    public void onTaskSuccess(){}

    public void showDeleteAllDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_all_alerts_warning))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                })
                .setPositiveButton(getString(R.string.delete_all), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final BaseActivity activity = BaseAlertsActivity.this;
                        AnimationSet set;
                        ListView alertsListView = BaseAlertsActivity.this.alertsListView;
                        int count = alertsListView.getCount();
                        // Each visible row slides right and fades out. The start is delayed by 100
                        // ms for each row below it, so the bottom row moves first: with count 3,
                        // rows 0, 1 and 2 start at 200, 100 and 0 ms. Rows with no child view are
                        // skipped.
                        for(int j=0; j<count; j++){
                            if(alertsListView.getChildAt(j) != null){
                                set = new AnimationSet(true);
                                set.setFillAfter(true);

                                Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
                                animation.setDuration(100);
                                animation.setFillAfter(true);

                                long delay = (count - 1 - j) * 100;
                                animation.setStartOffset(delay);

                                set.addAnimation(animation);

                                AlphaAnimation fade = new AlphaAnimation(1, 0);
                                fade.setDuration(300);
                                fade.setStartOffset(delay);
                                fade.setDuration(300);
                                fade.setFillAfter(true);

                                set.addAnimation(fade);

                                alertsListView.getChildAt(j).startAnimation(set);
                            }
                        }

                        // Built without any ids, unlike the delete in the action bar; the deletion
                        // starts right away while the row animations are still running.
                        new AlertsDeleteTask(getApp(), BaseAlertsActivity.this).execute();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
