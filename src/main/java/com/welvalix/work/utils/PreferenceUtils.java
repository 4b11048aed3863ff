/*
 * Wraps the private "config" preferences file. Each getConfiguration call builds a new wrapper,
 * but every wrapper reads and writes the same file.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvalix.work.BaseApplication;

/**
 * The app's SharedPreferences; every put is written at once.
 */
public class PreferenceUtils {

    /** true until the guide has been shown once */
    public static final String firstLaunch = "firstLaunch";

    private final SharedPreferences sp;

    private PreferenceUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static PreferenceUtils getConfiguration() {
        return new PreferenceUtils(BaseApplication.getBaseApplication().getSharedPreferences("config", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // dropped.
        sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
