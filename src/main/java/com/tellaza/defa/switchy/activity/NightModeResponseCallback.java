/*
 * Receives the outcome of each night-mode GenericTask for NightModeActivity. It shows a progress
 * dialog at the start, redraws the list and hides the dialog on completion, and on failure shows
 * the message and returns to settings.
 */
package com.tellaza.defa.switchy.activity;

import com.tellaza.defa.R;
import com.tellaza.defa.switchy.task.GenericTask;
import com.tellaza.defa.utility.Dialog;

public class NightModeResponseCallback implements GenericTask.ResponseCallback {

    private final NightModeActivity activity;

    public NightModeResponseCallback(NightModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(this.activity, this.activity.getString(R.string.loading), null);
    }

    @Override
    public void onTaskComplete() {

        // The redraw picks up whatever the task just read or wrote through the service.
        this.activity.refreshUI();
        Dialog.hideProgressDialog();
    }

    @Override
    public void onTaskSuccess() {
        // do nothing
    }

    @Override
    public void onTaskFail(String message) {

        Dialog.displayToast(this.activity, message);
        this.activity.backToSettings();
    }

    @Override
    public void onAuthenticationFailed() {
        this.activity.authenticationFailure();
    }
}
