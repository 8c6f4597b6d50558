/*
 * Shows and edits a Switchy unit's night-mode settings as a list with an enabled check box, a day
 * start time, a night start time and a footer text. onResume first draws the list from the values
 * the unit service already holds. Once the unit is online, loading it first if needed, it asks the
 * service to read the night-mode attributes again. Every read or write runs in a GenericTask whose
 * NightModeResponseCallback calls refreshUI on completion, so the list is rebuilt from the service
 * after each change. Times are kept on the unit as seconds after midnight UTC and shown as local
 * time using the device's current offset from UTC.
 */
package com.tellaza.defa.switchy.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.PB1ServiceException;
import com.zalsavo.link.exception.SwitchyServiceException;
import com.zalsavo.link.services.ISwitchyService;
import com.tellaza.defa.R;
import com.tellaza.defa.adapter.DEFAListAdapter;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.switchy.task.GenericTask;
import com.tellaza.defa.task.TaskResponse;
import com.tellaza.defa.utility.Dialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NightModeActivity extends SwitchyActivity {

    /**
     * Set in onCreate; each refreshUI call replaces its adapter and its click listener.
     */
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        getSupportActionBar().setTitle(R.string.night_mode_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.list_view);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case android.R.id.home:
                // The up arrow behaves like the back button: both leave through backToSettings.
                backToSettings();
                return true;

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        backToSettings();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Draws whatever the service already has cached, so rows can show "--:--" until the read
        // below finishes and the callback redraws the list.
        refreshUI();

        if(isUnitOnline()) {
            refreshNightModeData();
        }
        else{

            // The unit is not online yet, so it is loaded first. A successful load marks it online
            // and starts the attribute read, while a failed load shows a toast and returns to the
            // settings screen.
            loadUnit(new OnUnitLoadCallback() {

                @Override
                public void onUnitLoadStart() {
                    Dialog.showProgressDialog(NightModeActivity.this, getResources().getString(R.string.loading), null);
                }

                @Override
                public void onUnitLoadSuccess() {

                    unitOnline();
                    refreshNightModeData();

                }

                @Override
                public void onUnitLoadComplete() {

                    updateErrorOverlay();
                    // Hides the progress dialog opened in onUnitLoadStart.
                    Dialog.hideProgressDialog();
                }

                @Override
                public void onUnitLoadFail() {

                    Dialog.displayToast(NightModeActivity.this, getString(R.string.failed_to_load_unit_data));
                    backToSettings();
                }

                @Override
                public void onAuthFail() {
                    authenticationFailure();
                }
            });
        }
    }

    /**
     * Asks the unit service to read the night-mode attributes. The values are later read back
     * through the service getters in refreshUI, which the response callback runs in
     * onTaskComplete. When no unit is loaded the operation skips the read and returns the previous
     * result unchanged.
     */
    public final void refreshNightModeData() {

        GenericTask task = new GenericTask(new GenericTask.OperationCallback() {
            @Override
            public TaskResponse run(TaskResponse lastResult) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {
                if(getUnit() != null) {
                    getUnit().getSwitchyService().readNightModeAttributes();
                }

                return lastResult;
            }
        }, getGenericResponseCallback());
        task.execute();
    }

    /**
     * Rebuilds the whole list from the service getters on every call, creating new rows, check box
     * and listeners; with no unit it returns early and leaves the current list as it is.
     */
    public void refreshUI() {

        if(getUnit() == null) {
            return;
        }
        List<ListItem> listItems = new ArrayList<>();

        final ISwitchyService switchyService = getUnit().getSwitchyService();

        ListItem nightModeEnabled = new ListItem(ListItem.Type.DETAIL_ROW, getString(R.string.night_mode_enabled), getString(R.string.night_mode_enabled_description));

        CheckBox nightModeEnabledCheckBox = new CheckBox(NightModeActivity.this);
        // Boolean.TRUE.equals treats a null value, such as one not read yet, as unchecked.
        nightModeEnabledCheckBox.setChecked(Boolean.TRUE.equals(switchyService.getNightModeEnabled()));
        // The listener is attached after setChecked, so setting the initial state writes nothing
        // to the unit. Only a user toggle sends writeNightModeEnabled, after which the callback
        // redraws the list.
        nightModeEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                GenericTask task = new GenericTask(new GenericTask.OperationCallback() {
                    @Override
                    public TaskResponse run(TaskResponse lastResult) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {
                        switchyService.writeNightModeEnabled(isChecked);
                        return lastResult;
                    }
                }, getGenericResponseCallback());
                task.execute();
            }
        });
        nightModeEnabled.rightView = nightModeEnabledCheckBox;
        listItems.add(nightModeEnabled);

        Integer dayStartTimeSeconds = null;

        if(switchyService.getDayStartTime() != null) {
            // The stored value is seconds after midnight UTC; it is turned into local seconds of
            // the day before being split into hours and minutes.
            dayStartTimeSeconds = Long.valueOf(getLocalSecondsFromUtcSeconds(switchyService.getDayStartTime())).intValue();
        }

        // Hours are seconds / 3600 and minutes are the remainder / 60. For example 19800 gives 5
        // and (19800 - 18000) / 60 = 30, shown as 05:30 or 5:30 AM depending on the device format.
        // With no stored value the row shows "--:--".
        ListItem nightModeDayStartTime = new ListItem(ListItem.Type.DETAIL_ROW, getString(R.string.day_start_time), dayStartTimeSeconds != null ? stringFromTime((dayStartTimeSeconds / 3600), ((dayStartTimeSeconds - (dayStartTimeSeconds / 3600 * 3600)) / 60)) : "--:--");
        nightModeDayStartTime.onSelectListener = new ListItem.OnSelectListener() {
            @Override
            public void onSelect(ListItem item, int position) {

                ISwitchyService switchyService = getUnit().getSwitchyService();
                // This flag chooses which stored time the row edits; here it selects the day start
                // time and is carried into the dialog callback as finalDaytime.
                boolean daytime = true;
                Long timeSeconds = daytime ? switchyService.getDayStartTime() : switchyService.getNightStartTime();
                // No picker is opened until the time has been read from the unit.
                if(timeSeconds == null) {
                    return;
                }
                Integer currentValue = Long.valueOf(getLocalSecondsFromUtcSeconds(timeSeconds)).intValue();

                int timeHours = currentValue / 3600;
                int timeMinutes = (currentValue - (timeHours * 3600)) / 60;

                // Opens the picker only for an hour below 24 and a minute below 60, starting at
                // the current local time and using 12- or 24-hour style as the device is set.
                if(timeHours < 24 && timeMinutes < 60) {

                    final boolean finalDaytime = daytime;
                    TimePickerDialog dialog = new TimePickerDialog(NightModeActivity.this, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, final int hourOfDay, final int minute) {

                            GenericTask task = new GenericTask(new GenericTask.OperationCallback() {
                                @Override
                                public TaskResponse run(TaskResponse taskResponse) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {

                                    // local time of day converted back to seconds after midnight UTC
                                    long updatedTime = ((hourOfDay * 3600L) + (minute * 60L)) + (86400L - getSecondsFromUtc());
                                    // For example, 07:30 picked with a local offset of +7200 gives
                                    // 27000 + 86400 - 7200 = 106200, and 106200 % 86400 = 19800,
                                    // which is 05:30 UTC. Adding 86400 before taking the remainder
                                    // keeps the sum positive for offsets of up to a day, so the
                                    // result stays in 0..86399.
                                    updatedTime = updatedTime % 86400L;

                                    if(finalDaytime) {
                                        getUnit().getSwitchyService().writeDayStartTime(updatedTime);
                                    }
                                    else{
                                        getUnit().getSwitchyService().writeNightStartTime(updatedTime);
                                    }

                                    return taskResponse;
                                }
                            }, getGenericResponseCallback());
                            task.execute();
                        }
                    }, timeHours, timeMinutes, DateFormat.is24HourFormat(NightModeActivity.this));
                    dialog.show();
                }
            }
        };

        listItems.add(nightModeDayStartTime);

        Integer nightStartTimeSeconds = null;

        if(switchyService.getNightStartTime() != null) {
            nightStartTimeSeconds = Long.valueOf(getLocalSecondsFromUtcSeconds(switchyService.getNightStartTime())).intValue();
        }

        ListItem nightStartTime = new ListItem(ListItem.Type.DETAIL_ROW, getString(R.string.night_start_time), nightStartTimeSeconds != null ? stringFromTime((nightStartTimeSeconds / 3600), ((nightStartTimeSeconds - (nightStartTimeSeconds / 3600 * 3600)) / 60)) : "--:--");
        nightStartTime.onSelectListener = new ListItem.OnSelectListener() {
            @Override
            public void onSelect(ListItem item, int position) {

                ISwitchyService switchyService = getUnit().getSwitchyService();
                // Same flow as the day start row, but here the flag selects the night start time
                // for both reading and writing.
                boolean daytime = false;
                Long timeSeconds = daytime ? switchyService.getDayStartTime() : switchyService.getNightStartTime();
                if(timeSeconds == null) {
                    return;
                }
                Integer currentValue = Long.valueOf(getLocalSecondsFromUtcSeconds(timeSeconds)).intValue();

                int timeHours = currentValue / 3600;
                int timeMinutes = (currentValue - (timeHours * 3600)) / 60;

                if(timeHours < 24 && timeMinutes < 60) {

                    final boolean finalDaytime = daytime;
                    TimePickerDialog dialog = new TimePickerDialog(NightModeActivity.this, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, final int hourOfDay, final int minute) {

                            GenericTask task = new GenericTask(new GenericTask.OperationCallback() {
                                @Override
                                public TaskResponse run(TaskResponse taskResponse) throws SwitchyServiceException, PB1ServiceException, ClientException, ErrorResponseException {

                                    // local time of day converted back to seconds after midnight UTC
                                    long updatedTime = ((hourOfDay * 3600L) + (minute * 60L)) + (86400L - getSecondsFromUtc());
                                    // For example, 22:00 local at offset -18000 gives 79200 +
                                    // 86400 + 18000 = 183600, and 183600 % 86400 = 10800, which is
                                    // 03:00 UTC.
                                    updatedTime = updatedTime % 86400L;

                                    if(finalDaytime) {
                                        getUnit().getSwitchyService().writeDayStartTime(updatedTime);
                                    }
                                    else{
                                        getUnit().getSwitchyService().writeNightStartTime(updatedTime);
                                    }

                                    return taskResponse;
                                }
                            }, getGenericResponseCallback());
                            task.execute();
                        }
                    }, timeHours, timeMinutes, DateFormat.is24HourFormat(NightModeActivity.this));
                    dialog.show();
                }
            }
        };

        listItems.add(nightStartTime);

        // The footer row carries only text and no listener, so clicks on it do nothing here.
        ListItem nightModeDescription = new ListItem(ListItem.Type.FOOTER, getString(R.string.day_and_night_start_times_description), null);
        listItems.add(nightModeDescription);

        DEFAListAdapter listAdapter = new DEFAListAdapter(NightModeActivity.this, listItems);
        listView.setAdapter(listAdapter);
        // A click runs the row's onSelectListener and then, if one is set, starts its
        // onSelectIntent; a row may have both. Only the two time rows set a listener here, and the
        // check box handles its own taps.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListItem listItem = (ListItem) listAdapter.getItem(position);

                if(listItem.onSelectListener != null) {
                    listItem.onSelectListener.onSelect(listItem, position);
                }

                if(listItem.onSelectIntent != null) {
                    startActivity(listItem.onSelectIntent);
                }
            }
        });
    }

    /**
     * Builds a zero-padded "HH:mm" string and parses it back into a Date. That Date is then
     * formatted with the device's time format, so the user sees 12- or 24-hour style. A
     * ParseException yields "--:--".
     */
    public final String stringFromTime(int hour, int minute) {

        String stringFromParts = String.format("%02d:%02d", hour, minute);

        SimpleDateFormat form = new SimpleDateFormat("HH:mm");
        try{

            Date date = form.parse(stringFromParts);
            stringFromParts = android.text.format.DateFormat.getTimeFormat(this).format(date);
        }
        catch (ParseException e) {
            stringFromParts = "--:--";
        }

        return stringFromParts;
    }

    /**
     * Each call returns a new NightModeResponseCallback bound to this activity, so every task gets
     * its own progress and redraw handling.
     */
    public final GenericTask.ResponseCallback getGenericResponseCallback() {
        return new NightModeResponseCallback(this);
    }

    /**
     * Adds the device offset and wraps the sum into one day, adding 86400 first so a negative
     * offset does not push the sum below zero. For example, 82800 (23:00 UTC) at +3600 gives
     * (86400 + 82800 + 3600) % 86400 = 0, which is 00:00 local, and 0 at -18000 gives 68400, which
     * is 19:00. The result lies in 0..86399 only while 86400 + seconds + offset is non-negative.
     */
    public final long getLocalSecondsFromUtcSeconds(long seconds) {
        return ((86400 + seconds) + getSecondsFromUtc()) % 86400;
    }

    /**
     * This is the default time zone's offset at the current instant, in seconds, including any
     * daylight saving then in force; the same offset is applied to every stored time.
     */
    public final long getSecondsFromUtc() {
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
    }
}
