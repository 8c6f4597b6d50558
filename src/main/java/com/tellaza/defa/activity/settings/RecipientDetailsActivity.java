/*
 * Edits an existing notification recipient or creates a new one. onCreate reads an optional
 * parcelable recipient from the intent extras and builds an editable RecipientGroup,
 * temporaryRecipient, from it or from blank values. Checkbox changes are written into
 * temporaryRecipient at once through onCheckedChanged, while the text fields are copied in only
 * when Save is pressed. Save validates the form and sends temporaryRecipient through
 * WriteRecipientTask. Delete asks for confirmation and then runs DeleteRecipientTask. Both tasks
 * show a progress dialog while running and return to RecipientListActivity on success.
 */
package com.tellaza.defa.activity.settings;

import com.tellaza.defa.utility.SystemUtils;
import com.tellaza.defa.utility.Validator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.model.RecipientGroup;
import com.tellaza.defa.task.DeleteRecipientTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.WriteRecipientTask;
import com.tellaza.defa.utility.Dialog;

import java.util.regex.Pattern;

public class RecipientDetailsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Set only from the intent extras; null means a new recipient, which also decides whether the
	 * delete menu item is kept.
	 */
	public RecipientGroup originalRecipient;
	/**
	 * Working copy that the checkbox listener and the save path modify, and that the save and
	 * delete tasks receive; onCreate assigns it on both paths.
	 */
	public com.zalsavo.link.model.RecipientGroup temporaryRecipient;
	public CheckBox emergency_email_btn;
	public CheckBox general_email_btn;
	public CheckBox emergency_sms_btn;
	public EditText recipientName;
	public EditText emailAddress;
	public EditText smsNumber_edittxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_recipients_screen);
		
		getSupportActionBar().setTitle(R.string.alert_recipient);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null && !extras.isEmpty()) {
			
			// The key must match the one RecipientListActivity.onItemClick puts into the intent.
			this.originalRecipient = extras.getParcelable("extras_selected_recipient");
		}
		
		this.recipientName = (EditText)findViewById(R.id.recipient_name);
		this.emailAddress = (EditText)findViewById(R.id.email);
		this.emergency_sms_btn = (CheckBox) findViewById(R.id.emergency_sms_btn);
		this.emergency_sms_btn.setOnCheckedChangeListener(this);
		this.smsNumber_edittxt = (EditText)findViewById(R.id.sms_number);
		this.emergency_email_btn = (CheckBox) findViewById(R.id.emergency_email_btn);
		this.emergency_email_btn.setOnCheckedChangeListener(this);
		this.general_email_btn = (CheckBox) findViewById(R.id.general_email_btn);
		this.general_email_btn.setOnCheckedChangeListener(this);

		if(this.originalRecipient != null) {

			this.temporaryRecipient = new com.zalsavo.link.model.RecipientGroup(this.originalRecipient);
			
			com.zalsavo.link.model.RecipientGroup rg = this.temporaryRecipient;
			
			// Detach listeners while filling in the fields so the SMS warning isn't shown
			this.emergency_email_btn.setOnCheckedChangeListener(null);
			this.general_email_btn.setOnCheckedChangeListener(null);
			this.emergency_sms_btn.setOnCheckedChangeListener(null);
			
			if(rg != null) {
				
				this.recipientName.setText(rg.getGroupName());
				this.emailAddress.setText(rg.getEmailAddress());
				this.emergency_email_btn.setChecked(rg.isEmailEmergency());
				this.general_email_btn.setChecked(rg.isEmailGeneral());
				this.smsNumber_edittxt.setText(rg.getSmsMobileNumber());
				this.emergency_sms_btn.setChecked(rg.isSmsEmergency());
			}
			else {
				
				this.recipientName.setText("");
				this.smsNumber_edittxt.setText("");
				this.emergency_sms_btn.setChecked(false);
				this.emailAddress.setText("");
				this.emergency_email_btn.setChecked(false);
				this.general_email_btn.setChecked(false);
			}
			
			// Listeners are reattached only after the fields are filled, so the setChecked calls
			// above never reach onCheckedChanged; the flags they show already come from
			// temporaryRecipient.
			this.emergency_email_btn.setOnCheckedChangeListener(this);
			this.general_email_btn.setOnCheckedChangeListener(this);
			this.emergency_sms_btn.setOnCheckedChangeListener(this);
		}
		else {
			
			// A new recipient starts from blank values with every boolean argument false; checkbox
			// taps later set its flags through onCheckedChanged.
			this.temporaryRecipient = new com.zalsavo.link.model.RecipientGroup(null, null, null, null, false, false, null, null, false, false);
		}
		
		dismissKeyboard();
		// Re-runs onPrepareOptionsMenu now that originalRecipient is known, so the delete item is
		// removed for a new recipient.
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common_recipient_details, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// A new recipient can't be deleted
		if(originalRecipient == null) {
			
			menu.removeItem(R.id.delete);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	public void dismissKeyboard() {
		
		// Hides the soft keyboard using the focused view's window token when there is one,
		// otherwise the decor view's token with no flags.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(getCurrentFocus() != null) {
			
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		else {
			
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Runs the delete in DeleteRecipientTask: the progress dialog opens on start and closes on
	 * complete, success returns to the list screen, and failure shows the task's message as a
	 * toast.
	 */
	public void deleteRecipient(com.zalsavo.link.model.RecipientGroup recipient) {

		new DeleteRecipientTask(this.getApp(), new TaskCallback(){

			@Override
			public void onAuthenticationFailed() {

				authenticationFailure();
			}

			@Override
			public void onTaskStart() {

				Dialog.showProgressDialog(RecipientDetailsActivity.this, getString(R.string.loading), null);
			}

			@Override
			public void onTaskSuccess(Object parameter) {
				
				startActivity(RecipientListActivity.class, true);
			}

			@Override
			public void onTaskFail(String message) {
				
				Dialog.displayToast(getApplication().getBaseContext(), message);
			}

			@Override
			public void onTaskComplete() {
				
				Dialog.hideProgressDialog();
			}

		}, recipient).execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
		case android.R.id.home:
			
			startActivity(RecipientListActivity.class, true);
			
			return true;
			
		case R.id.save:
			
			// Save the modified recipient
			onSaveRecipientClick();
			
			return true;
			
		case R.id.delete:
			
			onDeleteButtonClick();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The demo check comes before the dialog, so nothing is shown in demo mode. Deletion runs only
	 * from the positive button and passes temporaryRecipient, which may hold checkbox changes that
	 * were never saved.
	 */
	public void onDeleteButtonClick() {
		
		dismissKeyboard();

		if (isDemoSession()) {

			Dialog.displayToast(this, getResources().getString(R.string.disabled_in_demo_mode_message));
			return;
		}
		
		// Show confirmation dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.delete_recipient_title);
		builder.setMessage(R.string.delete_recipient);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				
				deleteRecipient(temporaryRecipient);
				
			} 
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// canceled.
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * The form values are copied into temporaryRecipient before any check runs, so a failed check
	 * still leaves them there. The checks run in this order: name, at least one contact, email
	 * format, SMS format, network, demo mode. Only after all of them pass does WriteRecipientTask
	 * run.
	 */
	public void onSaveRecipientClick() {
		
		dismissKeyboard();
		
		// Set the name of the recipient
		
		temporaryRecipient.setGroupName(recipientName.getText().toString().trim().replace("\n", " "));
		
		// Set the email address of the recipient
		String recEmailAddress = emailAddress.getText().toString().trim();
		
		// A blank email becomes null, so the contact check below can test both fields for null.
		if(recEmailAddress.equals("")) {

			recEmailAddress = null;
		}
		
		temporaryRecipient.setEmailAddress(recEmailAddress);
		
		// Set the mobile number of the recipient
		String mobileNo = smsNumber_edittxt.getText().toString().trim();
		
		if(mobileNo.equals("")) {
			
			mobileNo = null;
		}
		
		temporaryRecipient.setSmsMobileNumber(mobileNo);
		
		// check if name is entered
		if(Validator.isNOTNullAndEmpty(temporaryRecipient.getGroupName()) == false) {
			
			Dialog.displayToast(this, getResources().getString(R.string.enter_recipient_name));
			
			return;
		}
		
		// check if contact info has been input
		if(temporaryRecipient.getEmailAddress() == null && temporaryRecipient.getSmsMobileNumber() == null) {
			
			Dialog.displayToast(this, getResources().getString(R.string.not_contact_information_specified));
			
			return;
		}
		
		// Checking the validity of the email address
		if(temporaryRecipient.getEmailAddress() != null) {
			
			String email = temporaryRecipient.getEmailAddress();
			Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
			boolean result = true;
			
			if(email == null) {
			   
				result = false;
			}
			else {
			   
				result = emailPattern.matcher(email).matches();
			}

			if(result == false) {
				
				Dialog.displayToast(this, getResources().getString(R.string.invalid_recipient_email));
				
				return;
			}
		}
		
		// Checking the validity of the SMS number (blank is already null): an optional + and 6-18 digits or spaces
		if(temporaryRecipient.getSmsMobileNumber() != null && !temporaryRecipient.getSmsMobileNumber().matches("\\+?[0-9 ]{6,18}")) {
			
			Dialog.displayToast(this, getResources().getString(R.string.invalid_recipient_sms));
			
			return;
		}
		
		// Check if there's network connection
		if(SystemUtils.isConnectedToNetwork(this) == false) {
			
			Dialog.showAlertDialog(this, getResources().getString(R.string.application_name), getResources().getString(R.string.no_network));

			return;
		}

		if (isDemoSession()) {

			Dialog.displayToast(this, getResources().getString(R.string.disabled_in_demo_mode_message));
			return;
		}
		
		// The callbacks work like those in deleteRecipient, but a failure toast here uses the
		// activity as its context.
		final com.zalsavo.link.model.RecipientGroup rg = temporaryRecipient;
		
		new WriteRecipientTask(this.getApp(), new TaskCallback(){

			@Override
			public void onAuthenticationFailed() {

				authenticationFailure();
			}

			@Override
			public void onTaskStart() {

				Dialog.showProgressDialog(RecipientDetailsActivity.this, getString(R.string.loading), null);
			}

			@Override
			public void onTaskSuccess(Object parameter) {
				
				startActivity(RecipientListActivity.class, true);
			}

			@Override
			public void onTaskFail(String message) {
				
				Dialog.displayToast(RecipientDetailsActivity.this, message);
			}

			@Override
			public void onTaskComplete() {
				
				Dialog.hideProgressDialog();
			}

		}, rg).execute();
	}

	@Override
	public void onBackPressed() {
		
		// Changing activities
		startActivity(RecipientListActivity.class, true);
		
		// The list activity is started first, and then the default back handling closes this
		// screen.
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		
		if(buttonView == general_email_btn) {
			
			temporaryRecipient.setEmailGeneral(buttonView.isChecked());
		}
		else if(buttonView == emergency_email_btn) {
			
			temporaryRecipient.setEmailEmergency(buttonView.isChecked());
		}
		else if(buttonView == emergency_sms_btn) {
			
			if(buttonView.isChecked()) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(R.string.sms_cost_warning_title);
				builder.setCancelable(false);
				builder.setMessage(R.string.sms_cost_warning);
				builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						
						temporaryRecipient.setSmsEmergency(buttonView.isChecked());
					} 
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// setChecked(false) fires this listener again with the box unchecked,
						// which takes the else branch below.
						buttonView.setChecked(false);
						dialog.dismiss();
					}
				});
				
				builder.create().show();
			}
			else {
				
				temporaryRecipient.setSmsEmergency(buttonView.isChecked());
			}
		}
	}
}
