/*
 * Sends a new alias for the current unit to its unit service in the background and reports through
 * the Task callbacks. successResult is never set, so onTaskSuccess receives null.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.UnitServiceException;
import com.tellaza.defa.DEFALinkApplication;

public class SetUnitAliasTask extends Task<String> {

    public String unitAlias;

    public SetUnitAliasTask(DEFALinkApplication app, TaskCallback<String> callback, String unitAlias) {
        super(app, callback);
        // Stored unchanged; empty or null values are not checked here.
        this.unitAlias = unitAlias;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            app.getUnit().getUnitService().updateAlias(unitAlias);
            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (UnitServiceException e) {
            taskResponse.errorMessage = e.getLocalizedMessage();
        } catch (HttpStatusException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getLocalizedMessage();
        } catch (ErrorResponseException e) {
            // Uses the message carried by the error response rather than the exception's own
            // message.
            taskResponse.errorMessage = e.getErrorResponse().getMessage();
        }

        return taskResponse;
    }
}
