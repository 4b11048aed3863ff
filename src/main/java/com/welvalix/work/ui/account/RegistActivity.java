/*
 * Collects a phone number and an SMS code for either sign-up or password reset, chosen by the
 * "type" extra, and checks the code with the server before handing off to RegistCommitActivity.
 * onCreate wires the clear-button listeners, sets the title and the SMS code type, and starts a
 * background fetch of the agreement links into the static protolBean. onProtolClick reads
 * protolBean to open WebActivity. The login handler validates input and posts to
 * common/checkSmsCode.do, and on success the shared callback forwards the type, the phone and an
 * optional referrer phone. Both requests reuse the requestParams field, and their retry paths
 * resend whatever it holds.
 */
package com.welvalix.work.ui.account;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.WebActivity;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.ProtolBean;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.ToastUtil;
import com.welvalix.work.view.GetValidecodeView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends MPermissionsActivity {
    /**
     * Values for the "type" extra read in onCreate. Any value other than REGIST takes the reset
     * path, not just RESET_PSD.
     */
    public static final int REGIST = 0;
    public static final int RESET_PSD = 1;
    @ViewInject(R.id.login_et_phone)
    private EditText edPhoneNum;
    @ViewInject(R.id.phone_clean)
    private View phone_clean;
    @ViewInject(R.id.login_et_password)
    private EditText edPassword;
    @ViewInject(R.id.password_clean)
    private View password_clean;
    @ViewInject(R.id.cb)
    private CheckBox cb;
    @ViewInject(R.id.getCode)
    GetValidecodeView getCodeView;
    @ViewInject(R.id.et_refer)
    private EditText et_refer;
    @ViewInject(R.id.ll_xieyi)
    private View ll_xieyi;

    /**
     * Opens an agreement page only when exactly two entries are loaded. Otherwise it fires
     * getProtocol, and the user must tap again after the response arrives. Entry order is not
     * fixed: if entry 0 has adTitle "insurance_disclaimer", pos is 0, so the disclaimer link uses
     * index 0 and the agreement uses index 1. Any other title gives pos 1, which swaps them to
     * index 1 and index 0.
     */
    @Event({R.id.tv_zcxy, R.id.tv_bxts})
    private void onProtolClick(View view) {
        if (protolBean != null && protolBean.data != null && protolBean.data.size() == 2) {
            Intent intent = new Intent(this, WebActivity.class);
            int pos;
            if ("insurance_disclaimer".equals(protolBean.data.get(0).adTitle)) {
                pos = 0;
            } else {
                pos = 1;
            }
            if (view.getId() == R.id.tv_zcxy) {
                intent.putExtra("title", "注册协议");
                // 1 - pos picks whichever of the two entries is not the disclaimer.
                intent.putExtra("url", protolBean.data.get(1 - pos).adJumpUrl);
            } else {
                intent.putExtra("title", "保险告知书");
                intent.putExtra("url", protolBean.data.get(pos).adJumpUrl);
            }
            startActivity(intent);
        } else {
            getProtocol();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a toast: empty phone, then a
     * phone that is not 11 characters long or does not start with "1", then an empty code, then an
     * unticked agreement box for sign-up only. Only the length and the first character are
     * checked, so "1" followed by any ten characters passes, while a 12-character entry or one
     * starting with "0" fails. The code is read from edPassword.
     */
    @Event(2131689632)
    private void login(View v) {
        userAccount = edPhoneNum.getText().toString();
        String code = edPassword.getText().toString();
        if (TextUtils.isEmpty(userAccount)) {
            ToastUtil.showToast("请填手机号码");
        } else if (userAccount.length() != 11 || !userAccount.startsWith("1")) {
            ToastUtil.showToast("请检查手机号码格式是否正确");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请填写验证码");
        } else if (typ == REGIST && !cb.isChecked()) {
            ToastUtil.showToast("请同意注册协议");
        } else {
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("bus_tel", userAccount);
            parameter.put("v_code", code);
            // Matches the value onCreate passes to getCodeView for the same typ.
            if (typ == REGIST) {
                parameter.put("smsCode", "02");
            } else {
                parameter.put("smsCode", "04");
            }
            // Replaces the shared requestParams, so a later retry of either request resends this
            // check until getProtocol builds a new one.
            requestParams = new RequestParams(RequesterUtil.httpUrl + "common/checkSmsCode.do");
            requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ""));
            requestParams.setMultipart(true);
            requestParams.addHeader("session_id", BaseApplication.SESSIONID);
            x.http().post(requestParams, callback);
        }
    }

    /**
     * On success it reads et_refer when the response arrives, not when the button was tapped. It
     * adds referrer_tel only when that text is non-empty. hideLoading runs from both onError and
     * onFinished.
     */
    CommonCallback<String> callback = new EncryCommonCallBack() {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            hideLoading();
        }

        @Override
        public void encrySuccess(String responseString) {
            Intent intent = new Intent(getActivity(), RegistCommitActivity.class);
            intent.putExtra("type", typ);
            intent.putExtra("tel", userAccount);
            String refer = et_refer.getText().toString();
            if (!TextUtils.isEmpty(refer)) {
                intent.putExtra("referrer_tel", refer);
            }
            startActivity(intent);
        }

        @Override
        public void onRetry() {
            // Resends the current requestParams, which getProtocol may have replaced since the
            // check was posted.
            x.http().post(requestParams, this);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            hideLoading();
        }
    };


    final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    RequestParams requestParams;
    private final int REQUEST_STORAGE = 1;
    private int typ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initClean();
        isLogining = false;
        // Defaults to REGIST when the extra is absent.
        typ = getIntent().getIntExtra("type", REGIST);
        if (typ == REGIST) {
            setAppTitle("注册");
            getCodeView.setSmsCode("02");
        } else {
            setAppTitle("重置密码");
            getCodeView.setSmsCode("04");
            // Reset mode hides the agreement row, which matches login skipping the checkbox check
            // when typ is not REGIST.
            ll_xieyi.setVisibility(View.GONE);
        }
        outRequestFocus(R.id.login_et_phoneView, R.id.login_et_phone);
        outRequestFocus(R.id.login_et_passwordView, R.id.login_et_password);
        // protolBean is static, so after one successful fetch later instances skip this request.
        if (protolBean == null) {
            getProtocol();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isLogining = false;
    }

    /**
     * Each clear button is visible only while its field has focus and holds text. The focus
     * listener covers focus changes, and the watcher covers edits made while focused, so both are
     * needed to keep the button in step.
     */
    private void initClean() {
        //焦点选中时显示删除
        edPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (edPhoneNum.length() != 0) {
                        phone_clean.setVisibility(View.VISIBLE);
                    } else {
                        phone_clean.setVisibility(View.INVISIBLE);
                    }
                } else {
                    phone_clean.setVisibility(View.INVISIBLE);
                }
            }
        });
        //输入框输入删除显示
        edPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isFocused = edPhoneNum.isFocused();
                if (isFocused) {
                    if (edPhoneNum.length() != 0) {
                        phone_clean.setVisibility(View.VISIBLE);
                    } else {
                        phone_clean.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (edPassword.length() != 0) {
                        password_clean.setVisibility(View.VISIBLE);
                    } else {
                        password_clean.setVisibility(View.INVISIBLE);
                    }
                } else {
                    password_clean.setVisibility(View.INVISIBLE);
                }
            }
        });
        //输入框输入删除显示
        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isFocused = edPassword.isFocused();
                if (isFocused) {
                    if (edPassword.length() != 0) {
                        password_clean.setVisibility(View.VISIBLE);
                    } else {
                        password_clean.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

    }

    /**
     * Clearing the text fires the watcher, which hides the button once the focused field is empty.
     * requestFocus then leaves the field ready for new input.
     */
    @Event({R.id.phone_clean, R.id.password_clean})
    private void textClean(View v) {
        switch (v.getId()) {
            case R.id.phone_clean:
                edPhoneNum.getEditableText().clear();
                edPhoneNum.requestFocus();
                break;
            case R.id.password_clean:
                edPassword.getEditableText().clear();
                edPassword.requestFocus();
                break;
        }
    }

    /**
     * Static cache of the agreement list, shared by all instances. It stays null until the first
     * successful fetch.
     */
    static ProtolBean protolBean;

    /**
     * Posts an empty parameter map and, on success, parses the response into protolBean. Errors
     * are ignored, so protolBean stays null and the next onProtolClick tries again.
     */
    private void getProtocol() {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/getRegisterProtocol.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(new HashMap<String, String>(), ""));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                protolBean = new Gson().fromJson(responseString, ProtolBean.class);
                Logger.d("lucifer", "bean---" + protolBean);
            }

            @Override
            public void onRetry() {
                x.http().post(requestParams, this);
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


    /**
     * Set by login before validation, and read by the callback on success as the "tel" extra.
     */
    String userAccount;

    static final String loginName = "login.key";

}
