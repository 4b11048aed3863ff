/*
 * Pays an order's deposit through either Alipay or WeChat Pay. The order arrives as a serializable
 * bean in the launching Intent's "bundle" extra and fills the summary text views. Two channel
 * views act as a radio choice through their selected state. The pay button posts the deposit
 * amount and order id, encoded with the stored login key and sent with the session id header, to
 * the endpoint for the chosen channel. For Alipay, the returned token goes to the SDK on a
 * background thread, and the result comes back through a main-thread Handler. For WeChat, the
 * token is sent to the WeChat API as a PayReq. Alipay success posts PAY_SUCESESS on EventBus,
 * which onPaySuccess matches to finish the screen.
 */
package com.welvalix.work.ui.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.DepositBean;
import com.welvalix.work.model.DepositUtilBean;
import com.welvalix.work.model.PayInfo;
import com.welvalix.work.model.PayResult;
import com.welvalix.work.model.WXPay;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_charge)
public class ChargeActivity extends MPermissionsActivity {
    @ViewInject(R.id.tv_zfb)
    private TextView tv_zfb;
    @ViewInject(R.id.tv_wx)
    private TextView tv_wx;
    DepositUtilBean bean;
    @ViewInject(R.id.orderPrice)
    TextView orderPrice;
    @ViewInject(R.id.orderAddress)
    TextView orderAddress;
    @ViewInject(R.id.orderType)
    TextView orderType;
    @ViewInject(R.id.orderId)
    TextView orderId;
    @ViewInject(R.id.deposit)
    TextView deposit;
    /**
     * Message code that tags an Alipay result sent from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    ArrayList<DepositBean.DepositGList> datas=new ArrayList<>();
    RequestParams requestParams;
    /**
     * Replaced with a fresh map on each Alipay request. The WeChat request builds its own local
     * map instead.
     */
    HashMap<String,String> parameter=new HashMap<>();
    public static final String PAY_SUCESESS="action_pay_sucess";
    /**
     * Login key read from ACache in onCreate and used to encode the Alipay request parameters.
     */
    String tel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("押金支付");
        tel= ACache.get(getActivity()).getAsString("login.key");
        Bundle bundle=getIntent().getBundleExtra("bundle");
        // setOrderBean runs only when the bundle exists, and it finishes the activity if the bean
        // inside is null.
        if (bundle!=null) {
            bean = (DepositUtilBean) bundle.getSerializable("bean");
            setOrderBean();
        }

        // Alipay starts as the selected channel.
        tv_wx.setSelected(false);
        tv_zfb.setSelected(true);
    }

    public void setOrderBean(){
        if (bean==null){
            finish();
            return;
        }
             orderPrice.setText(bean.orderAmount);
             orderAddress.setText(bean.storeName);
            orderType.setText(bean.orderType);
            orderId.setText(bean.orderId);
            deposit.setText(bean.depositAmount);
    }

    @Event(value = {R.id.tv_zfb,R.id.tv_wx,R.id.btn_pay})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.tv_zfb:
                tv_wx.setSelected(false);
                tv_zfb.setSelected(true);
                break;
            case R.id.tv_wx:
                tv_wx.setSelected(true);
                tv_zfb.setSelected(false);
                break;
            case R.id.btn_pay:
                // The two channel clicks always leave exactly one of the views selected, so
                // anything other than Alipay here means WeChat.
                if (tv_zfb.isSelected()) {
                    getPayString(bean.depositAmount,bean.orderId);
                    // The request is queued first, then the loading view is shown. Each request's
                    // onFinished hides it again.
                    showLoading();
                }
                else {
                    wxPayOrder(bean.depositAmount,bean.orderId);
                    showLoading();
                }
                break;
        }
    }

    public void getPayString(String amount,String orderId){
        parameter=new HashMap<>();
        // The body is the encoded parameter map, and the session id travels as a header, the same
        // shape as the WeChat request below.
        requestParams=new RequestParams(RequesterUtil.httpUrl+"pay/getWorkerPayAppToken.do");
        parameter.put("amount",amount);
        parameter.put("orderId",orderId);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // If the parsed response or its data is null, no payment starts and only
                // onFinished runs.
                PayInfo info=new Gson().fromJson(responseString, PayInfo.class);
                if (info!=null&&info.data!=null)
                    pay(info.data);
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the loading view is
                // hidden on every outcome.
                hideLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    /**
     * 支付宝支付业务
     *
     * @param info
     */
    private void pay(String info) {

        final String orderInfo = info;   // 订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // payV2 blocks until the Alipay flow ends, which is why this runs on its own
                // thread. The true argument asks the SDK to show its own loading UI.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is handed to mHandler so the toasts and navigation happen on the
                // main thread.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The unchecked cast relies on the payment thread always sending the map
                    // returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Posts the same string that onPaySuccess matches on, shows a success
                        // toast, then opens MainActivity.
                        EventBus.getDefault().post(PAY_SUCESESS);
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        JumpClass.page(getActivity(), MainActivity.class);
                    } else {
                        // Any status other than "9000" shows the failure toast.
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Builds a WeChat PayReq from the fields returned by the server. packageValue is the fixed
     * "Sign=WXPay" value the WeChat SDK expects for app payments.
     */
    private void payWX(WXPay model){
        // Created with a null app id. The app is then registered with the id from the server
        // response before the request is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp(model.appid);

        PayReq request = new PayReq();
        request.appId = model.appid;
        request.partnerId = model.partnerid;
        request.prepayId = model.prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = model.noncestr;
        request.timeStamp = model.timestamp;
        request.sign = model.sign;
        msgApi.sendReq(request);
    }
    /**
     * Same request shape as getPayString, but sent to the WeChat endpoint. The login key is read
     * from ACache again here instead of from tel.
     */
    public void wxPayOrder(String amount,String orderId){
        requestParams=new RequestParams(RequesterUtil.httpUrl+"pay/getWorkerWXPayAppToken.do");
        HashMap<String,String> parameter=new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("amount",amount);
        parameter.put("orderId",orderId);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                WXPay info=new Gson().fromJson(responseString, WXPay.class);
                if (info!=null&&info.data!=null)
                    payWX(info.data);
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(String str){
        Log.d("devuser","----微信支付成功----");
        if(PAY_SUCESESS.equals(str)){
            finish();
        }
    }
}
