/*
 * Reports on the GenericTasks run by WarmupSettingsActivity: it shows a progress dialog while a
 * task runs, shows a toast and returns to settings on failure, and rebuilds the list on
 * completion.
 */
package com.tellaza.defa.pb1.activity;

import com.tellaza.defa.R;
import com.tellaza.defa.switchy.task.GenericTask;
import com.tellaza.defa.utility.Dialog;

public class WarmupSettingsResponseCallback implements GenericTask.ResponseCallback {


    private final WarmupSettingsActivity settingsActivity;

    public WarmupSettingsResponseCallback(WarmupSettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(settingsActivity, settingsActivity.getString(R.string.loading), null);
    }

    @Override
    public void onTaskSuccess() {
        // Unused
    }

    @Override
    public void onTaskFail(String msg) {
        Dialog.displayToast(settingsActivity, msg);
        settingsActivity.backToSettings();
    }

    @Override
    public void onTaskComplete() {
        Dialog.hideProgressDialog();

        // refreshUI is called here rather than in onTaskSuccess, so the list is rebuilt whenever
        // the task reports completion, after both reads and writes.
        settingsActivity.refreshUI();
    }

    @Override
    public void onAuthenticationFailed() {
        settingsActivity.authenticationFailure();
    }

}
