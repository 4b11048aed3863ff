/*
 * Lets a worker change a six-digit password. login() reads the old, new and repeated new password
 * from three fields, checks them in turn, and posts the old and new values to
 * worker/modifyPasswd.do with the session id header. The login name read from the cache in
 * onCreate is passed to the body encoder. The request is kept in a field so the callback's onRetry
 * can post it again. On success the user is told to log in again and is sent to LoginActivity.
 */
package com.welvalix.work.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.ui.account.LoginActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;

import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//工作人员的重置密码
@ContentView(R.layout.activity_resetpsd)
public class ResetPsdActivity extends MPermissionsActivity {

    @ViewInject(R.id.login_et_phone)
    private EditText edOldPassword;
    @ViewInject(R.id.login_et_password)
    private EditText edPassword;
    @ViewInject(R.id.resetPsd)//重复一次新密码
    private EditText resetPsd;

    int type;
    String tel;//用户名
    String pwd;
    /**
     * Cache key that holds the login name; SettingActivity reads and removes the same literal key.
     */
    static final String loginName = "login.key";
    /**
     * Stored so onRetry can send the identical request again, not just build it inside login().
     */
    RequestParams requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLogining is cleared on creation and again in onNewIntent, so a reused instance starts
        // from the same state.
        isLogining = false;
        setAppTitle("密码修改");
        //获取手机号
        tel = ACache.get(getActivity()).getAsString(loginName);
        outRequestFocus(R.id.login_et_phoneView, R.id.login_et_phone);
    }

    @Event(R.id.login_btn_login)
    private void login(View v) {
        // The annotated click handler only delegates, so login() can also be called without a
        // View.
        login();
    }

    //获取输入的原密码、新密码
    public void login() {
        String oldPassword = edOldPassword.getText().toString();//原密码
        pwd = edPassword.getText().toString();//new密码
        String rePsd = resetPsd.getText().toString();//重复新密码
        // The checks run in the order old password, new password, match, so only the first failing
        // rule shows a toast; for example, an old password of "12345" (five characters) stops here
        // even when both new fields are valid.
        if (!TextUtils.isEmpty(oldPassword) && oldPassword.length() == 6) {
            if (!TextUtils.isEmpty(pwd) && pwd.length() == 6) {
                // rePsd itself is never sent: once it matches, pwd is put under both newPasswd and
                // reNewPasswd.
                if (pwd.equals(rePsd)) {
                    // 接口对接
                    HashMap<String, String> parameter = new HashMap<String, String>();
                    requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/modifyPasswd.do");
                    parameter.put("newPasswd", pwd);
                    parameter.put("reNewPasswd", pwd);
                    parameter.put("oldPasswd", oldPassword);
                    // The body is built from the parameter map together with tel, the login name
                    // cached under loginName.
                    requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
                    // The body is sent as multipart, with the session id in a header rather than
                    // in the body.
                    requestParams.setMultipart(true);
                    requestParams.addHeader("session_id", BaseApplication.SESSIONID);
                    x.http().post(requestParams, callback);
                } else {
                    ToastUtil.showToast("请确认两次输入是否相同");
                }
            } else {
                ToastUtil.showToast("请输入6位新密码");
            }
        } else {
            ToastUtil.showToast("请输入6位密码");
        }
    }

    //改密接口的response
    private org.xutils.common.Callback.CommonCallback<String> callback = new EncryCommonCallBack() {

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // onFinished runs after success, error or cancel, so the loading indicator is hidden
            // on every outcome.
            hideLoading();
        }

        @Override
        public void encrySuccess(String responseString) {
            ToastUtil.showToast("密码修改成功，请您重新登录");
            // Only the encrySuccess path shows the success toast and moves to the login screen.
            JumpClass.page(getActivity(), LoginActivity.class);
        }

        @Override
        public void onRetry() {
            // Posts the same stored requestParams with this same callback, so a retry ends in the
            // same handlers.
            x.http().post(requestParams, this);
        }
    };




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isLogining = false;
    }

}
