/*
 * Writes a list of pickup times to the PB1 unit held by the application and reports the outcome. A
 * RESERVED20 status from the write still counts as success, but it puts the warm-up-not-started
 * warning in successResult. An IllegalArgumentException is shown as the six-pickup-times limit
 * message; session expiry and other failures are handled as in the sibling tasks.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

import java.util.List;

public class SavePickupTimesTask extends Task<String> {

    public PB1Unit unit;
    public List<PickupTime> pickupTimes;

    public SavePickupTimesTask( DEFALinkApplication app, List<PickupTime> pickupTimes, TaskCallback<String> callback ) {
        super( app, callback );
        // The unit is fixed when the task is built, and the cast throws ClassCastException here if
        // the current unit is not a PB1Unit.
        unit = (PB1Unit) app.getUnit();
        this.pickupTimes = pickupTimes;
    }

    @Override
    public Object doInBackground( Void... params ) {
        setThreadName(this);

        TaskResponse<String> response = new TaskResponse<>();

        try {
            ZbStatus status = unit.getPB1Service().writePickupTimes( pickupTimes );
			// Any other status leaves successResult untouched, so a caller sees the warning only
			// in the RESERVED20 case.
			if (status.equals(ZbStatus.RESERVED20)){
				successResult = app.getString(R.string.warmup_not_started_power_disconnected);
			}
            response.success = true;
        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        } catch( IllegalArgumentException illegalValue ) {
            response.errorMessage = app.getString( R.string.no_more_than_six_pickuptimes );
        } catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }
}
