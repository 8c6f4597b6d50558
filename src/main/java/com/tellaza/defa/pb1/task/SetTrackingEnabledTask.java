/*
 * Writes the tracking on or off flag to the PB1 unit through its service and reports only the
 * outcome, with no payload. An expired session clears authenticationSuccess. Any other exception
 * becomes the generic error text with the exception appended, and success stays false.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetTrackingEnabledTask extends Task<Void> {

    
    public boolean state;
    public PB1Unit unit;

    public SetTrackingEnabledTask( DEFALinkApplication app, boolean state, TaskCallback<Void> callback ) {
        super( app, callback );
        this.state = state;
        // The unit is captured when the task is built, so switching units afterwards does not
        // change which one is written.
        unit = (PB1Unit)app.getUnit();
    }

    @Override
    public Object doInBackground( Void... params ) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getPB1Service().writeTrackingEnabled( state);
            response.success = true;
        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        } catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }
}
