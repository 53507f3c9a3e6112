package com.quabeza.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences, all in one file. A key never written reads as "" or false.
 */
public class SharedPreferenceWriter {
	private static SharedPreferenceWriter instance;
	private Context context;
	private SharedPreferences preferences;

	private SharedPreferenceWriter(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("lanlato_prefs", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferenceWriter getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new SharedPreferenceWriter(appContext);
		}
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	// A null value removes the key, so it reads as "" again.
	public void writeStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void writeBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
