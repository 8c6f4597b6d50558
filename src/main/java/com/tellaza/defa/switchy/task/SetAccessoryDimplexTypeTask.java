/*
 * Writes the given SbDimplexType value to the accessory with the given id through the current
 * unit's service. It reports success, an expired session or an error message in a TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.smartbase.SbDimplexType;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetAccessoryDimplexTypeTask extends Task<Void> {

    public long accessoryId;
    public SbDimplexType dimplexType;

    public SetAccessoryDimplexTypeTask(DEFALinkApplication app, TaskCallback<Void> taskCallback, long accessoryId, SbDimplexType dimplexType) {
        super(app, taskCallback);

        this.accessoryId = accessoryId;
        this.dimplexType = dimplexType;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().cmdDIYWDWriteDimplexType(accessoryId, dimplexType);

            response.success = true;
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException is reported with the generic unknown-error text, not its
            // own message.
            response.success = false;
            response.errorMessage = app.getString(R.string.unknown_error);
        } catch (SessionExpiredException e) {
            // For an expired session only the flag changes, and errorMessage stays unset.
            response.authenticationSuccess = false;
        } catch (Exception e) {
            // The remaining failures keep the exception's message, which can be null.
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
