/*
 * Unpairs the accessory with the given id from the app's current unit by sending one command, and
 * records the outcome in a TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class DeleteAccessoryTask extends Task<Void> {

    public long accessoryId;

    public DeleteAccessoryTask(DEFALinkApplication app, TaskCallback<Void> taskCallback, long accessoryId) {
        super(app, taskCallback);

        this.accessoryId = accessoryId;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().cmdDIYWDUnpairUnit(accessoryId);

            response.success = true;
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException gets the generic unknown-error text rather than its own
            // message.
            response.success = false;
            response.errorMessage = app.getString(R.string.unknown_error);
        } catch (SessionExpiredException e) {
            // An expired session is signalled by the flag alone; errorMessage is left as
            // constructed.
            response.authenticationSuccess = false;
        } catch (Exception e) {
            // Other failures keep the exception's own message, which can be null.
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
