/*
 * Checks the server for a newer app version, asks the user through a dialog, downloads the APK to
 * a fixed file while showing progress in a custom notification, and then launches the system
 * installer. checkVersion leads to downloadFile, whose xUtils callback updates the notification
 * and calls installAPK on success. installAPK only goes ahead when the downloaded archive has this
 * app's package name and the same signatures as the installed app. The target file, the hasComplet
 * and hasRegist flags and a receiver for notification taps belong to each instance, so one
 * instance has to carry the flow from download to install.
 */
package com.welvalix.work.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.R;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.common.ImageConstants;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.UpdateBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateVersionUtils extends ContextWrapper{
	
	/**
	 * Returns a new instance each time, so the flags and the registered receiver belong to that
	 * one object.
	 */
	public static UpdateVersionUtils getInstance(Context context){
		return new UpdateVersionUtils(context);
	}
	/**
	 * downloadFile registers this for the "notification_clicked" action that a tap on the
	 * notification sends. Taps before the download completes are ignored because hasComplet is
	 * still false.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(hasComplet){
				installAPK();
			}
		}
	};
	
	public UpdateVersionUtils(Context base) {
		super(base);
		// checkVersion casts mContext to Activity, so it needs an Activity here; downloadFile only
		// uses it to register and unregister the receiver.
		mContext = base;
		// Can be null, in which case downloadFile returns without doing anything.
		target = ImageConstants.getDownLoadAppFile(this);
	}
	
	NotificationManager mNotificationManager;
	Notification mDownloadApkNotification;
	/**
	 * The first notify and every progress update use the same id, so each call replaces one
	 * notification instead of adding new ones.
	 */
	public static final int MESSAGE_NOTIFICATIONID_DOWNLOAD_APK = 291;
	private void initNotifyCation(){
		// Cleared here so that taps on a fresh download notification are ignored until onSuccess
		// sets it again.
		hasComplet = false;
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setTicker("开始下载");
		builder.setAutoCancel(true);
		Intent deleteIntent = new Intent();
		deleteIntent.setAction("notification_cancelled");
		// The delete and click PendingIntents share request code 0 but have different actions, so
		// they stay separate. FLAG_UPDATE_CURRENT refreshes an existing one with the same action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setDeleteIntent(pendingIntent);
		Intent intent = new Intent();
		intent.setAction("notification_clicked");
		PendingIntent clickePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(clickePendingIntent);
		builder.setSmallIcon(R.drawable.ic_launcher);
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk_notify_view);
		remoteViews.setTextViewText(R.id.notify_updata_values_tv, "师傅端");
		if("LeEco".equalsIgnoreCase(Build.BRAND)){
			remoteViews.setTextColor(R.id.notify_updata_values_tv, Color.WHITE);
		}
		// The bar stays indeterminate until the first onLoading call with a known length switches
		// it to a percentage.
		remoteViews.setProgressBar(R.id.notify_updata_progress, 100, 1, true);
		builder.setContent(remoteViews);
		mDownloadApkNotification = builder.build();
		mNotificationManager.notify(MESSAGE_NOTIFICATIONID_DOWNLOAD_APK, mDownloadApkNotification);
	}
	
	boolean hasComplet;
	public void checkVersion(boolean showNew){
		// Marks on the application object that a version check has started, before the request is
		// sent.
		BaseApplication.getBaseApplication().hasShow = true;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("clientVersion", SystemUtil.getAppVersionName());
		requestParams = new RequestParams(RequesterUtil.httpUrl + "common/checkVersion.do");
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		// The parameters are encoded with an empty string as the second argument of
		// encodeParameterNoEncrip.
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ""));
		x.http().post(requestParams, new EncryCommonCallBack() {
			@Override
			public void encrySuccess(String responseString) {
				final UpdateBean bean = new Gson().fromJson(responseString, UpdateBean.class);
				// A response without data ends quietly, with no dialog and no error shown.
				if(bean == null || bean.data == null){
					return;
				}
				// updateType "1" and "2" both start downloadFile from the right button; "2" also
				// passes button labels and a true flag to the dialog. Any other type only shows an
				// informational dialog, and only when showNew is true.
				if("1".equals(bean.data.updateType)){
					DialogUtils.showMessageDialog((Activity) mContext, bean.data.updateContent.replace("\n", "<br>"), new DialogUtils.MessageDialogListener() {
						@Override
						public void onClickRight(View view) {
							downloadFile(bean.data.uploadUrl);
						}
						
						@Override
						public void onClickLeft(View view) {}
						
						@Override
						public void onCancel(DialogInterface dialog, boolean isbtn) {}
					},bean.data.updateTitle);
				}else if("2".equals(bean.data.updateType)){
					DialogUtils.showMessageDialog((Activity) mContext, bean.data.updateContent.replace("\n", "<br>"), new DialogUtils.MessageDialogListener() {
						@Override
						public void onClickRight(View view) {
							downloadFile(bean.data.uploadUrl);
						}
						
						@Override
						public void onClickLeft(View view) {}
						
						@Override
						public void onCancel(DialogInterface dialog, boolean isbtn) {}
					},"升级", "升级",true,bean.data.updateTitle);
				}else{
					if(showNew){
						DialogUtils.showMessageDialog((Activity) mContext, bean.data.updateContent.replace("\n", "<br>"), new DialogUtils.MessageDialogListener() {
							@Override
							public void onClickRight(View view) {
							}
							
							@Override
							public void onClickLeft(View view) {}
							
							@Override
							public void onCancel(DialogInterface dialog, boolean isbtn) {}
						},"我知道了", "我知道了",true,bean.data.updateTitle);
					}
				}
			}
			
			@Override
			public void onRetry() {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {}

			@Override
			public void onCancelled(Callback.CancelledException cex) {}

			@Override
			public void onFinished() {}
		});
	}
	File target;
	RequestParams requestParams;
	/**
	 * Returns false when the file is absent, cannot be parsed as a package, belongs to another
	 * package or carries no signatures, and also when any exception occurs. The two signature
	 * arrays must match element by element in the same order.
	 */
	private boolean isOwnPackageArchive() {
		if (target == null || !target.exists()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(target.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void installAPK() {
		if (!isOwnPackageArchive()) {
			return;
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.parse("file://" + target.getAbsolutePath()), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is set because the wrapper's base context need not be an
		// Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		// hasRegist keeps unregisterReceiver from running twice, which would throw
		// IllegalArgumentException.
		if(receiver != null && hasRegist){
			mContext.unregisterReceiver(receiver);
			hasRegist = false;
		}
	}
	Context mContext;
	boolean hasRegist = false;
	public void downloadFile(String url){
		if(null == target){
			return;
		}else{
			//判断文件是否已下载
			if(target.exists() && target.length() > 3 * 1024){
				// An earlier file over 3072 bytes is reused only if it passes the archive check;
				// otherwise it is deleted and downloaded again. Files of 3072 bytes or less are
				// neither checked nor deleted here.
				if(isOwnPackageArchive()){
					installAPK();
					return;
				}
				target.delete();
			}
		}
		// The receiver is registered before the notification exists so that a tap on it can be
		// caught. hasRegist records this for installAPK.
		mContext.registerReceiver(receiver, new IntentFilter("notification_clicked"));
		hasRegist = true;
		initNotifyCation();
		// This local RequestParams hides the field of the same name and carries only the download
		// URL and save path.
		RequestParams requestParams = new RequestParams(url);
		requestParams.setSaveFilePath(target.getAbsolutePath());
		x.http().get(requestParams, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {}

			@Override
			public void onStarted() {}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// A total of zero or less means the length is unknown, so the bar stays
				// indeterminate. Otherwise, for 2,500,000 of 10,000,000 bytes, 250,000,000 /
				// 10,000,000 gives 25; the product is computed in long, so it cannot overflow an
				// int.
				if (total <= 0) return;
				int percent = (int) (current * 100 / total);
				mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_size, percent + "%");
				mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, percent, false);
				mNotificationManager.notify(MESSAGE_NOTIFICATIONID_DOWNLOAD_APK, mDownloadApkNotification);
			}
			
			@Override
			public void onSuccess(File result) {
				// installAPK runs before hasComplet is set. If the archive check fails, the
				// receiver stays registered, and a later tap on the notification retries the
				// install with hasComplet now true.
				installAPK();
				hasComplet = true;
			}
			
			@Override
			public void onFinished() {}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				// On failure the notification keeps its last progress and the receiver stays
				// registered.
				ToastUtil.showToast("下载失败，请稍后再试");
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {}
		});
	}
}
