/*
 * Shows the unit's most recent GPS fix in a list and lets the user share it as plain text.
 * onCreate binds a GpsStatusAdapter to the fix held by the unit's PB1 service. The share menu
 * action reads the fix from the service again at click time and builds a subject and body from it.
 * Back and up navigation both finish the activity with the reverse animation.
 */
package com.tellaza.defa.pb1.activity;

import com.tellaza.defa.utility.GpsUtility;
import com.tellaza.defa.utility.TimeFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.pb1.GpsFix;
import com.tellaza.defa.R;
import com.tellaza.defa.pb1.adapter.GpsStatusAdapter;

public class GpsStatusActivity extends PB1Activity {
	@Override
	public void onBackPressed() {
		this.finish();
		animateBack();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_status);

		this.getSupportActionBar().setTitle(R.string.location_data);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView list = (ListView) this.findViewById(R.id.list);

		// getUnit returns null when the current unit is not a PB1 unit; the list then gets no
		// adapter and stays empty.
		if (this.getUnit() != null) {
			final GpsStatusAdapter adapter = new GpsStatusAdapter(this, this.getUnit().getPB1Service().getGpsFix());
			list.setAdapter(adapter);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pb1_gps_status, menu);
		// The share item is inflated first, and super's result then decides whether the menu is
		// shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			animateBack();
			return true;
		case R.id.share:
			this.onShareButtonClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onShareButtonClick() {
		// Sharing needs both a PB1 unit and a fix; if either is missing, nothing happens and no
		// chooser opens.
		if (this.getUnit() == null) {
			return;
		}
		GpsFix gpsFix = this.getUnit().getPB1Service().getGpsFix();

		if (gpsFix != null) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			UnitInfo unitInfo = this.getUnit().getUnitService().getUnitInfo();

			// Alias and registration number are each added with a leading space only when
			// non-null, so with both null the subject is just the prefix and a colon; with alias
			// "Van" and no registration it reads "prefix: Van".
			String shareTitle = this.getString(R.string.location_of_prefix) + ":"
					+ (unitInfo.getAlias() != null ? (" " + unitInfo.getAlias()) : "")
					+ (unitInfo.getRegistrationNumber() != null ? (" " + unitInfo.getRegistrationNumber()) : "");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);

			// The map link is the URL template with "latitude,longitude" appended directly to it.
			// Formatted date, time, coordinates, speed and direction then follow one per line.
			// Direction is a string resource id that GpsUtility picks from the fix.
			String shareBody = this.getString(R.string.see_position_in_google_maps) + ":\n"
					+ this.getString(R.string.google_maps_search_url_template) + gpsFix.getLatitude() + ","
					+ gpsFix.getLongitude() + "\n\n" + this.getString(R.string.date) + ": "
					+ TimeFormatter.formatDate(this, gpsFix.getTimestamp()) + "\n"
					+ this.getString(R.string.time) + ": "
					+ TimeFormatter.formatTime(this, gpsFix.getTimestamp()) + "\n"
					+ this.getString(R.string.latitude) + ": "
					+ GpsUtility.getLatitudeString(this, gpsFix) + "\n"
					+ this.getString(R.string.longitude) + ": "
					+ GpsUtility.getLongitudeString(this, gpsFix) + "\n"
					+ this.getString(R.string.speed) + ": "
					+ GpsUtility.getSpeedString(this, gpsFix) + "\n"
					+ this.getString(R.string.direction) + ": "
					+ this.getString(GpsUtility.getCourseStringResource(gpsFix)) + "\n";

			i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

			// createChooser makes the app picker appear on every share, titled with
			// share_location.
			startActivity(Intent.createChooser(i, this.getString(R.string.share_location)));
		}

	}
}
