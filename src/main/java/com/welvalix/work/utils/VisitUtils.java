/*
 * Sends a visit-statistics record with a business type and content to the server, with the stored
 * session id as a header and tel passed to the parameter encoder. When the response carries a
 * non-empty data string, it is opened as a URL in WebActivity, started from the BaseActivity given
 * at construction.
 */
package com.welvalix.work.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.WebActivity;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.VisitBean;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VisitUtils {
	
	/**
	 * Each call builds a new instance bound to the given activity.
	 */
	public static final VisitUtils getInstanc(BaseActivity base){
		return new VisitUtils(base);
	}
	BaseActivity base;
	public VisitUtils(BaseActivity base) {
		this.base = base;
	}
	
	public void sendRequset(String bus_type,String bus_content,String tel){
		RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "common/visitStatistics.do");
		HashMap<String, String> parameter = new HashMap<String, String>();
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		parameter.put("bus_type", bus_type);
		parameter.put("bus_content", bus_content);
		// tel goes in as the second argument of encodeParameterNoEncrip rather than as a map
		// entry.
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
		x.http().post(requestParams, new EncryCommonCallBack() {
			
			@Override
			public void encrySuccess(String responseString) {
				VisitBean bean = new Gson().fromJson(responseString, VisitBean.class);
				// An empty or missing data field means there is nothing to open, so the response
				// is dropped without any feedback.
				if(bean == null || TextUtils.isEmpty(bean.data)){
					return;
				}
				Intent intent = new Intent(base, WebActivity.class);
				// The title is fixed and does not come from the response, and show is always true.
				intent.putExtra("title", "双十一活动");
				intent.putExtra("url", bean.data);
				intent.putExtra("show", true);
				base.startActivity(intent);
			}

			@Override
			public void onRetry() {}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {}

			@Override
			public void onCancelled(Callback.CancelledException cex) {}

			@Override
			public void onFinished() {}
		});
	}
}
