/*
 * Shows the unit's calendar entries in a list, opens the editor for adding or changing one, and
 * deletes entries through a contextual action mode. Every change is saved by writing the whole
 * remaining list back with WriteCalendarEntriesTask, after which the list is fetched again from
 * the service. The adapter's selection state is shared between the long-press handler, the delete
 * action and the teardown of the action mode.
 */
package com.tellaza.defa.switchy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsavo.link.model.CalendarEntry;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.adapter.CalendarAdapter;
import com.tellaza.defa.switchy.task.WriteCalendarEntriesTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarActivity extends SwitchyActivity implements ActionMode.Callback,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Rebuilt on every reload, so selection state held in it does not survive a reload.
	 */
	public CalendarAdapter adapter;
	/**
	 * Kept sorted after each fetch so that a list position matches the index the editor resolves
	 * after it sorts its own copy.
	 */
	public List<CalendarEntry> calendarEntries = new ArrayList<CalendarEntry>();
	/**
	 * Non-null only while the delete action mode is open; a second long press is refused while it
	 * is set.
	 */
	public ActionMode actionMode;
	public ListView listView;

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.delete) {

			int selectionCount = 0;
			// The selection array can hold false entries, so true values are counted instead of
			// using its size.
			for (int i = 0; i < adapter.selection.size(); i++) {
				if (adapter.selection.valueAt(i)) {
					selectionCount++;
				}
			}
			if (selectionCount > 0) {
				// Deletion writes back only the unselected entries; the service gets the full
				// remaining list, not a list of removals.
				calendarEntries = adapter.getUnselectedEntries();
				new WriteCalendarEntriesTask(getApp(), new TaskCallback<Void>() {

					@Override
					public void onAuthenticationFailed() {
						authenticationFailure();
					}

					@Override
					public void onTaskComplete() {
						if (actionMode != null) {
							actionMode.finish();
						}
						Dialog.hideProgressDialog();
						reloadDataFromAPI();
					}

					@Override
					public void onTaskFail(String error) {
						unitOffline();
					}

					@Override
					public void onTaskStart() {
						Dialog.showProgressDialog(CalendarActivity.this, getString(R.string.loading), null);
					}

					@Override
					public void onTaskSuccess(Void result) {
						unitOnline();
					}

				}, calendarEntries).execute();
			} else
				mode.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled edit returns RESULT_CANCELED and skips the refetch.
		if (resultCode == Activity.RESULT_OK) {
			reloadDataFromAPI();
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(SwitchyDashboardActivity.class, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);

		getSupportActionBar().setTitle(R.string.calendar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.calendar_list);
		listView.setEmptyView(findViewById(R.id.calendar_list_no_events_layout));

		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getMenuInflater().inflate(R.menu.cab_delete_from_list, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.switchy_calendar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Resetting the selection here clears the checked state however the mode ends, whether by
		// delete, back or done.
		adapter.selectionMode = false;
		adapter.selection = new SparseBooleanArray();
		adapter.notifyDataSetChanged();
		actionMode = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EditCalendarEventActivity.class);
		// The list position is passed as the index; the editor sorts its fetched list the same way
		// to find the same entry.
		intent.putExtra("id", position);
		startActivityForResult(intent, 1);
		animateForward();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false while a mode is open leaves the long press unhandled and keeps the
		// current selection unchanged.
		if (actionMode != null)
			return false;

		adapter.selectionMode = true;
		adapter.notifyDataSetChanged();
		adapter.selection.put(position, true);
		adapter.notifyDataSetChanged();

		actionMode = startActionMode(this);

		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			// Adding is allowed only below six entries, e.g. with 5 shown the editor opens, with 6
			// a toast reports the limit of 6.
			if (listView.getAdapter() != null && listView.getAdapter().getCount() < 6) {
				Intent intent = new Intent(this, EditCalendarEventActivity.class);
				startActivityForResult(intent, 0);
				animateForward();
			} else
				Dialog.displayToast(this, String.format(getString(R.string.maximum_calendar_entries), 6));
			break;
		case android.R.id.home:
			startActivity(SwitchyDashboardActivity.class, true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		mode.setTitle(R.string.select_calendar_events_to_clear);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadDataFromAPI();
	}

	public final void reloadDataFromAPI() {
		try {
			calendarEntries = getUnit().getSwitchyService().getCalendarEntries();
			Collections.sort(calendarEntries);
			// The menu is rebuilt only after a successful fetch.
			invalidateOptionsMenu();
		} catch (Exception e) {
			// Any failure from the service shows an empty list, which displays the no-events view
			// set in onCreate.
			calendarEntries = new ArrayList<CalendarEntry>();
		}
		adapter = new CalendarAdapter(this, calendarEntries);
		listView.setAdapter(adapter);
	}
}
