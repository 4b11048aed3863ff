/*
 * Reads the device's ANDROID_ID from secure settings and maps a null answer to "", so callers need
 * no null check.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.provider.Settings;

public class PhoneUtils {

    /** The device's ANDROID_ID, or "". */
    public static String getDvid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
