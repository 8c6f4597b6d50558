/*
 * Renames the temperature sensor of one zone by sending the zone's number and the new alias
 * through the current SwitchyUnit's unit service, then reports success, an expired session, or the
 * exception's message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetTemperaturePropertiesTask extends Task {

    public SwitchyZone zone;
    public String alias;

    public SetTemperaturePropertiesTask(DEFALinkApplication app, SwitchyZone zone, String alias, TaskCallback callback) {
        super(app, callback);
        this.zone = zone;
        this.alias = alias;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse response = new TaskResponse();

        try {
            // If the current unit is not a SwitchyUnit, this cast throws ClassCastException, and
            // the generic catch turns it into the error message.
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            unit.getUnitService().updateTemperatureAlias(zone.getZoneNumber(), alias);
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}
