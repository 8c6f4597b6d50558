/*
 * Loads the current unit's alerts on a background thread, hands them to the callback as the
 * success result, and then asks the alert service to mark all alerts as read.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.AlertServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.services.IAlertService;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class AlertsGetListTask extends Task {
    public AlertsGetListTask(DEFALinkApplication app, TaskCallback callback) {
        super(app, callback);
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            IAlertService alertService = app.getUnit().getAlertService();
            // The list is loaded before markAllAsRead runs; if marking throws, successResult is
            // already set but success stays false, so the callback gets onTaskFail and never sees
            // the list.
            successResult = alertService.loadAlerts();
            alertService.markAllAsRead();
            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (HttpStatusException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (AlertServiceException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            // Any other exception gets the generic localized text instead of its own message.
            taskResponse.errorMessage = app.getString(R.string.unknown_error);
        }

        return taskResponse;
    }
}
