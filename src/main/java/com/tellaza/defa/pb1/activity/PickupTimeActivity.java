/*
 * Edits or adds one scheduled pickup time for a PB1 unit. onCreate fills a preheat slider, a time
 * picker and a row of weekday checkboxes from the launching intent's extras, and Save reads them
 * back into a new PickupTime. Save copies the unit's current pickup-time list, appends the new
 * entry, and drops the entry whose toString equals the "pickuptime_to_be_deleted" extra. It then
 * hands the whole list to SavePickupTimesTask, so an edit is a replace by string match and an add
 * is the same path without that extra. The task callback drives the progress dialog and decides
 * whether the screen closes or stays open after a failure.
 */
package com.tellaza.defa.pb1.activity;

import com.tellaza.defa.pb1.utility.PickupTimeUtility;
import com.tellaza.defa.utility.Validator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalsavo.link.enums.CalendarDay;
import com.zalsavo.link.enums.pb1.PB1Heater;
import com.zalsavo.link.model.PickupTime;
import com.zalsavo.link.services.IPB1Service;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.pb1.task.SavePickupTimesTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.seekbar.StateSeekBar;
import com.tellaza.defa.ui.seekbar.StateSeekBarAdapter;
import com.tellaza.defa.utility.Dialog;
import com.tellaza.defa.utility.SimpleDialogClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

public class PickupTimeActivity extends PB1Activity {

