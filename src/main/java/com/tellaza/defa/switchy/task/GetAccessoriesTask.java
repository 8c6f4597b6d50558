/*
 * Asks the current unit to read its accessory sensor lists and reports success, an expired session
 * or an error message in a TaskResponse. The data that is read is not placed in the response.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.ZbStatusException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class GetAccessoriesTask extends Task<Void> {

    public GetAccessoriesTask(DEFALinkApplication app, TaskCallback taskCallback) {
        super(app, taskCallback);
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().readDIYWDSensorLists();
            response.success = true;
        } catch (SessionExpiredException e) {
            // Only the flag is set for an expired session; no message is stored.
            response.authenticationSuccess = false;
        } catch (ZbStatusException e) {
            // a SOFTWARE_FAILURE status leaves no error message
            if (!e.getStatuses().contains(ZbStatus.SOFTWARE_FAILURE)) {
                response.errorMessage = e.getMessage();
            }
        } catch (Exception e) {
            // Any other failure passes its message through unchanged.
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
