/*
 * Contract detail screen that posts the "apply_no" passed in the intent to the contract link
 * endpoint and loads the returned "data" text as a URL in a WebView. initView must run before
 * getData, since the callback's setView calls webView. Links tapped on the page open inside the
 * same WebView. The back key steps back through the page history and finishes the screen only when
 * no earlier page is left.
 */
package com.welvalix.work.ui.cashDeposit;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContractSearchLinkActivity extends MPermissionsActivity{
	private WebView webView;
	private RequestParams requestParams;
	private String apply_no;
	private String tel;
	private Map<String,Object> dataMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_search_link);
		tel = ACache.get(getActivity()).getAsString("login.key");
		// apply_no comes from the starting intent and is sent as it is, null if the extra was not
		// set.
		apply_no = getIntent().getStringExtra("apply_no");
		setAppTitle("合同详情");
		initView();
		getData();
	}

	private void getData(){
		requestParams = new RequestParams(RequesterUtil.httpUrl+"workerDeposit/getContractSearchLink.do");
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("apply_no", apply_no);

		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
		x.http().post(requestParams, new EncryCommonCallBack() {


			@Override
			public void encrySuccess(String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					JSONObject result = jsonObject.optJSONObject("result");
					// Success needs code 0 and the expected message text; any other reply leaves
					// the WebView blank with no notice.
					if(result.optInt("code")==0 && result.opt("message").equals("操作成功")){
						// A missing "data" key throws here, and the catch reports it as an error.
						String data = jsonObject.getString("data");
						if(data!=null){
							setView(data);
						}
					}
				} catch (Exception e) {
					// Parse failures, including a missing "result" or "message", are passed to
					// onError.
					onError(e, true);
				}
			}

			@Override
			public void onRetry() {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}




	/**
	 * The response text is loaded directly as the page address.
	 */
	private void setView(String url){
		webView.loadUrl(url);
	}

	private void initView(){
		webView  = (WebView) findViewById(R.id.contract_search_webView);
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setAllowFileAccess(true); 
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setSupportZoom(true); 
		// Wide viewport together with overview mode fits the page to the screen width, and zooming
		// is enabled.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new webViewClient());

	}


	/**
	 * Back is always consumed: it moves to the previous page if there is one, otherwise it closes
	 * the screen.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean handled = true;   
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if (webView.canGoBack()) {  
				Log.i("canGoBack------------true", keyCode+"");
				webView.goBack(); 
			}else{  
				Log.i("canGoBack------------flase", keyCode+"");
				finish();  
			}  
		}else{
			// Keys other than back return false, so they are reported as not handled.
			handled = false;
			Log.i("canGoBack------------null", keyCode+"");
		}
		return handled;  
	} 
	private class webViewClient extends WebViewClient{

		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			Log.i("Url=======",url);
			view.loadUrl(url);  
			return true;  
		}


	}

}
