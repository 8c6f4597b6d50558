/*
 * Sends the whole list of calendar entries to the current SwitchyUnit in one service call, then
 * reports success, an expired session, or the exception's message.
 */
package com.tellaza.defa.switchy.task;

import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.model.CalendarEntry;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.task.Task;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.TaskResponse;

import java.util.List;

public class WriteCalendarEntriesTask extends Task {

    /**
     * The list is held by reference, so any change the caller makes before doInBackground runs is
     * what gets written.
     */
    public final List<CalendarEntry> calendarEntries;

    public WriteCalendarEntriesTask(DEFALinkApplication application, TaskCallback<Void> callback, List<CalendarEntry> calendarEntries) {
        super(application, callback);
        this.calendarEntries = calendarEntries;
    }

    @Override
    public TaskResponse doInBackground(Void... voids) {
        TaskResponse response = new TaskResponse();
        try {
            SwitchyUnit unit = (SwitchyUnit) app.getUnit();
            // All entries go out in one call, so a failure gives one message for the whole batch,
            // not one per entry.
            unit.getSwitchyService().writeCalendarEntries(calendarEntries);
            response.success = true;
        } catch (SessionExpiredException e) {
            response.authenticationSuccess = false;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        }

        return response;
    }
}
