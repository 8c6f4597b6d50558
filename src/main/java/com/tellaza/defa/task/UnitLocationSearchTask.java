/*
 * Searches for places matching the trimmed text through the current unit's service, passing the
 * given from and to bounds, and hands the matches to the callback as an ArrayList.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.weather.Place;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

import java.util.ArrayList;
import java.util.List;

public class UnitLocationSearchTask extends Task<ArrayList<Place>> {

    public String place;
    public final int searchFrom;
    public final int searchTo;

    public UnitLocationSearchTask(DEFALinkApplication app, TaskCallback<ArrayList<Place>> callback, String place, int searchFrom, int searchTo) {
        super(app, callback);
        this.place = place;
        this.searchFrom = searchFrom;
        this.searchTo = searchTo;
    }

    @Override
    public Object doInBackground(Object[] params) {
        TaskResponse taskResponse = new TaskResponse();

        try {
            // place must be non-null; trim removes surrounding whitespace, so "  Paris " is sent
            // as "Paris".
            List<Place> places = app.getUnit().getUnitService().searchForPlace(place.trim(), searchFrom, searchTo);
            // A null result leaves success false with no message, so the callback gets onTaskFail
            // with null.
            if (places != null) {
                successResult = new ArrayList<>(places);
                taskResponse.success = true;
            }
        } catch (SessionExpiredException e) {
            taskResponse.authenticationSuccess = false;
        } catch (HttpStatusException e) {
            // A 401 or 403 counts as a lost session: with authenticationSuccess false,
            // Task.onPostExecute calls onAuthenticationFailed and does not deliver the message set
            // below.
            if ((e.getHttpStatusCode() == 401) || (e.getHttpStatusCode() == 403)) {
                taskResponse.authenticationSuccess = false;
            }
            taskResponse.errorMessage = e.getMessage();
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (Exception e) {
            taskResponse.errorMessage = app.getString(R.string.unknown_error);
        }

        return taskResponse;
    }
}
