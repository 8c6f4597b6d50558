/*
 * Turns the selected trigger list into two flags and writes them to the PB1 unit as its security
 * triggers. The first flag is whether FENCE is present and the second whether START_IGNITION is,
 * so other entries and duplicates have no effect. An expired session clears authenticationSuccess,
 * and other failures give the generic error text.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.pb1.adapter.TriggerAdapter;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

import java.util.ArrayList;

public class SetTriggersTask extends Task<Void> {

    public final ArrayList<TriggerAdapter.Trigger> triggers;

    public SetTriggersTask( DEFALinkApplication app, ArrayList<TriggerAdapter.Trigger> triggers, TaskCallback<Void> callback ) {
        super( app, callback );
        this.triggers = triggers;
    }

    @Override
    public Object doInBackground( Void... params ) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            // Unlike the sibling tasks, the unit is looked up and cast inside the try, so a wrong
            // unit type ends up as an error response.
            PB1Unit unit = (PB1Unit) app.getUnit();
            // For example, a list holding only FENCE writes (true, false), and an empty list
            // writes (false, false).
            unit.getPB1Service().writeSecurityTriggers( triggers.contains( TriggerAdapter.Trigger.FENCE ), triggers.contains( TriggerAdapter.Trigger.START_IGNITION ) );
            response.success = true;

        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        } catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }

        return response;
    }

}
