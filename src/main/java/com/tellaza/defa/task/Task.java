/*
 * Base for the app's background operations on Android's AsyncTask. A subclass does its work in
 * doInBackground, stores any payload in successResult and returns a TaskResponse. onPostExecute
 * then turns that response into exactly one of success, authentication failure or failure,
 * followed by onTaskComplete, and onPreExecute signals onTaskStart before the work begins.
 */
package com.tellaza.defa.task;

import android.os.AsyncTask;

import com.tellaza.defa.DEFALinkApplication;

public abstract class Task<SuccessResult> extends AsyncTask<Object, Object, Object> {
    public DEFALinkApplication app;
    public TaskCallback<SuccessResult> callback;
    /**
     * Written during the background step and read in onPostExecute; it stays null for tasks that
     * never set it.
     */
    public SuccessResult successResult;

    public Task(DEFALinkApplication app, TaskCallback<SuccessResult> callback) {
        this.app = app;
        this.callback = callback;
    }

    /**
     * Subclasses override either this form or doInBackground(Void...), which it then calls.
     */
    @Override
    public Object doInBackground(Object... params) {
        return doInBackground(new Void[0]);
    }

    public Object doInBackground(Void... params) {
        // Reached only when a subclass overrides neither form.
        throw new UnsupportedOperationException(getClass().getName() + " has no doInBackground");
    }

    public void setThreadName(Task task) {
        Thread.currentThread().setName(task.getClass().getSimpleName());
    }

    @Override
    public void onPreExecute() {
        callback.onTaskStart();
    }

    @Override
    public void onPostExecute(Object result) {
        // Every subclass must return a TaskResponse for this cast. success is checked first, so a
        // true success wins even when authenticationSuccess is false.
        TaskResponse taskResponse = (TaskResponse) result;
        setThreadName(this);

        if (taskResponse.success) {
            callback.onTaskSuccess(successResult);
        } else {
            if (!taskResponse.authenticationSuccess) {
                callback.onAuthenticationFailed();
            } else {
                callback.onTaskFail(taskResponse.errorMessage);
            }
        }

        // Runs after whichever outcome callback fired.
        callback.onTaskComplete();
    }
}
