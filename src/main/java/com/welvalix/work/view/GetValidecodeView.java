/*
 * A TextView used as a send-code button with a 60 second cooldown. A click reads the phone number
 * from the activity's login_et_phone field, checks it, and posts the common/sendSms.do request
 * with smsCode and bus_tel. Once the request is posted the button disables itself and a
 * CountDownTimer shows the seconds left, then enables it again. A request error cancels that timer
 * and restores the button at once.
 */
package com.welvalix.work.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.PreferenceUtils;
import com.welvalix.work.utils.ToastUtil;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetValidecodeView extends TextView {
    private static final long duration = 60 * 1000;
    private static final long interval = 1000;
    private String phone;
    private String smsCode;
    CountDownTimer timer;
    RequestParams requestParams;


    public GetValidecodeView(Context context, String smsCode) {
        super(context);
        this.smsCode = smsCode;
        initState();
    }

    public GetValidecodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GetValidecodeView);
        smsCode = ta.getString(R.styleable.GetValidecodeView_smsCode);
        ta.recycle();
        initState();
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void initState() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the request was posted, not that it succeeded; a bad number returns
                // false and leaves the button enabled.
                if (getValideCode(smsCode)) {
                    setEnabled(false);
                    timer = new CountDownTimer(duration, interval) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the fraction, so 45300 ms shows 45.
                            setText(millisUntilFinished / 1000 + "秒后获取");
                        }

                        @Override
                        public void onFinish() {
                            setEnabled(true);
                            setText("获取验证码");
                        }
                    }.start();
                }
            }
        });
    }

    private boolean getValideCode(String code) {
        // Requires the context to be an Activity whose layout holds login_et_phone; otherwise the
        // cast or the lookup fails.
        EditText usernameEdit =  (EditText)((Activity)getContext()).findViewById(R.id.login_et_phone);
        phone = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请填写手机号码");
        } else if (phone.length() != 11 || !phone.startsWith("1")) {
            ToastUtil.showToast("请检查手机号码格式是否正确");
        } else {
            requestParams = new RequestParams(
                    RequesterUtil.httpUrl + "common/sendSms.do");
            PreferenceUtils.getConfiguration().getString("sessionid", "");
            // The same SESSIONID goes into this header and into the encoded body.
            requestParams.addHeader("session_id", BaseApplication.SESSIONID);
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("smsCode", code);
            parameter.put("bus_tel", phone);

            requestParams.setBodyContent(RequesterUtil.getInstance()
                    .encodeParameterNoEncrip(parameter, BaseApplication.SESSIONID));
            x.http().post(requestParams, new EncryCommonCallBack() {
                @Override
                public void encrySuccess(String responseString) {

                }

                @Override
                public void onRetry() {
                    // A retry reposts the same params with this same callback object.
                    x.http().post(requestParams, this);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // timer is null only if no earlier click posted a request; otherwise the
                    // cooldown is cut short so the user can ask again.
                    if (timer != null) {
                        timer.cancel();
                        setEnabled(true);
                        setText("获取验证码");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
            return true;
        }

        return false;
    }
}
