/*
 * Loads the units tied to the logged-in user through the app's user service, which needs no
 * selected unit, and passes them to the callback as a new list.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.UserServiceException;
import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

import java.util.ArrayList;
import java.util.List;

public class GetClientDevicesTask extends Task<List<UnitInfo>> {
    public GetClientDevicesTask(DEFALinkApplication app, TaskCallback callback) {
        super(app, callback);
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            List<UnitInfo> unitInfos = app.getUserService().loadUnits();
            // A fresh list is always handed on, so a null result from loadUnits reaches
            // onTaskSuccess as an empty list rather than null.
            successResult = new ArrayList<>();
            if (unitInfos != null) {
                successResult.addAll(unitInfos);
            }
            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (UserServiceException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (HttpStatusException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            // Unexpected exceptions add their toString after the generic text, in parentheses.
            taskResponse.errorMessage = app.getString(R.string.unknown_error) + " (" + e + ")";
        }

        return taskResponse;
    }
}
