/*
 * Converts dp to pixels using the application's display density, and reads the screen's size in
 * pixels.
 */
package com.welvalix.work.utils;

import android.content.Context;

import com.welvalix.work.BaseApplication;

public class ScreenUtils {

    public static int dipToPixel(double dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 3 dp at density 1.5 gives
        // 4.5 + 0.5, which is 5 px.
        return (int) (dp * BaseApplication.getBaseApplication().getResources().getDisplayMetrics().density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
