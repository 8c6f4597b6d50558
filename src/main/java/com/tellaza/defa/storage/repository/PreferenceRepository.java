/*
 * Keeps user, unit and build data in SharedPreferences, storing objects as Gson JSON under fixed
 * keys and plain strings under keys the caller gives. Every write uses apply, which updates memory
 * at once and writes to disk in the background.
 */
package com.tellaza.defa.storage.repository;

import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.zalsavo.link.model.UnitInfo;
import com.tellaza.defa.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PreferenceRepository {

	public static final String USER_KEY = "user";
	public static final String CURRENT_UNIT = "current_unit";
	public static final String CURRENT_UNIT_ID = "current_unit_id";
	public static final String UNITS_KEY = "units";
	public static final String LAST_BUILD_TIMESTAMP = "last_build_timestamp";

	public Gson gson;
	public SharedPreferences preferences;

	public PreferenceRepository(SharedPreferences preferences, Gson gson) {
		this.gson = gson;
		this.preferences = preferences;
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String get(String key) {
		// Returns an empty string for a missing key.
		return preferences.getString(key, "");
	}

	public void delete(String key) {
		preferences.edit().remove(key).apply();
	}

	public User getUser() {
		// A missing user is read as the empty string, which Gson turns into null.
		return gson.fromJson(preferences.getString(USER_KEY, ""), User.class);
	}

	public void putUser(User user) {
		preferences.edit().putString(USER_KEY, gson.toJson(user)).apply();
	}

	public void clear() {
		// Removes every key in this preferences file, not only the keys named here.
		preferences.edit().clear().apply();
	}

	public Map<String, UnitInfo> getUnits() {
		Type unitInfoListType = new TypeToken<ArrayList<UnitInfo>>() {
		}.getType();
		// Stored as a JSON array of UnitInfo; when nothing is stored, Gson returns null and the
		// result is an empty map.
		List<UnitInfo> units = gson.fromJson(preferences.getString(UNITS_KEY, ""), unitInfoListType);

		Map<String, UnitInfo> unitInfoMap = new HashMap<>();
		if (units != null) {
			for (UnitInfo unitInfo : units) {
				// Keyed by the unit id as a string; when two units share an id, the later one
				// wins.
				unitInfoMap.put(String.valueOf(unitInfo.getUnitId()), unitInfo);
			}
		}
		return unitInfoMap;
	}

	public void putUnits(List<UnitInfo> units) {
		preferences.edit().putString(UNITS_KEY, gson.toJson(units)).apply();
	}

	public void putCurrentUnit(UnitInfo unit) {
		preferences.edit().putString(CURRENT_UNIT, gson.toJson(unit)).apply();
	}

	public UnitInfo getCurrentUnit() {
		return gson.fromJson(preferences.getString(CURRENT_UNIT, ""), UnitInfo.class);
	}

	public void putLastBuildTimestamp(String timestamp) {
		preferences.edit().putString(LAST_BUILD_TIMESTAMP, timestamp).apply();
	}

	public String getLastBuildTimestamp() {
		// Unlike get, a missing timestamp returns null rather than an empty string.
		return preferences.getString(LAST_BUILD_TIMESTAMP, null);
	}
}
