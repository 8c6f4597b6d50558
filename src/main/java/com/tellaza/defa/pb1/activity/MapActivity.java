/*
 * Shows the unit's last GPS position on a Google map with a colour-coded marker, an accuracy
 * circle and an info window that holds a looked-up address and the fix age. onCreate checks for
 * Play services and requests the map asynchronously. onMapReady stores the map and registers the
 * callbacks. onMapLoaded then draws the cached fix, or calls onRefreshButtonClick to read a new
 * one through ReadGpsTask. Once a position is known, updateMarker, updateCameraPosition and
 * fetchAddressFromUnit run. The address task writes into the address field and calls
 * updateSnippet, which writes into the marker, so the marker must exist first.
 */
package com.tellaza.defa.pb1.activity;

import com.tellaza.defa.utility.GpsUtility;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalsavo.link.model.pb1.GpsFix;
import com.tellaza.defa.R;
import com.tellaza.defa.pb1.adapter.InfoWindowAdapter;
import com.tellaza.defa.pb1.task.GetAddressFromLocationTask;
import com.tellaza.defa.pb1.task.ReadGpsTask;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.utility.Dialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

public class MapActivity extends PB1Activity
		implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

	public static final String	TAG				= MapActivity.class.getName();

	/**
	 * Radius of the accuracy circle, copied from the latest valid fix; it stays 0 until such a fix
	 * has been read.
	 */
	public int					accuracy		= 0;
	/**
	 * The circle and the marker are added to the map once by updateMarker and then only moved and
	 * restyled.
	 */
	public Circle				accuracyCircle;
	public GoogleMap			map;
	public Marker				marker;
	/**
	 * Stays null until updateCoordinates sees a valid fix; camera, marker and address updates all
	 * depend on it.
	 */
	public LatLng				unitPosition;
	/**
	 * First line of the marker snippet; it holds placeholder strings while a lookup runs and after
	 * one fails.
	 */
	public String				address			= "";


	/**
	 * Reverse-geocodes unitPosition. Each callback stage sets address to "awaiting", to the result
	 * or to "unavailable", and then redraws the snippet.
	 */
	public final void fetchAddressFromUnit() {
		try {
			new GetAddressFromLocationTask(this.getApp(), this.unitPosition, new TaskCallback() {

				@Override
				public void onAuthenticationFailed() {
					MapActivity.this.authenticationFailure();
				}

				@Override
				public void onTaskComplete() {
					MapActivity.this.updateSnippet();
				}

				@Override
				public void onTaskFail(String message) {
					// The task's failure message is shown in parentheses before the address falls
					// back to the unavailable text.
					Dialog.displayToast(MapActivity.this.getApp(),
							MapActivity.this.getString(R.string.address_lookup_failed) + " (" + message + ")");
					MapActivity.this.address = getString(R.string.address_unavailable);
					MapActivity.this.updateSnippet();
				}

				@Override
				public void onTaskStart() {
					MapActivity.this.address = getString(R.string.awaiting_address);
					MapActivity.this.updateSnippet();
				}

				@Override
				public void onTaskSuccess(Object result) {
					// The task result is taken as the address text itself.
					String address = (String) result;
					MapActivity.this.address = address;
					MapActivity.this.updateSnippet();
				}

			}).execute();
		} catch (Exception e) {
			Dialog.displayToast(this.getApp(), e.getMessage());
			address = getString(R.string.address_unavailable);
			updateSnippet();
		}
	}

	/**
	 * Pixels divided by xdpi give inches, and times 2.54 give centimetres. For example, 1080 px at
	 * 420 dpi gives 2.571 in, which is 6.53 cm, times 150 is about 979 m.
	 */
	public int getTargetMapWidthInMeters() {
		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);
		// screen width in centimetres, at 150 metres per centimetre
		int targetMapWidthInMeters = (int) ((d.widthPixels / d.xdpi) * 2.54F * 15000.0F / 100.0F);
		return targetMapWidthInMeters;
	}

	@Override
	public void locationPermissionAccepted() {
		super.locationPermissionAccepted();
		// Relies on map being set; onMapReady assigns it before it calls
		// checkDeviceLocationPermission.
		this.map.setMyLocationEnabled(true);

	}

	@Override
	public void locationPermissionAlreadyEnabled() {
		super.locationPermissionAlreadyEnabled();
		this.map.setMyLocationEnabled(true);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.animateBack();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setTitle(R.string.finder_feature_name);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The layout is set whatever the result, so that on failure the map view can be hidden and
		// the error message shown.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		setContentView(R.layout.finder_activity);
		if (errorCode == ConnectionResult.SUCCESS) {
			SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		} else {
			this.findViewById(R.id.map).setVisibility(View.GONE);
			this.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
			// getErrorDialog returns null when Play services offers no resolution dialog for the
			// code; the whole screen is then replaced by the gms_missing layout.
			android.app.Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);
			if (errorDialog != null)
				errorDialog.show();
			else
				this.setContentView(R.layout.gms_missing);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pb1_finder, menu);
		// Returning true shows the inflated finder menu.
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only the unit's own marker opens the GPS status screen.
		if (marker.equals(this.marker)) {
			this.startActivity(new Intent(this, GpsStatusActivity.class));
			this.animateForward();
		}
	}


	@Override
	public void onMapLoaded() {
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

		if (status == ConnectionResult.SUCCESS) {
			// With a valid cached fix the map is drawn at once; otherwise a new reading is
			// requested from the unit. The marker is created before the address lookup because
			// updateSnippet writes into it.
			this.updateCoordinates();
			if (this.unitPosition != null) {
				this.updateMarker();
				this.fetchAddressFromUnit();
				this.updateCameraPosition();
			} else
				this.onRefreshButtonClick();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		if (this.map != null) {

			this.checkDeviceLocationPermission();

			this.map.setOnMapLoadedCallback(this);

			this.map.getUiSettings().setMyLocationButtonEnabled(true);
			this.map.setOnInfoWindowClickListener(this);
			this.map.setInfoWindowAdapter(new InfoWindowAdapter(this));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			this.animateBack();
			return true;
		case R.id.refresh:
			this.onRefreshButtonClick();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads a new fix through ReadGpsTask and shows a progress dialog while it runs. On success
	 * the unit is marked online and the map is redrawn from the service's fix. On failure the unit
	 * is marked offline and a toast is shown.
	 */
	public void onRefreshButtonClick() {
		new ReadGpsTask(this.getApp(), this.getUnit(), new TaskCallback() {

			@Override
			public void onAuthenticationFailed() {
				MapActivity.this.authenticationFailure();
			}

			@Override
			public void onTaskComplete() {
				Dialog.hideProgressDialog();
			}

			@Override
			public void onTaskFail(String message) {
				MapActivity.this.unitOffline();
				// A null or empty message gives a bare data_unavailable toast; "timeout" would add
				// " (timeout)".
				message = (message != null && !message.equals("")) ? (" (" + message + ")") : "";
				Dialog.displayToast(MapActivity.this,
						MapActivity.this.getString(R.string.data_unavailable) + message);
			}

			@Override
			public void onTaskStart() {
				Dialog.showProgressDialog(MapActivity.this, MapActivity.this.getString(R.string.loading), null);
			}

			@Override
			public void onTaskSuccess(Object result) {
				MapActivity.this.unitOnline();

				MapActivity.this.updateCoordinates();
				// unitPosition is null here only if no valid fix has ever been read, because an
				// invalid fix leaves the previous position in place.
				if (MapActivity.this.unitPosition == null) {
					Dialog.displayToast(MapActivity.this, MapActivity.this.getString(R.string.data_unavailable));
				} else {
					MapActivity.this.updateMarker();
					MapActivity.this.updateCameraPosition();
					MapActivity.this.fetchAddressFromUnit();
				}
			}

		}).execute();

	}

	/**
	 * Builds bounds from two points offset by minus and plus half the target width from the unit
	 * and animates with zero padding. For a width of 979 m, the offsets are -489 and 489 because
	 * of integer division.
	 */
	public final void updateCameraPosition() {
		if (this.unitPosition != null && this.map != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int targetMapWidthInMeters = this.getTargetMapWidthInMeters();
			LatLng topLeft = GpsUtility.getLatLngWithOffset(this.unitPosition,
					(0 - (targetMapWidthInMeters / 2)));
			builder.include(topLeft);

			LatLng bottomRight = GpsUtility.getLatLngWithOffset(this.unitPosition,
					(targetMapWidthInMeters / 2));
			builder.include(bottomRight);
			this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
		}
	}

	/**
	 * Only a non-null, valid fix updates position and accuracy; otherwise the old values remain.
	 * Exceptions are logged and leave both fields untouched.
	 */
	public final void updateCoordinates() {
		try {
			GpsFix fix = this.getUnit().getPB1Service().getGpsFix();
			if (fix != null && fix.isFixValid()) {
				this.unitPosition = new LatLng(fix.getLatitude(), fix.getLongitude());
				accuracy = fix.getAccuracy();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	public final void updateMarker() {
		if (this.map != null) {
			try {
				if (this.getUnit().getPB1Service().getGpsFix().isFixValid()) {
					// Age is now minus the fix timestamp; a fix six minutes old gives 360000 ms,
					// which is above 300000, so the hue is 0.
					long gpsAgeMillis = new Date().getTime()
							- this.getUnit().getPB1Service().getGpsFix().getTimestamp().getTime();
					// fixes older than five minutes get a red marker, newer ones a violet one
					float hue = (gpsAgeMillis > (5 * 60 * 1000)) ? 0f : 270f;

					BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(hue);

					// The first valid fix creates the marker, titled with the alias or with the
					// unit id when the alias is null or blank. Later calls only move the marker
					// and change its icon, so the title is not refreshed.
					if (this.marker == null) {
						String title = this.getUnit().getUnitService().getUnitInfo().getAlias();
						if (title == null || title.trim().equals("")) {
							title = this.getUnit().getUnitService().getUnitInfo().getUnitId().toString();
						}
						this.marker = map.addMarker(new MarkerOptions()
								.title(title)
								.position(this.unitPosition)
								.icon(bitmapDescriptor));
					} else {
						this.marker.setPosition(this.unitPosition);
						this.marker.setIcon(bitmapDescriptor);
					}

					// The radius comes from the accuracy field, so updateCoordinates must run
					// before this for the circle to match the current fix.
					if (this.accuracyCircle == null) {
						this.accuracyCircle = this.map.addCircle(new CircleOptions()
								.fillColor(this.getResources().getColor(R.color.proximity_fill))
								.strokeColor(this.getResources().getColor(R.color.proximity_stroke))
								.strokeWidth(10.0f)
								.center(this.unitPosition)
								.radius(accuracy));
					} else {
						this.accuracyCircle.setRadius(accuracy);
						this.accuracyCircle.setCenter(this.unitPosition);
					}

					this.updateSnippet();
				}
			} catch (Exception e) {
				Log.e(TAG, "Unable to update marker", e);
			}
		}
	}

	/**
	 * The snippet is the address line followed by the relative fix age, such as "5 minutes ago".
	 * Exceptions, for example when no marker exists yet, are caught, and those without a message
	 * are dropped without logging.
	 */
	public final void updateSnippet() {
		try {
			if (this.getUnit().getPB1Service().getGpsFix().isFixValid()) {
				String gpsAge = (String) DateUtils.getRelativeTimeSpanString(
						this.getUnit().getPB1Service().getGpsFix().getTimestamp().getTime());
				this.marker.setSnippet(this.address + "\n" + gpsAge);
				// Showing an open info window again redraws it with the new snippet; closed
				// windows stay closed.
				if (this.marker.isInfoWindowShown())
					this.marker.showInfoWindow();
			}
		} catch (Exception e) {
			if (e.getMessage() == null)
				return;
			Log.e(TAG, e.getMessage());
		}
	}

}
