/*
 * Assigns one accessory, by id, to an SbZone by sending cmdDIYWDWriteNoboZoneId through the
 * current unit, and reports the outcome in a TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.smartbase.SbZone;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetAccessoryZoneTask extends Task<Void> {

    public long accessoryId;
    /**
     * The zone value, sent unchanged together with the accessory id.
     */
    public SbZone zone;

    public SetAccessoryZoneTask(DEFALinkApplication app, TaskCallback<Void> taskCallback, long accessoryId, SbZone zone) {
        super(app, taskCallback);

        this.accessoryId = accessoryId;
        this.zone = zone;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().cmdDIYWDWriteNoboZoneId(accessoryId, zone);

            // Reached only when the write returns normally.
            response.success = true;
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException clears success explicitly and gets the generic
            // unknown-error text.
            response.success = false;
            response.errorMessage = app.getString(R.string.unknown_error);
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            // Other exceptions, apart from an expired session, pass their message through.
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
