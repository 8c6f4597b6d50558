/*
 * Writes the heating switch setting to a unit given by the caller and records the result in a
 * TaskResponse: success, an expired session, or the exception's message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetHeatingSwitchTask extends Task<Void> {

    /**
     * This unit is written to directly, not looked up from the app.
     */
    public SwitchyUnit unit;
    public Boolean heatingSetting;

    public SetHeatingSwitchTask(DEFALinkApplication app, SwitchyUnit unit, Boolean heatingSetting, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);

        this.unit = unit;
        this.heatingSetting = heatingSetting;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getSwitchyService().writeHeatingSwitchSetting(heatingSetting);

            response.success = true;
        } catch (SessionExpiredException e) {
            // An expired session sets only the authentication flag and stores no message.
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
