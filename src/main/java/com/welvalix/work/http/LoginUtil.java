/*
 * Sends login and profile requests with xUtils. login posts the name and password as a multipart
 * body with the session header. Unless setCommonCallBack was called first, a default callback
 * parses the reply into a UserModel, caches it and the login name in ACache, and starts
 * KeepLineService. userInfo sends the cached login name to worker/myInfo.do and hands the reply to
 * the caller's callback. getInstance makes a new object each time, so a custom callback must be
 * set on the same instance that calls login.
 */
package com.welvalix.work.http;

import android.content.Context;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.KeepLineService;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.utils.ACache;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginUtil {
    /**
     * getInstance never assigns this static field.
     */
    public static LoginUtil loginUtil;
    private Context mContext;
    /**
     * ACache key under which login stores the name that userInfo later reads back.
     */
    static final String loginName = "login.key";
    EncryCommonCallBack commonCallBack;

    public void setCommonCallBack(EncryCommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
    }

    public LoginUtil(Context base) {
        this.mContext = base;
    }

    public static final LoginUtil getInstance(Context context) {
        return new LoginUtil(context);
    }

    public void login(final String name, final String pwd) {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("loginName", name);
        parameter.put("pwd", pwd);
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "login/loginApp.do");
        // login passes an empty second argument, while userInfo passes the cached login name.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ""));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // Built only when no callback was set, then kept in the field for later calls on this
        // instance.
        if (commonCallBack == null) {
            commonCallBack = new EncryCommonCallBack() {
                @Override
                public void encrySuccess(String responseString) {
                    UserModel userModel = new Gson().fromJson(responseString, UserModel.class);
                    // The password and phone number come from the login arguments, not from the
                    // response.
                    userModel.userPsd = pwd;
                    userModel.telephone = name;
                    ACache.get(mContext).put("UserModel.key", userModel);
                    ACache.get(mContext).put(loginName, name);
                    KeepLineService.startAline(mContext);
                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // super shows the generic network-error toast.
                    super.onError(ex, isOnCallback);

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
        }
        x.http().post(requestParams, commonCallBack);

    }

    public void userInfo(EncryCommonCallBack encryCommonCallBack) {
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/myInfo.do");
        // Sends an empty parameter map with the name cached by an earlier successful login.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(mContext).getAsString(loginName)));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        x.http().post(requestParams, encryCommonCallBack);
    }
}
