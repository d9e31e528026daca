/*
 * Reads and writes string settings in one private SharedPreferences file named
 * giraffe_preferences.
 */
package com.talveren.giraffe.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file.
 */
public class PreferencesManager {
	public static final String PREFERENCES_NAME = "giraffe_preferences";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setPreference(String key, String value, Context context) {
		// commit writes synchronously, blocking until the file is saved. Its boolean result is
		// dropped.
		getSharedPreferences(context).edit().putString(key, value).commit();
	}
}
