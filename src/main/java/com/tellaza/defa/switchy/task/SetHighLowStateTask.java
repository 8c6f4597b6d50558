/*
 * Switches one zone's state on or off, choosing the write call from the zone's current mode.
 * Thermostat zones go through writeThermostat and regulator zones through writeRegulator. The
 * result is reported as success, an expired session or the failure's message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.SwitchyZoneMode;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.model.switchy.Zone;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetHighLowStateTask extends Task<Void> {

    public Zone zone;
    /**
     * The value passed to whichever write call the zone's mode selects.
     */
    public boolean state;

    public SetHighLowStateTask(DEFALinkApplication app, Zone zone, boolean state, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);

        this.zone = zone;
        this.state = state;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();
        try {
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            // getMode() is on the left of equals, so a zone whose mode is null throws here and
            // ends in the final catch.
            if (zone.getMode().equals(SwitchyZoneMode.THERMOSTAT_MODE)) {
                unit.getSwitchyService().writeThermostat(zone.getZoneId(), state);
            } else if (zone.getMode().equals(SwitchyZoneMode.REGULATOR_MODE)) {
                // Both branches send the zone id, not the Zone object, together with the same
                // state.
                unit.getSwitchyService().writeRegulator(zone.getZoneId(), state);
            }
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (SwitchyServiceException e) {
            response.errorMessage = e.getMessage();
        } catch (HttpStatusException e) {
            response.errorMessage = e.getMessage();
        } catch (ClientException e) {
            response.errorMessage = e.getMessage();
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
