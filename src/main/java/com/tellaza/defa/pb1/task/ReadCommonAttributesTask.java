/*
 * Asks the unit's PB1 service to read its common attributes on a background thread and reports
 * only the outcome, with no payload. An expired session clears authenticationSuccess. An HTTP 408
 * maps to the failed-to-load text, and any other exception becomes the generic error with the
 * exception appended.
 */
package com.tellaza.defa.pb1.task;

import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

public class ReadCommonAttributesTask extends Task<Void> {

    public PB1Unit unit;

    public ReadCommonAttributesTask( DEFALinkApplication app, PB1Unit unit, TaskCallback<Void> callback ) {
        super( app, callback );
        this.unit = unit;
    }

    @Override
    public Object doInBackground( Void... params ) {
        TaskResponse<Void> response = new TaskResponse<>();

        try {
            unit.getPB1Service().readCommonAttributes();

            response.success = true;
        } catch( SessionExpiredException session ) {
            response.authenticationSuccess = false;
        }catch( HttpStatusException httpstatus){
            // Only status 408 gets a message; other HTTP statuses leave errorMessage unset and
            // success false, with no text to show.
            if(httpstatus.getHttpStatusCode() ==408){
                response.errorMessage = app.getString(R.string.failed_to_load_unit_data);
            }
        }
        catch( Exception ex ) {
            response.errorMessage = app.getString( R.string.unknown_error ) + " (" + ex + ")";
        }
        return response;
    }
}
