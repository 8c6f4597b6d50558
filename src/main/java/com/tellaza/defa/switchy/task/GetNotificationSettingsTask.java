/*
 * Asks the current unit to read its notification attributes. The task takes no input and reports
 * only success, an expired session or an error message in its TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class GetNotificationSettingsTask extends Task<Void> {

    public GetNotificationSettingsTask(DEFALinkApplication app, TaskCallback taskCallback) {
        super(app, taskCallback);
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().readNotificationAttributes();
            // success is set only after the read returns without throwing.
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (SwitchyServiceException e) {
            // This branch and each one below it copy the exception's message unchanged, so which
            // catch matches makes no difference to the result.
            response.errorMessage = e.getMessage();
        } catch (HttpStatusException e) {
            response.errorMessage = e.getMessage();
        } catch (ClientException e) {
            response.errorMessage = e.getMessage();
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
