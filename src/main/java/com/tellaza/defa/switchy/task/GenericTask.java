/*
 * Runs work supplied by the caller off the UI thread as an AsyncTask and turns its outcome into UI
 * callbacks. onPreExecute calls onTaskStart, then doInBackground hands a fresh TaskResponse to the
 * OperationCallback and keeps the one it returns. onPostExecute picks success, authentication
 * failure or a failure message, and then calls onTaskComplete in every case. Both callbacks are
 * fixed at construction.
 */
package com.tellaza.defa.switchy.task;

import android.os.AsyncTask;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.tellaza.defa.task.TaskResponse;

public class GenericTask extends AsyncTask<Void, Void, TaskResponse> {

    public final OperationCallback operationCallback;
    public final ResponseCallback responseCallback;

    /**
     * Does the actual work on the background thread. It may fill in the given response or return
     * another, and the returned object is what onPostExecute sees.
     */
    public interface OperationCallback {
        TaskResponse run(TaskResponse taskResponse) throws
                SwitchyServiceException,
                PB1ServiceException,
                ClientException,
                ErrorResponseException;
    }

    public interface ResponseCallback {
        void onTaskStart();

        void onTaskSuccess();

        void onTaskFail(String msg);

        void onAuthenticationFailed();

        void onTaskComplete();
    }

    public GenericTask(OperationCallback operationCallback, ResponseCallback responseCallback) {
        this.operationCallback = operationCallback;
        this.responseCallback = responseCallback;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse taskResponse = new TaskResponse();
        try {
            // If run throws, there is no returned value, so the original response is kept,
            // including any changes run made before throwing.
            taskResponse = operationCallback.run(taskResponse);
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (Exception e) {
            // Any exception other than an expired session is marked as a communication error, so
            // onPostExecute reports it through onTaskFail.
            taskResponse.communicationError = true;
            taskResponse.errorMessage = e.getMessage();
        }
        return taskResponse;
    }

    @Override
    public void onPostExecute(TaskResponse taskResponse) {
        // The flags are checked in order, so success wins over the others. A response that matches
        // none of the three triggers only onTaskComplete.
        if (taskResponse.success == true) {
            responseCallback.onTaskSuccess();
        } else if (taskResponse.authenticationSuccess == false) {
            responseCallback.onAuthenticationFailed();
        } else if (taskResponse.communicationError == true) {
            responseCallback.onTaskFail(taskResponse.errorMessage);
        }
        responseCallback.onTaskComplete();
    }

    @Override
    public void onPreExecute() {
        responseCallback.onTaskStart();
    }
}
