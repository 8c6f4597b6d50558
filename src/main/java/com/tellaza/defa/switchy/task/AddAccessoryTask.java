/*
 * Pairs an accessory with the app's current unit from a serial number the user typed. It converts
 * the text to a sensor id and sends a pair command. The result goes back only through the
 * TaskResponse flags and message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.helpers.SwitchyHelper;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class AddAccessoryTask extends Task<Void> {

    public String serialNumber;

    public AddAccessoryTask(DEFALinkApplication app, TaskCallback<Void> taskCallback, String serialNumber) {
        super(app, taskCallback);

        this.serialNumber = serialNumber;
    }

    @Override
    public TaskResponse<Void> doInBackground(Void... params) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            // Conversion runs before any command is sent. An IllegalArgumentException from here or
            // from the pair call is shown as the invalid-serial message.
            long sensorId = SwitchyHelper.convertSensorIdFromUser(serialNumber);
            ((SwitchyUnit) app.getUnit()).getSwitchyService().cmdDIYWDPairUnit(sensorId);

            response.success = true;
        } catch (IllegalArgumentException e) {
            response.success = false;
            response.errorMessage = app.getString(R.string.accessory_list_invalid_serial_number_message);
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        // Covers failures that leave no text, such as an expired session or an exception whose
        // getMessage() returns null, whenever success is not true. The failed response then
        // carries the generic unknown-error message.
        if (!response.success && response.errorMessage == null) {
            response.errorMessage = app.getString(R.string.unknown_error);
        }

        return response;
    }

}
