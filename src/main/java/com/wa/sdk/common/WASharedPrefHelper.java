/*
 * Reads and writes one SharedPreferences file of the app.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wa.sdk.core.WASdkProperties;

/**
 * Holds nothing besides the preferences object, so several instances may work on the same file.
 */
public class WASharedPrefHelper {
    private final SharedPreferences mPreferences;

    private WASharedPrefHelper(SharedPreferences preferences) {
        this.mPreferences = preferences;
    }

    /**
     * A private file of that name, opened through the given context.
     */
    public static WASharedPrefHelper newInstance(Context context, String fileName) {
        return new WASharedPrefHelper(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    /**
     * The app's default preferences, reached through the context the SDK was initialized with.
     */
    public static WASharedPrefHelper newDefaultInstance() {
        // Needs the SDK to hold its application context already; the default file is shared with
        // the rest of the app.
        return new WASharedPrefHelper(PreferenceManager.getDefaultSharedPreferences(WASdkProperties.getInstance().getApplicationContext()));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * After remove, a get returns the default passed to it.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
