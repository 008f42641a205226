/*
 * Reads and writes string values in one private SharedPreferences file; each getInstance call
 * builds a new helper over that same file, so helpers made at different times all see the same
 * values.
 */
package com.quanotra.ble.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The BLE library's stored values (connected device, project, phone number, alert text).
 */
public class SharedPreferencesHelper {
    private static final String PREFS_NAME = "quanotra_ble_prefs";

    private final SharedPreferences mPrefs;

    private SharedPreferencesHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public void setStringValue(String key, String value) {
        // apply() writes to disk in the background, while the new value is readable at once.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }
}
