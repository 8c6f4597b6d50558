/*
 * Lists a unit's editable names and lets the user change them through a text dialog. The list
 * always holds the unit alias and, for DefaLinkSwitchy units, the general-purpose alarm input
 * alias. Tapping a row opens an edit dialog that starts the matching set-alias task, or shows a
 * notice in demo sessions. The activity is itself the task callback: it shows progress on start,
 * an alert on failure, and rebuilds the list from the unit's info on success so the new alias
 * shows.
 */
package com.tellaza.defa.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.adapter.BasicNameValueAdapter;
import com.tellaza.defa.switchy.task.SetGPAIAliasTask;
import com.tellaza.defa.task.SetUnitAliasTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;

import org.apache.http.message.BasicNameValuePair;

public class GeneralSettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener, TaskCallback {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_settings);		
		getSupportActionBar().setTitle(R.string.general_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
        // If the list cannot be built, it stays empty with no notice.
        try {
        	setNewAdapter();
        } catch (Exception e) {
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case android.R.id.home:
				backToSettings();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		backToSettings();	
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long item) {
		// The tapped row is identified by its label text compared with the resource strings. For a
		// PB1 unit, any row opens the unit alias dialog.
		UnitInfo unitInfo = getUnit().getUnitService().getUnitInfo();
		GeneralSettingsAdapter adapter = (GeneralSettingsAdapter) ((ListView) findViewById(R.id.general_settings_list)).getAdapter();
		
		// SmartBase units share this branch, but their list holds only the unit alias row, so only
		// the second case can match for them.
		if (unitInfo.getApplicationType().equals(ApplicationType.DefaLinkSwitchy) || unitInfo.getApplicationType().equals(ApplicationType.DefaLinkSmartBase)) {
			if (((BasicNameValuePair) adapter.getItem(position)).getName().equals(getResources().getString(R.string.general_purpose_alarm_input_alias))) {
				showEditDialog(unitInfo.getGPAIAlias(), getResources().getString(R.string.edit_general_purpose_alarm_input_alias), 
						getResources().getString(R.string.switchy_edit_general_purpose_alarm_input_alias_description), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The input is looked up on the shown dialog, because showEditDialog keeps
						// its own reference local.
						EditText input = (EditText) ((android.app.Dialog) dialog).findViewById(R.id.text_input_dialog_input);
						
						// Demo sessions only get a notice, and no alias is sent.
						if (isDemoSession()){
							Dialog.displayToast(GeneralSettingsActivity.this, getResources().getString(R.string.disabled_in_demo_mode_message));
						} else {
							new SetGPAIAliasTask(getApp(), GeneralSettingsActivity.this, input.getText().toString()).execute();
						}
					}
				});	
			} else if(((BasicNameValuePair) adapter.getItem(position)).getName().equals(getResources().getString(R.string.unit_alias))) {
				showEditDialog(unitInfo.getAlias(), getResources().getString(R.string.edit_unit_alias), 
						getResources().getString(R.string.switchy_unit_alias_description), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText input = (EditText) ((android.app.Dialog) dialog).findViewById(R.id.text_input_dialog_input);
						
						if (isDemoSession()) {
							Dialog.displayToast(GeneralSettingsActivity.this, getResources().getString(R.string.disabled_in_demo_mode_message));
						} else {		
							new SetUnitAliasTask(getApp(), GeneralSettingsActivity.this, input.getText().toString()).execute();
						}
					}
				});
			}
		} else if (unitInfo.getApplicationType().equals(ApplicationType.DEFA_PB1)) {
            // Unlike the Switchy path, this dialog's title uses the plain unit alias label.
            showEditDialog(unitInfo.getAlias(), getResources().getString(R.string.unit_alias),
                    getResources().getString(R.string.portable_base_unit_alias_description), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText input = (EditText) ((android.app.Dialog) dialog).findViewById(R.id.text_input_dialog_input);

                    if (isDemoSession()) {
                        Dialog.displayToast(GeneralSettingsActivity.this, getResources().getString(R.string.disabled_in_demo_mode_message));
                    } else {
                        new SetUnitAliasTask(getApp(), GeneralSettingsActivity.this, input.getText().toString()).execute();
                    }
                }
            });
        }
	}
	
	/**
	 * The click listener is attached again on each rebuild, so the new adapter's rows stay
	 * clickable.
	 */
	public final void setNewAdapter() {
		ListView list = (ListView) findViewById(R.id.general_settings_list);
		GeneralSettingsAdapter adapter = new GeneralSettingsAdapter(this, getUnit().getUnitService().getUnitInfo());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * The field is pre-filled with the current alias and the cursor is placed at its end. Save
	 * runs the given listener and Cancel only closes the dialog.
	 */
	public final void showEditDialog(String alias, String dialogTitle, String dialogDescription, DialogInterface.OnClickListener dialogListener) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		View layout = getLayoutInflater().inflate(R.layout.descriptive_text_dialog, null);		

		final EditText input = (EditText) layout.findViewById(R.id.text_input_dialog_input);	
		
		TextView description = (TextView) layout.findViewById(R.id.text_input_dialog_description);

		alert.setTitle(dialogTitle);
		
		input.setText(alias);
		description.setText(dialogDescription);
		input.setSelection(input.getText().length());
		alert.setView(layout);

		alert.setPositiveButton(R.string.save, dialogListener);

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}
	
	public class GeneralSettingsAdapter extends BasicNameValueAdapter {
		
		public GeneralSettingsAdapter(Context context, UnitInfo unitInfo) {
			super(context, true);			
			this.clear();
			
			// The alias row is always first. The GPAI row is added only for DefaLinkSwitchy, which
			// is what onItemClick relies on when it matches labels.
			this.add(new BasicNameValuePair(this.getContext().getString(R.string.unit_alias), unitInfo.getAlias()));
			if (unitInfo.getApplicationType().equals(ApplicationType.DefaLinkSwitchy)) {
				this.add(new BasicNameValuePair(this.getContext().getString(R.string.general_purpose_alarm_input_alias), unitInfo.getGPAIAlias()));
			}
		}
	}
	
	@Override
	public void onAuthenticationFailed() {
		authenticationFailure();
	}

	@Override
	public void onTaskStart() {
		Dialog.showProgressDialog(this, getString(R.string.loading), null);
	}

	/**
	 * Task failures are shown in an alert dialog, while the progress dialog is closed separately
	 * in onTaskComplete.
	 */
	@Override
	public void onTaskFail(String errorMessage) {		
		Dialog.showAlertDialog(this, getResources().getString(R.string.error), errorMessage);
	}

	@Override
	public void onTaskComplete() {
		Dialog.hideProgressDialog();
	}

	/**
	 * Success of either alias task reloads the list from the unit's info, so the saved alias
	 * becomes visible.
	 */
	@Override
	public void onTaskSuccess(Object result){    
		String s = (String) result;
		onTaskSuccess();
	}

	public void onTaskSuccess() {
		setNewAdapter();
	}
}
