/*
 * Writes an SbDigiHeatMode to a unit passed in by the caller, not to the app's current unit.
 * Failure statuses are turned into user-facing messages in a TaskResponse.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.ZbStatusException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetDigiHeatModeTask extends Task<Void> {

    /**
     * The unit the mode is written to; it is used directly, with no cast.
     */
    public SwitchyUnit unit;
    public SbDigiHeatMode mode;

    public SetDigiHeatModeTask(DEFALinkApplication app, SwitchyUnit unit, SbDigiHeatMode mode, TaskCallback<Void> taskCallback) {
        super(app, taskCallback);

        this.unit = unit;
        this.mode = mode;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getSwitchyService().writeDigiHeatMode(mode);

            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (ZbStatusException e) {
            // Statuses are tested in order, so a set holding both FAILURE and INCONSISTENT gets
            // the no-paired-sensors message. Any other status set gets the unknown-error text.
            if (e.getStatuses().contains(ZbStatus.FAILURE)) {
                response.errorMessage = app.getString(R.string.burglar_alarm_error_message_no_paired_sensors);
            } else if (e.getStatuses().contains(ZbStatus.INCONSISTENT)) {
                response.errorMessage = app.getString(R.string.burglar_alarm_error_message_open_contact);
            } else {
                response.errorMessage = app.getString(R.string.unknown_error);
            }
        } catch (Exception e) {
            // Failures other than an expired session or a ZbStatusException keep their own
            // message.
            response.errorMessage = e.getMessage();
        }

        return response;
    }

}
