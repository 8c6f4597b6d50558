/*
 * Saves a recipient group in the background through the current unit's recipients service,
 * updating an existing group or saving a new one. The TaskResponse reports success, an expired
 * session or the failure's message.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.exception.RecipientServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.RecipientGroup;
import com.tellaza.defa.DEFALinkApplication;

public class WriteRecipientTask extends Task<Void> {

	public final RecipientGroup recipientGroup;

	public WriteRecipientTask(DEFALinkApplication applicaton, TaskCallback<Void> callback, RecipientGroup recipientGroup) {
		super(applicaton, callback);
		this.recipientGroup = recipientGroup;
	}

	@Override
	public TaskResponse<Void> doInBackground(Void... params) {
		TaskResponse<Void> response = new TaskResponse<Void>();
		try {
			// A null or zero group id counts as a new group and goes to saveRecipient; an id of
			// 42, for example, goes to updateRecipient.
			if (recipientGroup.getGroupId() != null && recipientGroup.getGroupId() != 0) {
				app.getUnit().getRecipientsService().updateRecipient(recipientGroup);
			} else {
				app.getUnit().getRecipientsService().saveRecipient(recipientGroup);
			}

			response.success = true;
		} catch (SessionExpiredException e) {
			response.authenticationSuccess = false;
		} catch (RecipientServiceException e) {
			response.errorMessage = e.getMessage();
		} catch (Exception e) {
			response.errorMessage = (e.getMessage());
		}
		return response;
	}


}
