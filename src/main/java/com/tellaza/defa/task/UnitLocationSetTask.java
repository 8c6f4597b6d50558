/*
 * Sends the chosen place to the current unit's updateLocationAndWeatherUrl call in the background
 * and reports through the Task callbacks with no payload.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.weather.Place;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class UnitLocationSetTask extends Task<Void> {

    public Place place;

    public UnitLocationSetTask(DEFALinkApplication app, TaskCallback<Void> callback, Place place) {
        super(app, callback);
        this.place = place;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            app.getUnit().getUnitService().updateLocationAndWeatherUrl(place);
            taskResponse.success = true;
        } catch (SessionExpiredException e) {
            // A session expiry leads to onAuthenticationFailed.
            taskResponse.authenticationSuccess = false;
        } catch (HttpStatusException e) {
            // 401 and 403 are a lost session, as in UnitLocationSearchTask.
            if ((e.getHttpStatusCode() == 401) || (e.getHttpStatusCode() == 403)) {
                taskResponse.authenticationSuccess = false;
            }
            // For a 401 or 403 this message is set but never shown, because onPostExecute routes
            // the result to onAuthenticationFailed.
            taskResponse.errorMessage = e.getMessage();
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            // Only the generic text is shown; unlike SetSpeedLimitTask, the exception's details
            // are not added.
            taskResponse.errorMessage = app.getString(R.string.unknown_error);
        }

        return taskResponse;
    }
}
