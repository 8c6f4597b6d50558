/*
 * Turns the follow-master setting of one zone on or off through the current unit's service. It
 * reports success, an expired session or the failure's message in a TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetFollowMasterTask extends Task<Void> {

    public SwitchyZone zone;
    /**
     * The new setting for the zone, passed unchanged to writeFollowMaster.
     */
    public boolean switchState;

    public SetFollowMasterTask(DEFALinkApplication app, SwitchyZone zone, boolean switchState, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);

        this.zone = zone;
        this.switchState = switchState;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();
        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().writeFollowMaster(zone, switchState);
            // Marked only after the write returns; any exception skips this line.
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (SwitchyServiceException e) {
            // Every failure branch from here down stores e.getMessage() the same way, so the
            // response is the same whichever one matches.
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
