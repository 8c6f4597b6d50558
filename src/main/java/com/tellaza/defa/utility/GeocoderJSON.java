/*
 * Reverse-geocodes a latitude and longitude by calling the Google Maps geocoding web API and
 * turning its JSON reply into Android Address objects. The request, read, parse and list building
 * all run in one call on the caller's thread, so the call blocks on network I/O. Protocol, I/O and
 * JSON failures are logged to Crashlytics rather than thrown, and the list built so far is
 * returned.
 */
package com.tellaza.defa.utility;

import android.location.Address;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderJSON {

	public static List<Address> getFromLocation(double lat, double lng, int maxResult) {
		List<Address> retList = new ArrayList<>();

		// Locale.ENGLISH keeps a dot as the decimal separator, and %f writes six decimals, so 59.9
		// becomes 59.900000; the reply language follows the device's default locale.
		String address = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getLanguage(), lat, lng);
		HttpGet httpGet = new HttpGet(address);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(stream, "UTF-8"));
			int b;
			while ((b = br.read()) != -1) {
				stringBuilder.append((char) b);
			}
			br.close();

			JSONObject jsonObject = new JSONObject(stringBuilder.toString());

			retList = new ArrayList<>();

			if("OK".equalsIgnoreCase(jsonObject.getString("status"))){
				JSONArray results = jsonObject.getJSONArray("results");
				for (int i = 0; i < Math.min(results.length(), maxResult); i++) {
					JSONObject result = results.getJSONObject(i);
					String addressFromResult = result.getString("formatted_address");
					Address Address = new Address(Locale.getDefault());
					Address.setAddressLine(0, addressFromResult);
					retList.add(Address);
				}
			}
		} catch (ClientProtocolException e) {
            Crashlytics.logException(e);
        } catch (IOException e) {
			Crashlytics.logException(e);
        } catch (JSONException e) {
			Crashlytics.logException(e);
        } finally {
			client.getConnectionManager().shutdown();
		}

		return retList;
	}
}
