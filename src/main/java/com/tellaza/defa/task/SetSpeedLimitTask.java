/*
 * Writes a new speed limit to the current PB1 unit in the background and reports the result
 * through the Task callbacks.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class SetSpeedLimitTask extends Task<Void> {

    /**
     * Passed to the service unchanged; no range check is done here.
     */
    public final int speedLimit;

    public SetSpeedLimitTask(DEFALinkApplication app, int speedLimit, TaskCallback<Void> callback) {
        super(app, callback);
        this.speedLimit = speedLimit;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            // The cast happens at run time, so a non-PB1 unit raises ClassCastException, which the
            // last catch reports as the generic text plus the exception's toString.
            PB1Unit unit = (PB1Unit) app.getUnit();
            unit.getPB1Service().writeSpeedLimit(speedLimit);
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
