/*
 * Turns one zone's switch on or off through the current SwitchyUnit's service and marks success
 * once the write returns; otherwise it records an expired session or the exception's message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetZoneSwitchTask extends Task {

    public SwitchyZone switchyZone;
    public boolean switchState;

    /**
     * Here the callback comes before the task arguments, unlike most sibling tasks.
     */
    public SetZoneSwitchTask(DEFALinkApplication application, TaskCallback<Void> callback, SwitchyZone switchyZone, boolean switchState) {
        super(application, callback);
        this.switchyZone = switchyZone;
        this.switchState = switchState;
    }

    @Override
    public TaskResponse doInBackground(Void... voids) {
        TaskResponse response = new TaskResponse();
        try {
            // A unit of another type fails this cast, and the resulting ClassCastException is
            // reported through the generic catch like any other error.
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            unit.getSwitchyService().writeSwitch(switchyZone,switchState);
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}
