/*
 * Starts activities with an optional Bundle placed under the "bundle" extra, through overloads
 * that all funnel into one of four Intent-building methods. The pageResult variants use
 * startActivityForResult, so the result comes back to the calling Activity with the given request
 * code.
 */
package com.welvalix.work.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JumpClass {
	
	public static void page(Context context, Class<?> targetClass) {
		page(context, targetClass, true);
	}
	
	public static void page(Context context, Class<?> targetClass, Bundle b) {
		page(context, targetClass, true, b);
	}
	
	public static void page(Context context, Class<?> targetClass, Bundle b, boolean isService) {
		// Android requires FLAG_ACTIVITY_NEW_TASK when the context starting an activity is not an
		// Activity, such as a service.
		if (isService) {
			Intent i = new Intent(context, targetClass);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("bundle", b);
			context.startActivity(i);
		} else {
			page(context, targetClass, true, b);
		}
	}
	
	public static void page(Context context, Class<?> targetClass, boolean nextNeedLogin) {
		page(context, targetClass, nextNeedLogin, null);
	}
	
	public static void page(Context context, Class<?> targetClass, boolean nextNeedLogin, Bundle b) {
		Intent i = new Intent(context, targetClass);
		// A null Bundle still adds the "bundle" key, so the started activity reads null back from
		// it.
		i.putExtra("bundle", b);
		context.startActivity(i);
	}
	
	public static void pageResult(Activity context,Class<?> targetClass,int requestCode) {
		pageResult(context, targetClass, true, requestCode);
	}
	
	public static void pageResult(Activity context,Class<?> targetClass,int requestCode,Bundle b) {
		Intent i = new Intent(context, targetClass);
		i.putExtra("bundle", b);
		context.startActivityForResult(i, requestCode);
	}
	
	/**
	 * Unlike the overload above, this one attaches no Bundle extra.
	 */
	public static void pageResult(Activity context,Class<?> targetClass,boolean nextNeedLogin,int requestCode) {
		Intent i = new Intent(context, targetClass);
		context.startActivityForResult(i, requestCode);
	}
}
