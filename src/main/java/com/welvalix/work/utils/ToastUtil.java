/*
 * Shows a long, centred toast from any thread by posting the work to a Handler on the main looper.
 * Both overloads share one static Toast. Each new message cancels the one on screen before
 * showing, so messages replace each other rather than queue.
 */
package com.welvalix.work.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.welvalix.work.BaseApplication;

public class ToastUtil {

	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();
	
	public static void showToast(final String msg) {
		// The background thread only posts to the main handler, so the toast itself is always
		// built and shown on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.cancel();
							}
							toast = Toast.makeText(BaseApplication.getBaseApplication(), msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		}).start();
	}
	
	public static void showToast(final int msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.cancel();
							}
							// The resource id is resolved on the main thread, so an unknown id
							// throws Resources.NotFoundException there rather than in the caller.
							toast = Toast.makeText(BaseApplication.getBaseApplication(), BaseApplication.getBaseApplication().getResources().getString(msg), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
