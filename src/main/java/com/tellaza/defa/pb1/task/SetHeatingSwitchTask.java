/*
 * Sends one heating setting to the PB1 unit the application holds when the task is built. A
 * RESERVED20 status still counts as success, but it fills successResult with the
 * power-disconnected warning. An expired session clears authenticationSuccess, and any other
 * exception gives the generic error text.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.pb1.PB1HeatingSetting;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetHeatingSwitchTask extends Task<String> {

    public PB1Unit unit;
    public PB1HeatingSetting setting;

    public SetHeatingSwitchTask( DEFALinkApplication app, PB1HeatingSetting setting, TaskCallback<String> callback ) {
        super( app, callback );
        // The cast runs in the constructor, so a unit of another type fails at construction
        // instead of inside the try.
        unit = (PB1Unit) app.getUnit();
        this.setting = setting;
    }

    @Override
    public Object doInBackground( Void... params ) {
        TaskResponse<String> response = new TaskResponse<>();

        try {
            ZbStatus status = unit.getPB1Service().writeHeatingSetting( setting );
			// For example, a RESERVED20 reply sets success true and a non-null successResult,
			// while any other status leaves successResult untouched.
			if (status.equals(ZbStatus.RESERVED20)){
				successResult = app.getString(R.string.warmup_not_started_power_disconnected);
			}
            response.success = true;
        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        } catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }
}
