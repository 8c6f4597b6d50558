/*
 * Updates one zone's alias and enabled flag in a single call on the current SwitchyUnit's unit
 * service, keyed by the zone number, and reports success, an expired session, or the exception's
 * message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetZonePropertiesTask extends Task {

    public SwitchyZone zone;
    public String alias;
    /**
     * This is sent together with alias, so both values are written even when only one of them
     * changed.
     */
    public boolean enabled;

    public SetZonePropertiesTask(DEFALinkApplication app, SwitchyZone zone, String alias, boolean enabled, TaskCallback<Void> callback) {
        super(app, callback);
        this.zone = zone;
        this.alias = alias;
        this.enabled = enabled;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse response = new TaskResponse();

        try {
            // If the current unit is another type, this cast throws ClassCastException, and the
            // catch-all reports it as the error message.
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            unit.getUnitService().updateZoneAliasAndEnabled(zone.getZoneNumber(), alias, enabled);
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
