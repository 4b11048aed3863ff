/*
 * Collects the worker's name and ID card number, checks them locally and posts them to the server,
 * then moves to SkillInfoActivity when the call succeeds. onClick validates the input and hands
 * off to workAsyne, which builds the request in the shared requestParams and parameter fields.
 * getSkill uses those same fields to fetch a skill list into skillResp.
 */
package com.welvalix.work.ui.account;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CityResp;
import com.welvalix.work.model.SkillResp;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.RegexUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_commoninfo)
public class CommonInfoActivity extends MPermissionsActivity {
	/**
	 * Cache key under which the logged-in account is stored. Its value is passed to the body
	 * encoder of each request.
	 */
	static final String loginName = "login.key";
	@ViewInject(R.id.et_identify)
	private EditText et_identify;
	@ViewInject(R.id.login_et_phone)
	private EditText et_name;
	final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int REQUEST_STORAGE = 1;
	RequestParams requestParams;
	HashMap<String,String> parameter;
	private SkillResp skillResp;
	private CityResp cityResp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLogining = false;
		setAppTitle("基本信息");
	}


	@Event(R.id.tv_ok)
	private void onClick(View view) {
		// Concatenating with an empty string turns each Editable into a String.
		String name = ""+et_name.getText();
		String icard = ""+et_identify.getText();
		// The checks run in order and stop at the first failure, each with its own toast: empty
		// name, empty ID number, then an ID that RegexUtils.isIdentyCard rejects.
		if(TextUtils.isEmpty(name)){
			ToastUtil.showToast("请输入姓名");
		}else if(TextUtils.isEmpty(icard)){
			ToastUtil.showToast("请输入身份证号码");
		}else if(!RegexUtils.isIdentyCard(icard)){
			ToastUtil.showToast("请输入正确的身份证号码");
		}else{
			workAsyne(name,icard);
		}
	}

	/**
	 * Each call replaces the requestParams and parameter fields, so this method and getSkill share
	 * them and the latest call's values win.
	 */
	private void workAsyne(String name,String icard) {
		requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/baseInfo.do");
		parameter = new HashMap<>();
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		parameter.put("workerName", name);
		parameter.put("idCard", icard);
		// showLoading here is paired with hideLoading in onFinished.
		showLoading();
		requestParams.setBodyContent(RequesterUtil.getInstance().
				encodeParameterNoEncrip(parameter, ACache.get(this).
						getAsString(loginName)));
		x.http().post(requestParams, new EncryCommonCallBack() {
			@Override
			public void encrySuccess(String responseString) {
				// The reply body is not read, so any success reply leads on to the skill screen.
				JumpClass.page(getActivity(),SkillInfoActivity.class);
			}

			@Override
			public void onRetry() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				hideLoading();
			}
		});
	}
	private void getSkill() {
		requestParams = new RequestParams(RequesterUtil.httpUrl + "constants/getSkillList.do");
		parameter = new HashMap<>();
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		requestParams.setBodyContent(RequesterUtil.getInstance().
				encodeParameterNoEncrip(parameter, ACache.get(this).
						getAsString(loginName)));
		x.http().post(requestParams, new EncryCommonCallBack() {
			@Override
			public void encrySuccess(String responseString) {
				// Stores the parsed reply in skillResp. This request shows no loading indicator.
				skillResp = new Gson().fromJson(responseString, SkillResp.class);
			}

			@Override
			public void onRetry() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

}
