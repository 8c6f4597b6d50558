/*
 * Formats GPS fixes for display and does small coordinate math. Latitude and longitude become
 * degree-minute-second text with a hemisphere letter, and speed gets a unit or a not-available
 * text. Course over ground maps to one of eight compass sectors, and a metre offset shifts a point
 * along the longitude.
 */
package com.tellaza.defa.utility;

import android.content.Context;

import com.zalsavo.link.model.pb1.GpsFix;
import com.tellaza.defa.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * Provides the gps position utils.
 */
public final class GpsUtility {

	/**
	 * Splits a non-negative degree value into whole degrees, minutes and seconds by truncation.
	 * For example, 12.5 gives 12 degrees, 30 minutes and 0 seconds, and the text ends with a
	 * space.
	 */
	private static String doubleToLatLng(double in) {
		int front = (int) in;
		double decimalPart = in - (float) front;
		int minutes = (int) (decimalPart * 60);
		decimalPart = decimalPart - (((float) minutes) / 60.0);
		int seconds = (int) (decimalPart * 3600);

		return String.format("%02d° %02d' %02d\" ", front, minutes, seconds);
	}

	public static String getLatitudeString(Context context, GpsFix fix) {
		// abs strips the sign before formatting, and the sign then picks the hemisphere; a
		// latitude of exactly 0 is labelled S because the test is strictly greater than 0.
		return GpsUtility.doubleToLatLng(Math.abs(fix.getLatitude())) + (fix.getLatitude() > 0 ? " " + context.getString(R.string.N) : " " + context.getString(R.string.S));
	}

	public static String getLongitudeString(Context context, GpsFix fix) {
		return GpsUtility.doubleToLatLng(Math.abs(fix.getLongitude())) + (fix.getLongitude() > 0 ? " " + context.getString(R.string.E) : " " + context.getString(R.string.W));
	}

	public static String getSpeedString(Context context, GpsFix fix) {
		if (fix.isSpeedAndCourseValid()) {
			return fix.getSpeedOverGround() + " " + context.getString(R.string.kmph);
		}
		return context.getString(R.string.n_a);
	}

	public static int getCourseStringResource(GpsFix fix) {
		float bearing = fix.getCourseOverGround();

		// Sectors are 45 degrees wide and centred on each direction, so 350 and 10 both give N and
		// 100 gives E. A stopped fix or a bearing of 360 or more gives not available, and a
		// negative bearing throws.
		if (!fix.isSpeedAndCourseValid() || fix.getSpeedOverGround() == 0 || bearing >= 360) {
			return R.string.n_a;
		} else if (bearing >= 337) {
			return R.string.N;
		} else if (bearing >= 292) {
			return R.string.NW;
		} else if (bearing >= 247) {
			return R.string.W;
		} else if (bearing >= 202) {
			return R.string.SW;
		} else if (bearing >= 157) {
			return R.string.S;
		} else if (bearing >= 112) {
			return R.string.SE;
		} else if (bearing >= 67) {
			return R.string.E;
		} else if (bearing >= 22) {
			return R.string.NE;
		} else if (bearing >= 0) {
			return R.string.N;
		} else {
			throw new IllegalArgumentException("Bearing can not be lower than 0 degrees.");
		}
	}

	public static LatLng getLatLngWithOffset(LatLng origin, double offset) {
		//offset in meters, applied to the longitude only
		//earth radius = 6378137 m
		double lngOffset = offset / (6378137.0 * Math.cos(Math.PI * origin.latitude / 180.0));

		return new LatLng(origin.latitude,
				origin.longitude + lngOffset * 180.0 / Math.PI);
	}

}
