/*
 * Updates the GPAI alias of the current unit through its unit service. It returns a TaskResponse
 * typed for String, though only success and errorMessage are filled in.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.UnitServiceException;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetGPAIAliasTask extends Task<String> {

    public String gpaiAlias;

    public SetGPAIAliasTask(DEFALinkApplication app, TaskCallback<String> taskCallback, String gpaiAlias) {
        super(app, taskCallback);

        this.gpaiAlias = gpaiAlias;
    }

    @Override
    public TaskResponse<String> doInBackground(Void... params) {
        TaskResponse<String> response = new TaskResponse<>();

        try {
            app.getUnit().getUnitService().updateGPAIAlias(gpaiAlias);
            response.success = true;
        } catch (UnitServiceException e) {
            // Service and client failures use the exception's localized message.
            response.errorMessage = e.getLocalizedMessage();
        } catch (ClientException e) {
            response.errorMessage = e.getLocalizedMessage();
        } catch (ErrorResponseException e) {
            // An ErrorResponseException takes its message from the attached error response rather
            // than from the exception itself.
            response.errorMessage = e.getErrorResponse().getMessage();
        }

        return response;
    }

}
