/*
 * Reads this app's own package info to report its version name and code, plus two labels that
 * prefix the name. Each falls back to a fixed default when the lookup throws. A further check
 * tells whether the installed code is below a given number.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GetVersionUtil {
	
	 /**
     * 版本名称
     */
    public static String getVersionName(Context context) {
 
        // Returned unchanged only when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
 
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                               context.getPackageName(), 0);
 
            versionName = packageInfo.versionName; // 版本名称
 
        } catch (PackageManager.NameNotFoundException e) {
                       e.printStackTrace();
                       Log.i(GetVersionUtil.class.getName(), "取不到版本号默认给10000");
        }
        return versionName;
   }
	
	/**
     * 版本Code
     */
    public static int getVersionCode(Context context) {
 
        // Returned when the lookup fails, so callers comparing codes see 10000 in that case.
        int versionCode = 10000;
 
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                               context.getPackageName(), 0);
 
            versionCode = packageInfo.versionCode; // 版本Code
 
        } catch (PackageManager.NameNotFoundException e) {
                       e.printStackTrace();
                       Log.i(GetVersionUtil.class.getName(), "取不到版本号默认给10000");
        }
        return versionCode;
   }
    
    public static String getVersionApp(Context context) {
    	 
        // If any exception occurs, the label is this prefix alone, with no version name after it.
        String version = "公测版";
 
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                               context.getPackageName(), 0);
 
            // For example, a versionName of "2.3" yields "公测版2.3".
            version = "公测版"+packageInfo.versionName; // 版本名称
 
        } catch (Exception e) {
                       e.printStackTrace();
        }
        return version;
   }
    
    public static String getVersionTj(Context context) {
   	 
        String version = "Android_";
 
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                               context.getPackageName(), 0);
 
            // For example, a versionName of "2.3" yields "Android_2.3".
            version = "Android_"+packageInfo.versionName; // 版本名称
 
        } catch (Exception e) {
                       e.printStackTrace();
        }
        return version;
  }
    
    /**
     * True only when the installed code is strictly below ver. Code 5 against ver 6 gives true,
     * equal codes give false, and a failed lookup compares 10000.
     */
    public static boolean getVersionBoolean(Context context,int ver) {
      	
        return getVersionCode(context) < ver;
 
    }
    
    

}
