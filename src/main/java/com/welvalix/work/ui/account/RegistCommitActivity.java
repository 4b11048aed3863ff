/*
 * Second step of sign-up or password reset: takes the phone, the type and an optional referrer
 * phone from RegistActivity's extras, then collects a six-character password twice and posts it.
 * Tapping the button first requests storage permission. Only permissionSuccess with
 * REQUEST_STORAGE runs login, which validates the input and posts to worker/register.do or
 * worker/resetPasswd.do. On sign-up success the callback logs in through LoginUtil, caches the
 * user and phone with ACache, opens RegistSucessActivity and finishes both registration screens.
 * On reset success it sends the user to LoginActivity.
 */
package com.welvalix.work.ui.account;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welvalix.work.ActivityStack;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;

import com.loopj.android.http.RequestHandle;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_registcommit)
public class RegistCommitActivity extends MPermissionsActivity {
    @ViewInject(R.id.login_et_phone)
    private EditText edPhoneNum;
    @ViewInject(R.id.phone_clean)
    private View phone_clean;
    @ViewInject(R.id.login_et_password)
    private EditText edPassword;
    @ViewInject(R.id.password_clean)
    private View password_clean;

    /**
     * Does not submit directly. Submission happens in permissionSuccess once the permission
     * request succeeds.
     */
    @Event(2131689632)
    private void login(View v) {
        startPermissionsActivity();
    }

    final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    RequestParams requestParams;
    private final int REQUEST_STORAGE = 1;
    /**
     * 0 means sign-up, matching RegistActivity.REGIST. Any other value is the reset flow.
     */
    int type;
    /**
     * Set by login and read later by the nested login callback, which stores it in the cached
     * UserModel.
     */
    String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initClean();
        isLogining = false;
        tel = getIntent().getStringExtra("tel");
        // A missing type defaults to 0, the sign-up path.
        type = getIntent().getIntExtra("type", 0);
        referrer_tel = getIntent().getStringExtra("referrer_tel");
        if (type == 0) {
            setAppTitle("注册");
        } else {
            setAppTitle("重置密码");
        }
        outRequestFocus(R.id.login_et_phoneView, R.id.login_et_phone);
        outRequestFocus(R.id.login_et_passwordView, R.id.login_et_password);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isLogining = false;
    }

    /**
     * Each clear button shows only while its field is focused and non-empty. The focus listener
     * and the text watcher together keep it in step.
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
     * Here edPhoneNum holds the first password entry and edPassword holds the confirmation. The
     * first must be exactly six characters, then both must match exactly. For example, "123456"
     * twice passes, "12345" fails the length toast, and "123456" with "123457" fails the match
     * toast.
     */
    public void login() {
        String password = edPhoneNum.getText().toString();
        pwd = edPassword.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() != 6) {
            ToastUtil.showToast("请输入6位密码");
        } else if (!password.equals(pwd)) {
            ToastUtil.showToast("请确认两次输入是否相同");
        } else {
            HashMap<String, String> parameter = new HashMap<>();
            // Sign-up and reset use different endpoints and different keys for the phone:
            // telephone for sign-up, bus_tel for reset.
            if (type == 0) {
                parameter.put("telephone", tel);
                requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/register.do");
            } else {
                parameter.put("bus_tel", tel);
                requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/resetPasswd.do");
            }
            // Sent on either path whenever RegistActivity passed a non-empty referrer phone.
            if (!TextUtils.isEmpty(referrer_tel)) {
                parameter.put("referrer_tel", referrer_tel);
            }
            // The confirmed value is sent as both passwd and rePasswd, since the two fields were
            // already checked equal.
            parameter.put("passwd", pwd);
            parameter.put("rePasswd", pwd);
            requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ""));
            requestParams.setMultipart(true);
            requestParams.addHeader("session_id", BaseApplication.SESSIONID);
            x.http().post(requestParams, callback);
        }
    }

    String tel;
    String referrer_tel;
    /**
     * Shared by both endpoints. It branches on type because sign-up and reset continue
     * differently.
     */
    CommonCallback<String> callback = new EncryCommonCallBack() {

        @Override
        public void encrySuccess(String responseString) {
            if (type == 0) {
                // Sign-up continues straight into a login with the new credentials. Session data
                // is stored only when that login succeeds, so a failed login leaves the user on
                // this screen.
                LoginUtil loginUtil = LoginUtil.getInstance(getActivity());
                loginUtil.setCommonCallBack(new EncryCommonCallBack() {
                    @Override
                    public void encrySuccess(String responseString) {
                        UserModel userModel = new Gson().fromJson(responseString, UserModel.class);
                        // Password and phone come from this screen's fields rather than from the
                        // response.
                        userModel.userPsd = pwd;
                        userModel.telephone = tel;
                        // Saves the model under "UserModel.key" and the phone under loginName.
                        ACache.get(getActivity()).put("UserModel.key", userModel);
                        ACache.get(getActivity()).put(loginName, tel);
                        startActivity(new Intent(getActivity(), RegistSucessActivity.class));
                        // Finishes both registration screens by class name, so going back does not
                        // return to them.
                        ActivityStack.getInstance().finish(new String[]{RegistActivity.class.getName(), RegistCommitActivity.this.getClass().getName()});
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                    }

                    @Override
                    public void onRetry() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        hideLoading();
                    }
                });
                // setCommonCallBack must be called before login so that the response reaches the
                // handler above.
                loginUtil.login(tel, pwd);
            } else {
                // Reset does not log in. It shows a toast and opens LoginActivity.
                ToastUtil.showToast("密码修改成功，请您重新登录");
                JumpClass.page(getActivity(), LoginActivity.class);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
        }

        @Override
        public void onRetry() {
            // Resends requestParams, the request last built in login.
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
     * Only REQUEST_STORAGE triggers login. Any exception thrown while building or posting the
     * request is caught and dropped, so nothing is shown to the user.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case REQUEST_STORAGE:
                try {
                    login();
                } catch (Exception e) {
                }
                break;
        }
    }

    private void startPermissionsActivity() {
        requestPermission(PERMISSIONS, REQUEST_STORAGE);
    }

    /**
     * ACache key under which the newly registered phone number is saved.
     */
    static final String loginName = "login.key";

    private void checkMessage() {
        JumpClass.page(this, MainActivity.class);
    }

    public void userInfo() {
        HashMap<String, String> params = new HashMap<>();
    }

    RequestHandle requestHandle;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (requestHandle != null && !requestHandle.isCancelled()) {
                            requestHandle.cancel(true);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };
}
