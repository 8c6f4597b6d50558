/*
 * Deletes one notification recipient group through the current unit's recipients service in the
 * background and reports success or failure through the Task callbacks.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.exception.RecipientServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.RecipientGroup;
import com.tellaza.defa.DEFALinkApplication;

public class DeleteRecipientTask extends Task<Void> {

    public final RecipientGroup recipientGroup;

    public DeleteRecipientTask(DEFALinkApplication app, TaskCallback<Void> callback, RecipientGroup recipientGroup) {
        super(app, callback);
        // The group must be non-null; a null group throws NullPointerException inside the try, and
        // the generic catch passes that exception's message to onTaskFail.
        this.recipientGroup = recipientGroup;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            // Don't try to delete new recipients
            if ((recipientGroup.getGroupId() != null) && (recipientGroup.getGroupId() != 0)) {
                app.getUnit().getRecipientsService().deleteRecipient(recipientGroup);
            }

            // Reached in both cases: a group whose id is null or 0 makes no service call and is
            // still reported as success.
            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (RecipientServiceException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            taskResponse.errorMessage = e.getMessage();
        }

        return taskResponse;
    }
}
