/*
 * Writes whether a unit passed in by the caller follows the main intrusion alarm switch. It
 * reports success, an expired session or the failure's message in a TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetGPAIFollowMasterSwitchTask extends Task<Void> {

    public SwitchyUnit unit;
    /**
     * A boxed Boolean, passed unchanged to writeFollowMainIntrusionAlarmSwitch.
     */
    public Boolean isFollowingMasterSwitch;

    public SetGPAIFollowMasterSwitchTask(DEFALinkApplication app, SwitchyUnit unit, Boolean isFollowingMasterSwitch, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);

        this.unit = unit;
        this.isFollowingMasterSwitch = isFollowingMasterSwitch;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getSwitchyService().writeFollowMainIntrusionAlarmSwitch(isFollowingMasterSwitch);

            // Set only when the write returns without throwing.
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            // Any failure other than an expired session keeps its own message.
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
