/*
 * Asks the unit's PB1 service to read its GPS fix on a background thread and returns a
 * TaskResponse with no data. An expired session clears authenticationSuccess, and any other
 * exception becomes the generic error text followed by the exception in parentheses, leaving
 * success false.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class ReadGpsTask extends Task<Void> {

    public final PB1Unit unit;
    
    public ReadGpsTask( DEFALinkApplication app, PB1Unit unit, TaskCallback<Void> callback ) {
        super( app, callback );
        this.unit = unit;
    }

    @Override
    public Object doInBackground( Void... params ) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getPB1Service().readGpsFix();
            response.success = true;
        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        } catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }
}
