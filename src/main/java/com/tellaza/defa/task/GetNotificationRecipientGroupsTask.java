/*
 * Loads the current unit's notification recipient groups in the background and hands the list to
 * the callback.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.exception.RecipientServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.RecipientGroup;
import com.tellaza.defa.DEFALinkApplication;

import java.util.List;

public class GetNotificationRecipientGroupsTask extends Task<List<RecipientGroup>> {
    public GetNotificationRecipientGroupsTask(DEFALinkApplication app, TaskCallback callback) {
        super(app, callback);
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            List<RecipientGroup> loadedRecipients = app.getUnit().getRecipientsService().loadRecipients();

            // A null list is not replaced with an empty one: successResult stays null, and
            // onTaskSuccess receives null.
            if (loadedRecipients != null) {
                successResult = loadedRecipients;
            }

            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (RecipientServiceException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            // Any other exception passes its own message, which may be null, to onTaskFail.
            taskResponse.errorMessage = e.getMessage();
        }

        return taskResponse;
    }
}
