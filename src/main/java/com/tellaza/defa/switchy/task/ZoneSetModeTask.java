/*
 * Writes a new mode for one zone through the current SwitchyUnit's service, then reports success,
 * an expired session through the authentication flag, or the exception's message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class ZoneSetModeTask extends Task {

    public SwitchyZone zone;
    public SwitchyZoneMode mode;

    public ZoneSetModeTask(DEFALinkApplication app, SwitchyZone zone, SwitchyZoneMode mode, TaskCallback<Void> callback) {
        super(app, callback);
        this.zone = zone;
        this.mode = mode;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse response = new TaskResponse();

        try {
            // For other unit types this cast throws ClassCastException, and the catch-all turns it
            // into an error message.
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            // The zone and mode pair is passed on as given, so a rejection by the service shows up
            // only as the exception's message.
            unit.getSwitchyService().writeZoneMode(zone, mode);
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}
