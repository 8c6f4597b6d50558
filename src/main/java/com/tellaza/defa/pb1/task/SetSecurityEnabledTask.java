/*
 * Turns the PB1 unit's security feature on or off through its service and reports only success or
 * failure. The unit and flag are fixed in the constructor, so the task always writes to the unit
 * that was current then. An expired session clears authenticationSuccess, and any other exception
 * gives the generic error text.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class SetSecurityEnabledTask extends Task<Void> {

    public final PB1Unit unit;
    public final boolean securityEnabled;
    
    public SetSecurityEnabledTask( DEFALinkApplication app, boolean securityEnabled, TaskCallback<Void> callback ) {
        super( app, callback );
        // This cast is outside doInBackground's try, so a unit that is not a PB1Unit throws at
        // construction instead of becoming an error response.
        this.unit = (PB1Unit) app.getUnit();
        this.securityEnabled = securityEnabled;
        
    }

    @Override
    public Object doInBackground( Void... params ) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getPB1Service().writeSecurityEnabled( securityEnabled );
            response.success = true;
        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        } catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }
}