    public Intent intent;
    public TimePicker timePicker;
    public LinearLayout repeatList;
    /**
     * Taken from the "enabled" extra, or true when it is absent, and passed unchanged into the
     * saved PickupTime.
     */
    public boolean enabled;
    public StateSeekBar preheatSlider;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        animateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.edit_pick_up_time_main, null));

        intent = getIntent();

        // A non-null "pickuptime_to_be_deleted" extra marks edit mode, and the same extra later
        // picks the entry that Save replaces.
        getSupportActionBar().setTitle(intent.getStringExtra("pickuptime_to_be_deleted") == null ? R.string.add_pickup_time : R.string.edit_pickup_time);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preheatSlider = (StateSeekBar) findViewById(R.id.state_seek_bar_pre_heat);
        StateSeekBarAdapter preheatAdapter = new StateSeekBarAdapter(this, Arrays.asList(getResources().getStringArray(R.array.preheat_times)));
        preheatSlider.setAdapter(preheatAdapter);

        // The slider state is an index into R.array.preheat_times and defaults to the first entry
        // (0); Save stores this same index.
        int preheatState  = intent.getIntExtra("preheat_time", 0);
        preheatSlider.setState(preheatState);
        preheatSlider.configureViews();

        timePicker = (TimePicker) findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        // With no "hour" extra the picker starts at the next hour, so at 14:35 it shows 15:00,
        // since the minute defaults to 0; at 23:xx it shows 00:00.
        timePicker.setCurrentHour(intent.getIntExtra("hour", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24));
        timePicker.setCurrentMinute(intent.getIntExtra("minute", 0));

        repeatList = (LinearLayout) findViewById(R.id.repeat);

        // The days arrive packed in one byte and are decoded through PickupTimeUtility, the same
        // encoding Save round-trips through.
        byte byte0 = intent.getByteExtra("repeat_days", (byte) 0);
        EnumSet<CalendarDay> enumset = PickupTimeUtility.getDaysFromByte(byte0);
        // Row j is checked when CalendarDay.getByNumber(j) is in the set, so the order of the
        // week_days array must match CalendarDay numbering; Save maps the rows back by the same
        // index.
        for (int j = 0; j < getResources().getStringArray(R.array.week_days).length; j++) {
            String s1 = getResources().getStringArray(R.array.week_days)[j];
            LinearLayout viewContainer = repeatList;
            // Each label is the first three characters of the day name, so every week_days entry
            // needs at least three characters or substring throws.
            String s = s1.substring(0, 3);
            boolean flag = enumset.contains(CalendarDay.getByNumber(j));
            LinearLayout viewLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.pickuptime_day, null);
            // Width 0 with WRAP_CONTENT height (-2) and weight 1 makes the day rows share the
            // container width equally.
            viewLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1.0F));
            ((TextView) viewLayout.findViewById(R.id.label)).setText(s);
            ((CheckBox) viewLayout.findViewById(R.id.checkbox)).setChecked(flag);
            viewContainer.addView(viewLayout);
        }

        enabled = intent.getBooleanExtra("enabled", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pb1_pickuptime, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            animateBack();
            return true;
        case R.id.delete:
            return true;
        default:
            return super.onOptionsItemSelected(menuitem);

        // Switch labels match by value, so this case is still reached even though it comes after
        // default.
        case R.id.save:
            // Clearing focus makes the picker commit any value typed into its field before the
            // hour and minute are read.
            timePicker.clearFocus();
            TimeZone timezone = TimeZone.getDefault();
            // The daylight-saving flag reflects the moment of saving, not the pickup time itself.
            boolean flag = timezone.inDaylightTime(new Date());
            boolean flag1 = enabled;
            int j = timePicker.getCurrentHour();
            int k = timePicker.getCurrentMinute();
            EnumSet<CalendarDay> enumset = EnumSet.noneOf(CalendarDay.class);
            if (repeatList != null) {
                // Child l is read as CalendarDay.getByNumber(l), matching how onCreate added the
                // rows, so any other child added to repeatList would shift the days.
                for (int l = 0; l < repeatList.getChildCount(); l++) {
                    if (((CheckBox) (repeatList.getChildAt(l)).findViewById(R.id.checkbox)).isChecked()) {
                        enumset.add(CalendarDay.getByNumber(l));
                    }
                }
            }

            // Round-trips the chosen days through the byte form used for the "repeat_days" extra,
            // so the stored set is what that encoding yields.
            byte byte0 = PickupTimeUtility.getByteFromDays(enumset);
            enumset = PickupTimeUtility.getDaysFromByte(byte0);

            // Every saved entry targets both the ENGINE and INTERIOR heaters.
            EnumSet<PB1Heater> heaters = EnumSet.of(PB1Heater.ENGINE, PB1Heater.INTERIOR);

            int preheatState = preheatSlider != null ? preheatSlider.getState() : 0;

            PickupTime pickupTime = new PickupTime(timezone, flag, flag1, j, k, enumset, heaters, preheatState);

            IPB1Service service = getUnit().getPB1Service();
            List<PickupTime> list = service.getPickupTimes();
            // Working on a copy keeps the list returned by the service from being changed here.
            ArrayList<PickupTime> toBeSaved = new ArrayList<PickupTime>(list);

            toBeSaved.add(pickupTime);

            PickupTime toBeRemoved = null;
            String pickupTimeSearchString = intent.getStringExtra("pickuptime_to_be_deleted");
            if(Validator.isNOTNullAndEmpty(pickupTimeSearchString)){
                // If several entries match, the last match wins and only it is removed. The new
                // entry is in the list too, so if its toString equals the search string (an edit
                // saved without changes), it is the last match and is itself removed. That leaves
                // the old entry and the original count.
                for (PickupTime pickupTime2 : toBeSaved) {

                    if(pickupTime2.toString().equals(pickupTimeSearchString)){
                        toBeRemoved = pickupTime2;
                    }
                }

                // With no match, remove(null) drops nothing unless the list holds a null entry.
                toBeSaved.remove(toBeRemoved);
            }

            DEFALinkApplication application = getApp();
            TaskCallback callback = new TaskCallback() {

                @Override
                public void onTaskStart() {
                    Dialog.showProgressDialog(PickupTimeActivity.this, getString(R.string.loading), null);

                }

                @Override
                public void onTaskSuccess(Object result) {
                    unitOnline();

                    // The screen closes only after a successful save; the progress dialog is
                    // hidden in onTaskComplete.
                    finish();
                    animateBack();
                }

                @Override
                public void onTaskFail(String msg) {
                    // Only the list-full message keeps the screen open, showing a dialog titled
                    // with R.string.pickup_time_list_full and the original message as its body so
                    // the user can adjust the entry. Any other failure marks the unit offline,
                    // shows the message as a toast and closes the screen.
                    if ((msg != null) && msg.equals(getString(R.string.no_more_than_six_pickuptimes))) {
                        // We display a more relevant error here.
                        String errorMsg = getString(R.string.pickup_time_list_full);

                        // OK only dismisses the dialog; the empty onOk leaves the screen as it is.
                        Dialog.SimpleDialogCallback emtyCallback = new Dialog.SimpleDialogCallback() { public void onOk() { } };
                        AlertDialog.Builder builder = new AlertDialog.Builder(PickupTimeActivity.this);
                        if (errorMsg != null) {
                            builder.setTitle(errorMsg);
                        }
                        builder.setMessage(msg);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new SimpleDialogClickListener(emtyCallback));
                        builder.show();
                    } else {
                        unitOffline();
                        Dialog.displayToast(PickupTimeActivity.this, msg);
                        finish();
                        animateBack();
                    }
                }

                @Override
                public void onTaskComplete() {
                    Dialog.hideProgressDialog();

                }

                @Override
                public void onAuthenticationFailed() {
                    // Reaches PB1Activity's authenticationFailure from inside the anonymous
                    // callback.
                    PickupTimeActivity.super.authenticationFailure();
                }
            };

            SavePickupTimesTask saveTask = new SavePickupTimesTask(application, toBeSaved, callback);
            saveTask.execute();

            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
