/*
 * Shows a deposit contract for signing. On creation it fetches the contract data, loads the
 * contract page in a WebView and fills in the signer's name, mobile and ID number, with a space
 * after every four characters. The sign button is enabled only while the agree icon is ticked; it
 * then sends the contract id to a signing endpoint, and a reply with isSuccess "1" opens a dialog
 * whose button closes the screen. Both requests accept a reply only when result.code is 0 and
 * result.message equals the expected text; otherwise, or on any exception, they show the same
 * failure toast. The sign button, setView and the customer-service action all read the dataMap
 * that getdata fills.
 */
package com.welvalix.work.ui.cashDeposit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：缴纳保证金--订单签署页面
 */

public class SetOutSignActivity extends MPermissionsActivity {
    private Button btn_signOn;
    private ImageView iv_agree;
    private TextView tv_user;
    private TextView tv_idCard;
    private WebView webView;
    /**
     * dataMap holds the contract data from getdata and stays null until that reply succeeds;
     * signResultMap holds the reply from officialSign.
     */
    private Map<String,Object> dataMap,signResultMap;
    private RequestParams requestParams;
    private AlertDialog alertDialog;
    /**
     * Tracks whether the agree icon is ticked and, through each tap, the sign button's enabled
     * state; starts false.
     */
    private Boolean isChoice = false;
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_out_sign);
        // Login value passed as the second argument when every request body here is encoded. It is
        // read before getdata so that the first request already has it.
        tel = ACache.get(getActivity()).getAsString("login.key");
        // initView must run before getdata, because the reply calls setView, which writes to the
        // text views and WebView that initView looks up.
        initView();
        getdata();
        setListener();
    }

    private void setListener() {
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChoice){
                    isChoice =false;
                    iv_agree.setImageResource(R.mipmap.icon_unchoice);
                    btn_signOn.setBackgroundResource(R.drawable.sign_grey_btn_shape);
                    btn_signOn.setTextColor(0xFFDEDEDE);
                    // The button is enabled exactly when isChoice is true, so signing requires the
                    // agreement to be ticked.
                    btn_signOn.setEnabled(isChoice);
                }else{
                    isChoice =true;
                    iv_agree.setImageResource(R.mipmap.icon_choice);
                    btn_signOn.setBackgroundResource(R.drawable.sign_details_btn_shape);
                    btn_signOn.setTextColor(Color.BLACK);
                    btn_signOn.setEnabled(isChoice);
                }
            }
        });
        btn_signOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until getdata has stored a non-null contract_id, taps on the sign button do
                // nothing.
                if(dataMap != null && dataMap.containsKey("contract_id") && dataMap.get("contract_id") != null){
                    officialSign();
                }
            }
        });


    }

    private void officialSign() {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/officialSign.do");
        HashMap<String,String> parameter = new HashMap<>();
        // contract_id is sent in its toString form, whatever type the JSON map holds.
        parameter.put("contract_id",dataMap.get("contract_id").toString());
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Log.i("contract_id------------",responseString);
                try {
                    //解析result
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject result = jsonObject.optJSONObject("result");
                    // Success needs both code 0 and this exact message. Any exception, such as a
                    // missing "result" object, is caught below and shows the failure toast.
                    if (result.optInt("code") == 0 && result.opt("message").equals("操作成功")) {
                        //解析data
                        JSONObject data = jsonObject.optJSONObject("data");
                        // If data is missing after a successful result, no dialog and no toast is
                        // shown.
                        if (data != null) {
                            signResultMap = JsonUtil.getMap(data);
                            Log.i("statusMap2-------------",signResultMap.toString());
                            // isSuccess must equal the String "1"; a value of any other type, such
                            // as the number 1, does not match and shows the failure toast.
                            if(signResultMap.containsKey("isSuccess") && signResultMap.get("isSuccess").equals("1") ){
                                //签约提交成功
                                showMyDialog();
                            }else{
                                Toast.makeText(SetOutSignActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(SetOutSignActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SetOutSignActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // No loading indicator is used in this activity, so the finish callback has nothing to
            // undo.
            @Override
            public void onFinished() {

            }
        });
    }
    //调用电话
    private void call(String phone) {
        // 用intent启动拨打电话
        if(!TextUtils.isEmpty(phone)){
            String phoneUrl = phone.replace("-)(","");
            // ACTION_CALL dials the number directly instead of opening the dialer, so the
            // call-phone permission must be granted at runtime.
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The confirm button finishes the whole activity rather than only dismissing the dialog.
     */
    private void showMyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.sign_dialog_layout, null);
        Button btn = (Button) dialogView.findViewById(R.id.btn_confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetOutSignActivity.this.finish();
            }
        });
        builder.setView(dialogView);
        alertDialog = builder.show();
        // An empty ColorDrawable has a color of 0, which is transparent, so only the inflated
        // layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

    }

    /**
     * Sends only the session header and an empty parameter map, then stores the data object in
     * dataMap and fills the views.
     */
    private void getdata() {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/setOutSign.do");
        HashMap<String,String> parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        Log.i("request--------------",requestParams.toString());
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Log.i("statusMap-------------",responseString);
                try {
                    //解析result
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject result = jsonObject.optJSONObject("result");
                    if (result.optInt("code") == 0 && result.opt("message").equals("操作成功")) {
                        //解析data
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            dataMap = JsonUtil.getMap(data);
                            Log.i("statusMap-------------",dataMap.toString());
                            // setView() runs inside the try block, so a missing required field
                            // ends the update with the failure toast.
                            setView();
                        }
                    } else {
                        Toast.makeText(SetOutSignActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SetOutSignActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * contract_tmpl_url, mobile, identity_card and full_name must all be present and non-null,
     * since each is read with toString(); service_tel is checked only when the action is tapped.
     */
    private void setView() {

        setRightText("联系客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataMap.get("service_tel") == null) return;
                call(dataMap.get("service_tel").toString());
            }
        });

        webView.loadUrl(dataMap.get("contract_tmpl_url").toString());
        String strUser = "签约人: ";
        String strCardNum = "身份证: ";
        String mobel = dataMap.get("mobile").toString();
        String identity_card = dataMap.get("identity_card").toString();
        // For example, a mobile of "abcdefghijk" gives "签约人: " followed by the full name, a space
        // and "abcd efgh ijk".
        String tvUser = new StringBuilder().append(strUser).append(dataMap.get("full_name").toString()).append(" ").append(spaceAt4(mobel)).toString();
        String tvCard = new StringBuilder().append(strCardNum).append(spaceAt4(identity_card)).toString();
        tv_user.setText(tvUser);
        tv_idCard.setText(tvCard);
    }

    /**
     * @param guid input guid is not null
     * @return 将 guid的每四个字符之间加一个空格
     */
    public String spaceAt4(String guid) {
        // Emits groups of four characters, each followed by a space, until 8 or fewer characters
        // remain, then one more group of four and the untouched rest. For example, 11 characters
        // give 4+4+3 ("abcd efgh ijk"), 12 give "abcd efgh ijkl" with no trailing space, and 18
        // give 4+4+4+4+2.
        StringBuilder result = new StringBuilder();
        int len = guid.length();
        for(int j = 0; j < len; j+=4) {
            if((len-j) <= 8){
                result.append(guid.substring(j, j+4)).append(" ");
                result.append(guid.substring(j + 4));
                break;
            }
            result.append(guid.substring(j, j + 4)).append(" ");
        }
        return result.toString();
    }

    private void initView() {
        tv_user = (TextView) findViewById(R.id.sign_per);
        tv_idCard = (TextView) findViewById(R.id.tv_idCard);
        btn_signOn = (Button) findViewById(R.id.btn_sign_on);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        webView = (WebView) findViewById(R.id.sign_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);

        //设置是否出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置宽度占满全屏
        webSettings.setLoadWithOverviewMode(true);
        // Installs the client below so that links inside the contract page stay in this WebView.
        webView.setWebViewClient(new webViewClient());
        setAppTitle("签约保证金合同");
    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL itself and returns true, so every link the page opens is handled in
            // this WebView instead of an outside browser.
            view.loadUrl(url);
            return true;//当前web内加载
        }
    }
}
