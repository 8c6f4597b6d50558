/*
 * Abstract base for settings screens that fills the window with a single ListView. Subclasses pass
 * a SettingsAdapter to setAdapter; the one-argument form adds a click listener that opens the
 * tapped SettingItem's intentClass. The Home button returns to the dashboard.
 */
package com.tellaza.defa.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellaza.defa.R;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.adapter.SettingsAdapter;

public abstract class SettingsActivity extends BaseActivity {
	
	/**
	 * One row of a settings list: image and text resource ids plus the activity to open when the
	 * row is tapped.
	 */
	public class SettingItem {

		public int imageResource;
		public int textResource;
		public Class<? extends Activity> intentClass;
		
		public SettingItem(int imageRes, int textRes, Class<? extends Activity> iClass) {
			
			this.imageResource = imageRes;
			this.textResource = textRes;
			this.intentClass = iClass;
		}
	}
	
	public ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The inflated list has no parent and becomes the entire content view.
		this.list = (ListView)getLayoutInflater().inflate(R.layout.list_view, null);
		setContentView(this.list);
		
		getSupportActionBar().setTitle(R.string.settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void setAdapter(SettingsAdapter adapter) {
		
		setAdapter(adapter, new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// Assumes the adapter's items are SettingItem instances; any other type throws a
				// ClassCastException.
				SettingItem item = (SettingItem) list.getAdapter().getItem(pos);
				
				startActivity(item.intentClass, false);
			}
		});
	}

	public void setAdapter(SettingsAdapter adapter, AdapterView.OnItemClickListener listener) {
		
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(listener);
	}

	/**
	 * Replaces the title set in onCreate, so it must be called after super.onCreate.
	 */
	public void setHeading(int headingResource) {
		
		getSupportActionBar().setTitle(headingResource);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
		case android.R.id.home:
			
			startDashboard();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

}
