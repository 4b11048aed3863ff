/*
 * Asks the server, for one order and business type, whether a deposit must be paid, and shows the
 * matching dialog. getDialogString shows a loading indicator, posts busType and orderId (encoded
 * with the cached login value) to workerDeposit/paymentDialog.do, and hides the indicator in
 * onFinished. The parsed DepositUtilBean leads to one of four outcomes: a jump to
 * AskPriceActivity, a message dialog, a deposit dialog, or a plain onNoPay callback. In every
 * dialog, cancel and the left button go to onClickLeft, and the right button goes to onClickRight
 * with the response data.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.DepositUtilBean;
import com.welvalix.work.ui.order.AskPriceActivity;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DepositUtils extends ContextWrapper {
    /**
     * The constructor casts its Context to BaseActivity, so callers must pass a BaseActivity or
     * get a ClassCastException. Its showLoading and hideLoading calls wrap the request.
     */
    BaseActivity mContext;
    /**
     * Business-type values for busType. Only type_bj and type_zp are checked by name, so type_qd,
     * like any other value, takes the last deposit-dialog branch.
     */
    public static final String type_zp = "zp";
    public static final String type_bj ="bj";
    public static final String type_qd ="qd";

    public interface DepositListener{
        void onNoPay();
        void onClickLeft();
        void onClickRight(DepositUtilBean depositData);
    }

    /**
     * Returns a new instance on every call, so a listener set on one instance does not carry over
     * to another.
     */
    public static DepositUtils getInstance(Context context) {
        return new DepositUtils(context);
    }

    /**
     * Read once, at construction, from the ACache key "login.key", and passed with the parameters
     * to encodeParameterNoEncrip.
     */
    String tel;


    DepositListener listener;

    public void setListener(DepositListener listener) {
        this.listener = listener;
    }

    public DepositUtils(Context base) {
        super(base);
        mContext = (BaseActivity)base;
        tel = ACache.get(mContext).getAsString("login.key");
    }




    /**
     * Returns this so that setListener can be chained onto the call. The listener is read only
     * inside the response callbacks.
     */
    public DepositUtils getDialogString(final String busType , final String orderId){

        mContext.showLoading();
        final HashMap<String,String> parameter = new HashMap<String,String>();
        RequestParams params = new RequestParams(RequesterUtil.httpUrl+"workerDeposit/paymentDialog.do");
        params.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("busType",busType);
        parameter.put("orderId",orderId);
        params.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));


        x.http().post(params,new EncryCommonCallBack(){

            @Override
            public void encrySuccess(String responseString) {
                final DepositUtilBean bean=new Gson().fromJson(responseString,DepositUtilBean.class);


                // With a null bean or null data, busType "bj" opens AskPriceActivity with the
                // orderId and type 1; every other type returns silently. No listener method is
                // called in either case.
                if (bean==null || bean.data==null){
                    if (busType.equals(type_bj)){
                        Bundle bundle=new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putInt("type", 1);
                        JumpClass.page(mContext, AskPriceActivity.class,bundle);
                    }

                    return;
                }
                // For "bj", a non-empty dialogContent brings up a message dialog whose two buttons
                // carry the same label. An empty dialogContent calls onNoPay instead.
                if(busType.equals(type_bj)){
                    if (!TextUtils.isEmpty(bean.data.dialogContent)){
                        DialogUtils.showMessageDialog(mContext, bean.data.dialogContent, new DialogUtils.MessageDialogListener() {
                            @Override
                            public void onCancel(DialogInterface dialog, boolean isbtn) {

                                if (listener != null)
                                    listener.onClickLeft();
                            }

                            @Override
                            public void onClickLeft(View view) {
                                if (listener != null)
                                    listener.onClickLeft();
                            }

                            @Override
                            public void onClickRight(View view) {
                                if (listener != null)
                                    listener.onClickRight(bean.data);
                            }
                        },"去报价", "去报价" , true);
                    }else{
                        if (listener != null)
                            listener.onNoPay();
                    }
                }else{

                    // For other types, isPay must be exactly "1" to show the deposit dialog. Any
                    // other value, null included, calls onNoPay.
                    if ("1".equals(bean.data.isPay)){
                        // The two showDeposit calls differ only in their final boolean: false for
                        // "zp", true for every other type.
                        if (type_zp.equals(busType)){
                            DialogUtils.showDeposit(mContext, bean.data.orderAmount, bean.data.depositAmount, bean.data.dialogContent, new DialogUtils.MessageDialogListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, boolean isbtn) {

                                    if (listener != null)
                                        listener.onClickLeft();
                                }

                                @Override
                                public void onClickLeft(View view) {
                                    if (listener != null)
                                        listener.onClickLeft();
                                }

                                @Override
                                public void onClickRight(View view) {
                                    if (listener != null)
                                        listener.onClickRight(bean.data);
                                }
                            },false);
                        }else{
                            DialogUtils.showDeposit(mContext, bean.data.orderAmount, bean.data.depositAmount, bean.data.dialogContent, new DialogUtils.MessageDialogListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, boolean isbtn) {

                                    if (listener != null)
                                        listener.onClickLeft();
                                }

                                @Override
                                public void onClickLeft(View view) {
                                    if (listener != null)
                                        listener.onClickLeft();
                                }

                                @Override
                                public void onClickRight(View view) {
                                    if (listener != null)
                                        listener.onClickRight(bean.data);
                                }
                            }, true);
                        }
                    }else{
                        if (listener != null)
                            listener.onNoPay();
                    }
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Defers to EncryCommonCallBack's own handling; a failed request reaches no
                // listener method.
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                // Hides the loading indicator that getDialogString showed before posting.
                mContext.hideLoading();
            }
        });
        return this;
    }
}
