/*
 * Lets a user pick one of four fixed deposit amounts and pay it through Alipay or WeChat Pay.
 * Tapping a choice layout stores its amount and highlights it, while setOtherLayout greys the
 * other three. The pay button then posts the amount to a server endpoint, chosen by which payment
 * text view is selected. For Alipay, the returned order string goes to the Alipay SDK on a worker
 * thread, and the outcome comes back to mHandler on the main thread. For WeChat, the returned
 * fields fill a PayReq that is sent through the WeChat API. When the success string reaches
 * onPaySuccess, the screen closes.
 */
package com.welvalix.work.ui.cashDeposit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.PayInfo;
import com.welvalix.work.model.PayResult;
import com.welvalix.work.model.WXPay;
import com.welvalix.work.utils.ACache;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayCashDepositActivity extends MPermissionsActivity implements View.OnClickListener {
    private Button btn_pay;
    private TextView tv_wx;
    private TextView tv_zfb;
    /**
     * Amount of the selected deposit, as a two-decimal string. It stays null until a choice layout
     * is tapped, and the pay button checks this before any request is sent.
     */
    private String amount;
    private RelativeLayout cashChoiceLayout1;
    private RelativeLayout cashChoiceLayout2;
    private RelativeLayout cashChoiceLayout3;
    private RelativeLayout cashChoiceLayout4;
    private ImageView ivChoice1;
    private ImageView ivChoice2;
    private ImageView ivChoice3;
    private ImageView ivChoice4;
    /**
     * Replaced on every order request, because both wxPayOrder and getPayString assign a new
     * instance here before posting.
     */
    RequestParams requestParams;
    /**
     * Only getPayString uses this field, and it resets it first; wxPayOrder declares a local map
     * of the same name that hides it.
     */
    HashMap<String, String> parameter = new HashMap<>();
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * EventBus payload that marks a completed payment; onPaySuccess compares incoming strings
     * against it.
     */
    public final static String PAY_SUCESESS="action_pay_sucess";
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Any subscriber receiving this string, including onPaySuccess below,
                        // closes the screen.
                        EventBus.getDefault().post(PayCashDepositActivity.PAY_SUCESESS);
                        Toast.makeText(getActivity(), "支付成功",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "支付失败",Toast.LENGTH_SHORT).show();
                        // Loading is hidden here only on failure; on success the posted event
                        // finishes the screen instead.
                        hideLoading();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cash_deposit);
        initView();
        setAppTitle("缴纳保证金");

        setRightImg3(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayCashDepositActivity.this, CashDepositAdvisoryActivity.class);
                startActivity(intent);
            }
        });

        // Stored login value, later passed as the second argument when getPayString encodes its
        // request body.
        tel = ACache.get(getActivity()).getAsString("login.key");
    }

    @Override
    public void onClick(View v) {
        // Payment-method taps flip the selected state of tv_wx and tv_zfb, and the pay button
        // reads that state. Amount taps set amount, and the pay button starts the order.
        switch (v.getId()) {
            case R.id.tv_zfb://点击支付宝
                tv_wx.setSelected(false);
                tv_zfb.setSelected(true);

                break;
            case R.id.tv_wx://点击微信
                tv_wx.setSelected(true);
                tv_zfb.setSelected(false);
                break;
            case R.id.layout_cash_choice1://保证金选择1
                cashChoiceLayout1.setBackgroundResource(R.color.yellow_deposit);
                ivChoice1.setImageResource(R.mipmap.icon_choice_check2x);
                setOtherLayout(1);
                // Each choice marks itself, clears the other three through setOtherLayout and
                // fixes amount; for example, tapping choice 2 sets "5000.00".
                amount = "2500.00";
                break;
            case R.id.layout_cash_choice2://保证金选择2
                cashChoiceLayout2.setBackgroundResource(R.color.yellow_deposit);
                ivChoice2.setImageResource(R.mipmap.icon_choice_check2x);
                setOtherLayout(2);
                amount = "5000.00";
                break;
            case R.id.layout_cash_choice3://保证金选择3
                cashChoiceLayout3.setBackgroundResource(R.color.yellow_deposit);
                ivChoice3.setImageResource(R.mipmap.icon_choice_check2x);
                setOtherLayout(3);
                amount = "10000.00";
                break;
            case R.id.layout_cash_choice4://保证金选择4
                cashChoiceLayout4.setBackgroundResource(R.color.yellow_deposit);
                ivChoice4.setImageResource(R.mipmap.icon_choice_check2x);
                setOtherLayout(4);
                amount = "15000.00";
                break;
            case R.id.btn_pay1://去缴纳
                // amount only ever receives one of the four choice strings, so in practice this
                // check blocks the null state before any choice is made.
                if (amount == null || amount.equals("0")) {
                    Toast.makeText(this, "您尚未选择保证金金额", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // initView preselects tv_zfb, so Alipay is the default; once WeChat is tapped,
                    // tv_zfb is unselected and the flow falls through to WeChat.
                    if (tv_zfb.isSelected()) {
                        /*支付宝支付*/
                        getPayString();
                        // showLoading runs after the request has been queued; the request's
                        // onFinished callback hides it again.
                        showLoading();
                        return;
                    }
                    /*微信支付*/
                    wxPayOrder();
                    showLoading();
                }
                break;
        }
    }

    /**
     * Requests a WeChat prepay order for amount and, if the response parses with a data object,
     * launches the WeChat payment. The loading indicator is hidden when the request finishes,
     * whatever the outcome.
     */
    private void wxPayOrder() {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/wechatBjzAppToken.do");
        HashMap<String,String> parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // This guard comes after the header is set but before the post, so no request is sent
        // without an amount.
        if(amount == null || amount.equals("0")) return;
        parameter.put("amount",amount);
        // Reads the login value from the cache again rather than using the tel field that
        // getPayString uses.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,ACache.get(getActivity()).getAsString("login.key")));
        Log.i("微信支付-----------------",requestParams.toString());
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                WXPay model = new Gson().fromJson(responseString, WXPay.class);
                // A response with no data ends the flow without a message; only onFinished hides
                // the loading indicator.
                if (null == model || null == model.data) {
                    return;
                }
                payWeChat(model.data);
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }
    /**
     * 微信支付
     *
     * @param model
     */
    private void payWeChat(WXPay model) {
        // The API is created with a null app id and then registered with the app id from the
        // server response before the request is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(model.appid);
        PayReq request = new PayReq();
        request.appId = model.appid;
        request.partnerId = model.partnerid;
        request.prepayId = model.prepayid;
        // The package value is a fixed string; every other field is copied unchanged from the
        // server response.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = model.noncestr;
        request.timeStamp = model.timestamp;
        request.sign = model.sign;
        msgApi.sendReq(request);
    }

    //支付宝支付下单接口
    private void getPayString() {
        // Resets the shared map so that no entry from an earlier call is carried into this request
        // body.
        parameter = new HashMap<>();
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/alipayBjzAppToken.do");
        if(amount == null || amount.equals("0")) return;
        parameter.put("amount",amount);
        Log.i("金额--------------",amount);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        Log.i("支付宝支付-----------------", requestParams.toString());
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                PayInfo info = new Gson().fromJson(responseString, PayInfo.class);
                if (null == info || null == info.data) {
                    return;
                }
                // info.data is the order string, and it is passed unchanged to the Alipay SDK.
                pay(info.data);
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Runs on the main thread for any String posted on EventBus. It logs on every call, but only
     * the PAY_SUCESESS string closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(String str){
        Log.d("lucifer", "----微信支付成功----");
        if (PAY_SUCESESS.equals(str)) {
            finish();
        }
    }
    /**
     * 调用支付宝支付
     *
     * @param orderInfo
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCashDepositActivity.this.getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map travels to mHandler in msg.obj, with SDK_PAY_FLAG as the
                // message's what value, so the outcome is handled on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Greys the three layouts and unchecks the three icons other than layoutID, which ranges from
     * 1 to 4; any other value changes nothing.
     */
    private void setOtherLayout(int layoutID) {
        switch (layoutID) {
            case 1:
                cashChoiceLayout2.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout3.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout4.setBackgroundResource(R.color.grey_deposit);
                ivChoice2.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice3.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice4.setImageResource(R.mipmap.icon_choice_uncheck2x);
                break;
            case 2:
                cashChoiceLayout1.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout3.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout4.setBackgroundResource(R.color.grey_deposit);
                ivChoice1.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice3.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice4.setImageResource(R.mipmap.icon_choice_uncheck2x);
                break;
            case 3:
                cashChoiceLayout2.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout1.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout4.setBackgroundResource(R.color.grey_deposit);
                ivChoice2.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice1.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice4.setImageResource(R.mipmap.icon_choice_uncheck2x);
                break;
            case 4:
                cashChoiceLayout2.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout3.setBackgroundResource(R.color.grey_deposit);
                cashChoiceLayout1.setBackgroundResource(R.color.grey_deposit);
                ivChoice2.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice3.setImageResource(R.mipmap.icon_choice_uncheck2x);
                ivChoice1.setImageResource(R.mipmap.icon_choice_uncheck2x);
                break;
        }
    }

    /**
     * Every choice layout, the pay button and both payment text views use this activity as their
     * click listener; the choice icons do not. tv_zfb starts selected, which makes Alipay the
     * default.
     */
    private void initView() {
        cashChoiceLayout1 = (RelativeLayout) findViewById(R.id.layout_cash_choice1);
        cashChoiceLayout1.setOnClickListener(this);
        cashChoiceLayout2 = (RelativeLayout) findViewById(R.id.layout_cash_choice2);

        cashChoiceLayout2.setOnClickListener(this);
        cashChoiceLayout3 = (RelativeLayout) findViewById(R.id.layout_cash_choice3);

        cashChoiceLayout3.setOnClickListener(this);
        cashChoiceLayout4 = (RelativeLayout) findViewById(R.id.layout_cash_choice4);

        cashChoiceLayout4.setOnClickListener(this);
        ivChoice1 = (ImageView) findViewById(R.id.iv_cash_chose1);
        ivChoice2 = (ImageView) findViewById(R.id.iv_cash_chose2);
        ivChoice3 = (ImageView) findViewById(R.id.iv_cash_chose3);
        ivChoice4 = (ImageView) findViewById(R.id.iv_cash_chose4);
        btn_pay = (Button) findViewById(R.id.btn_pay1);
        btn_pay.setOnClickListener(this);
        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(this);
        tv_zfb = (TextView) findViewById(R.id.tv_zfb);
        tv_zfb.setSelected(true);
        tv_zfb.setOnClickListener(this);
    }
}
