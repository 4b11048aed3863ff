/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
