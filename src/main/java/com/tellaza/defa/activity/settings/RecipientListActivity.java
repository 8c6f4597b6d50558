/*
 * Lists notification recipient groups and refetches them with GetNotificationRecipientGroupsTask
 * on every onResume, so changes made on the details screen show up on return. Each fetched item is
 * wrapped in this package's RecipientGroup and added to a fresh adapter. Tapping a row passes that
 * item as a parcelable extra to RecipientDetailsActivity, and the add item opens the same screen
 * with no extra to create a new recipient.
 */
package com.tellaza.defa.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.adapter.RecipientsListAdapter;
import com.tellaza.defa.model.RecipientGroup;
import com.tellaza.defa.task.GetNotificationRecipientGroupsTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.List;

public class RecipientListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recipient_list_screen);
		
		getSupportActionBar().setTitle(R.string.alert_recipients);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.listView = (ListView)findViewById(R.id.recipients_ListView);
		this.listView.setOnItemClickListener(this);

		// An empty adapter fills the list until the first fetch result replaces it.
		ArrayAdapter<RecipientGroup> adapter = new RecipientsListAdapter(this, new ArrayList<RecipientGroup>());
		
		this.listView.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		//Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common_alert_recipients, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		new GetNotificationRecipientGroupsTask(this.getApp(), new TaskCallback(){

			@Override
			public void onAuthenticationFailed() {

				authenticationFailure();
			}

			@Override
			public void onTaskStart() {

				Dialog.showProgressDialog(RecipientListActivity.this, getResources().getString(R.string.please_wait_for_recipients), null);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onTaskSuccess(Object parameter) {
				
				ArrayAdapter<RecipientGroup> adapter =
						new RecipientsListAdapter(RecipientListActivity.this, new ArrayList<RecipientGroup>());
				
				// Unchecked cast: the task's success parameter must be a list of the other
				// RecipientGroup type, or a ClassCastException is thrown here.
				for(com.zalsavo.link.model.RecipientGroup r : (List<com.zalsavo.link.model.RecipientGroup>) parameter) {

					adapter.add(new RecipientGroup(r));
				}
				
				listView.setAdapter(adapter);
			}

			@Override
			public void onTaskFail(String message) {
				
				// On failure the list is emptied, so rows from an earlier load are not left on
				// screen.
				ArrayAdapter<RecipientGroup> adapter =
						new RecipientsListAdapter(RecipientListActivity.this, new ArrayList<RecipientGroup>());
				
				listView.setAdapter(adapter);
				
				Dialog.displayToast(RecipientListActivity.this, message);
			}

			@Override
			public void onTaskComplete() {
				
				Dialog.hideProgressDialog();
				
				// The empty view is attached only after a load finishes, so the "no recipients"
				// view is not shown while loading.
				listView.setEmptyView(findViewById(R.id.empty_recipient));
			}

		}).execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
		case android.R.id.home:
			
			backToSettings();
			
			return true;
			
		case R.id.add:
			
			// No extra is passed, so the details screen treats this as a new recipient and removes
			// its delete item.
			startActivity(RecipientDetailsActivity.class, false);
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		
		backToSettings();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
		
		Intent intent = new Intent(this, RecipientDetailsActivity.class);
		// Reads from whichever adapter is current, since each onResume fetch replaces it.
		RecipientGroup recipient = ((RecipientsListAdapter)this.listView.getAdapter()).getItem(p);
		intent.putExtra("extras_selected_recipient", recipient);
		
		startActivity(intent, false);
	}

}
