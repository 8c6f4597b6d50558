/*
 * Deletes alerts on the current unit in the background, either all of them or only those whose ids
 * were given, and reports the outcome through the base Task callbacks. The constructor used
 * decides which path runs.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.services.IAlertService;
import com.tellaza.defa.DEFALinkApplication;

public class AlertsDeleteTask extends Task<Void> {
    public boolean deleteAll;
    /**
     * Starts empty, so the delete-all constructor leaves a non-null array; with deleteAll false,
     * an empty array deletes nothing and still reports success.
     */
    public int[] alertIds = new int[]{};

    public AlertsDeleteTask(DEFALinkApplication app, TaskCallback callback) {
        super(app, callback);
        deleteAll = true;
    }

    public AlertsDeleteTask(DEFALinkApplication app, TaskCallback<Void> callback, int[] alertIds) {
        super(app, callback);
        this.alertIds = alertIds;
        this.deleteAll = false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            IAlertService alertService = app.getUnit().getAlertService();

            if (deleteAll) {
                alertService.deleteAllAlerts();
            } else {

                // Ids are deleted one at a time in array order; if one call throws, the earlier
                // deletions stay done and the remaining ids are skipped.
                for (int alertId : alertIds) {
                    alertService.deleteAlert(alertId);
                }
            }

            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (Exception e) {
            taskResponse.errorMessage = e.getMessage();
        }

        return taskResponse;
    }
}
