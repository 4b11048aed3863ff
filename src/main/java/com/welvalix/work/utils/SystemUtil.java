/*
 * Reads the app's version through GetVersionUtil with the application context, and checks whether
 * an intent has an activity that can receive it.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welvalix.work.BaseApplication;

public class SystemUtil {

    public static int getAppVersionCode() {
        return GetVersionUtil.getVersionCode(BaseApplication.getBaseApplication());
    }

    public static String getAppVersionName() {
        return GetVersionUtil.getVersionName(BaseApplication.getBaseApplication());
    }

    /** true if some activity can handle the intent */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs for an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
