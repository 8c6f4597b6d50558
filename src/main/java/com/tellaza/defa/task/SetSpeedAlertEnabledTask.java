/*
 * Turns the speed alert on or off on a PB1 unit in the background and reports the result through
 * the Task callbacks.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class SetSpeedAlertEnabledTask extends Task<Void> {

    public boolean speedLimitEnabled;
    public PB1Unit unit;

    public SetSpeedAlertEnabledTask(DEFALinkApplication app, boolean speedLimitEnabled, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);
        // The cast happens at construction, so if the current unit is not a PB1Unit, the
        // constructor throws ClassCastException and the task never runs. SetSpeedLimitTask casts
        // inside doInBackground instead, where the generic catch turns the error into a failure
        // message.
        this.unit = (PB1Unit) app.getUnit();
        this.speedLimitEnabled = speedLimitEnabled;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            // Uses the unit captured at construction, even if the app's unit changes before the
            // task runs.
            unit.getPB1Service().writeSpeedAlertEnabled(speedLimitEnabled);
            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (PB1ServiceException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            taskResponse.errorMessage = app.getString(R.string.unknown_error) + " (" + e + ")";
        }

        return taskResponse;
    }
}
