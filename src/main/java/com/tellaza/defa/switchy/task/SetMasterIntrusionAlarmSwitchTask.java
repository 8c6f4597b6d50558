/*
 * Writes the master intrusion-alarm switch of the given unit and reports the outcome in a
 * TaskResponse. An expired session clears the authentication flag, device status errors become
 * localized messages, and any other exception passes its own message through.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.exception.ZbStatusException;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetMasterIntrusionAlarmSwitchTask extends Task {

    /**
     * The unit is passed in here, while the sibling tasks read it from app.getUnit().
     */
    public SwitchyUnit unit;
    public Boolean alarmSetting;

    public SetMasterIntrusionAlarmSwitchTask(DEFALinkApplication app, SwitchyUnit unit, Boolean alarmSetting, TaskCallback<Void> callback) {
        super(app, callback);
        this.unit = unit;
        this.alarmSetting = alarmSetting;
    }

    @Override
    public TaskResponse doInBackground(Void... params) {
        TaskResponse response = new TaskResponse();

        try {
            unit.getSwitchyService().writeMasterIntrusionAlarmSwitch(alarmSetting);
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (ZbStatusException e) {
            // FAILURE is checked before INCONSISTENT, so a status list holding both gives the
            // no-paired-sensors message.
            if (e.getStatuses().contains(ZbStatus.FAILURE)) {
                response.errorMessage = app.getString(R.string.burglar_alarm_error_message_no_paired_sensors);
            } else if (e.getStatuses().contains(ZbStatus.INCONSISTENT)) {
                response.errorMessage = app.getString(R.string.burglar_alarm_error_message_open_contact);
            } else {
                response.errorMessage = app.getString(R.string.unknown_error);
            }
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}
