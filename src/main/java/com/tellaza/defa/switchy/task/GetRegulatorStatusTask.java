/*
 * Reads regulator statuses for one zone from the current unit, casting it to SwitchyUnit to reach
 * its service. It reports success, an expired session or the exception's message in a
 * TaskResponse.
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

public class GetRegulatorStatusTask extends Task<Void> {

    /**
     * The zone to read, fixed in the constructor and passed on as is.
     */
    public SwitchyZone switchyZone;

    public GetRegulatorStatusTask(DEFALinkApplication app, SwitchyZone switchyZone, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);

        this.switchyZone = switchyZone;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            ((SwitchyUnit) app.getUnit()).getSwitchyService().readRegulatorStatuses(switchyZone);
            // Set only after the read returns, so any exception leaves success as constructed.
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (SwitchyServiceException e) {
            // All later catches store the same e.getMessage(), so the matching branch does not
            // change the result.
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
