/*
 * Edits one calendar entry or creates a new one, using a date picker, a time picker and a
 * two-state seek bar for the entry's on/off flag. On each resume it fetches and sorts the entries,
 * and if the launching intent has extras it loads the entry at the given index. Saving checks the
 * chosen time against a window around now and writes the whole list back. The result code it sets
 * tells CalendarActivity whether to reload.
 */
package com.tellaza.defa.switchy.activity;

import com.tellaza.defa.utility.TimeFormatter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalsavo.link.model.CalendarEntry;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.task.WriteCalendarEntriesTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.seekbar.StateSeekBar;
import com.tellaza.defa.ui.seekbar.StateSeekBarAdapter;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EditCalendarEventActivity extends SwitchyActivity {

	/**
	 * State 0 is "in" and maps to onOff true; state 1 is "away" and maps to false.
	 */
	public StateSeekBar eventState;
	/**
	 * The only time the dialogs and labels read and write; reset to the current time on every
	 * resume.
	 */
	public Calendar selectedDateTime = null;
	/**
	 * Stays null when adding; onSave uses that to decide between editing in place and appending.
	 */
	public CalendarEntry entry;
	/**
	 * Stays null if the first fetch fails, which onSave treats as the unit being offline.
	 */
	public List<CalendarEntry> calendarEntries;

	@Override
	public void onBackPressed() {
		onCancel();
	}

	public void onCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
		animateBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.calendar_edit_event_activity);
		eventState = (StateSeekBar) findViewById(R.id.event_state);
		final List<String> states = new ArrayList<String>();
		states.add(getString(R.string.in));
		states.add(getString(R.string.away));
		final StateSeekBarAdapter adapter = new StateSeekBarAdapter(this, states);
		eventState.setAdapter(adapter);
		eventState.configureViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.switchy_calendar_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onCancel();
			return true;
		case R.id.save:
			onSave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		selectedDateTime = new GregorianCalendar();

		getSupportActionBar().setTitle(R.string.add_event);
		try {
			calendarEntries = getUnit().getSwitchyService().getCalendarEntries();
			Collections.sort(calendarEntries);
		} catch (Exception e) {
			// On a failed fetch the title and date labels are left untouched and the seek bar
			// keeps its previous state.
			return;
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			getSupportActionBar().setTitle(R.string.edit_event);

			try {
				// Entry at the sorted index sent by CalendarActivity; an index past the end is
				// caught below and sends the user back to the list.
				final int id = extras.getInt("id");
				entry = calendarEntries.get(id);
				selectedDateTime.setTimeInMillis(entry.getDateTime().getTime());
				eventState.setState(entry.isOnOff() ? 0 : 1);
			} catch (IndexOutOfBoundsException e) {
				Dialog.displayToast(this, getString(R.string.could_not_find_calendar_entry));
				startActivity(CalendarActivity.class, true);
			}
		}
		updateState();
	}

	public void onSave() {
		if (calendarEntries == null) {
			unitOffline();
			return;
		}
		boolean valid = true;

		// Accepted range: from one minute ago up to six months ahead
		Calendar minimum = new GregorianCalendar();
		// For example, at 10:00 a chosen time of 9:59 passes and 9:58 is rejected; the upper bound
		// is the same clock time six months ahead.
		minimum.add(Calendar.MINUTE, -1);

		Calendar maximum = new GregorianCalendar();
		maximum.add(Calendar.MONTH, 6);

		if (selectedDateTime.getTimeInMillis() < minimum.getTimeInMillis()) {
			Toast.makeText(this, R.string.date_in_past_or_too_far_future, Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (selectedDateTime.getTimeInMillis() > maximum.getTimeInMillis()) {
			Toast.makeText(this, R.string.date_in_past_or_too_far_future, Toast.LENGTH_SHORT).show();
			valid = false;
		}

		if (valid) {
			if (entry != null) {
				// The entry is the same object held in calendarEntries, so changing it here
				// changes the list that is written below.
				entry.setOnOff(eventState.getState() == 0 ? true : false);
				entry.setDateTime(new Date(selectedDateTime.getTimeInMillis()));
			} else {
				calendarEntries.add(new CalendarEntry(selectedDateTime.getTime(), eventState.getState() == 0 ? true : false));
			}

			// The complete list is sent, so a new entry is saved together with all existing ones.
			new WriteCalendarEntriesTask(getApp(), new TaskCallback<Void>() {

				@Override
				public void onAuthenticationFailed() {
					authenticationFailure();
				}

				@Override
				public void onTaskComplete() {
					Dialog.hideProgressDialog();
					finish();
					animateBack();
				}

				@Override
				public void onTaskFail(String error) {
					setResult(RESULT_CANCELED);
					unitOffline();
				}

				@Override
				public void onTaskStart() {
					Dialog.showProgressDialog(EditCalendarEventActivity.this, getString(R.string.loading), null);
				}

				@Override
				public void onTaskSuccess(Void result) {
					// RESULT_OK makes CalendarActivity's onActivityResult fetch the list again.
					setResult(RESULT_OK);
					unitOnline();
				}
			}, calendarEntries).execute();
		}
	}

	public void showDatePicker(View v) {
		final DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based like Calendar.MONTH, so they are stored
				// unchanged; the hour and minute are kept.
				selectedDateTime.set(Calendar.YEAR, year);
				selectedDateTime.set(Calendar.MONTH, monthOfYear);
				selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateState();
			}
		};

		final DatePickerDialog datePicker = new DatePickerDialog(this, onDateSet, selectedDateTime.get(Calendar.YEAR),
				selectedDateTime.get(Calendar.MONTH), selectedDateTime.get(Calendar.DAY_OF_MONTH));
		datePicker.setTitle(R.string.enter_date);
		datePicker.show();
	}

	public void showTimePicker(View v) {
		final TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only hour and minute change; the chosen date and the seconds carried over from
				// the resume time stay as they were.
				selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				selectedDateTime.set(Calendar.MINUTE, minute);
				updateState();
			}
		};

		final TimePickerDialog timePicker = new TimePickerDialog(this, onTimeSet, selectedDateTime.get(Calendar.HOUR_OF_DAY),
				selectedDateTime.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
		timePicker.setTitle(R.string.enter_time);
		timePicker.show();
	}

	/**
	 * Called after each picker change and at the end of onResume, so the labels always show
	 * selectedDateTime.
	 */
	public final void updateState() {
		final TextView date = (TextView) findViewById(R.id.date);
		date.setText(TimeFormatter.formatDate(this, selectedDateTime.getTime()));

		final TextView time = (TextView) findViewById(R.id.time);
		time.setText(TimeFormatter.formatTime(this, selectedDateTime.getTime()));
	}
}
