/*
 * Base xUtils string callback for server replies. When RequesterUtil.isEncry is on and the
 * need_decrypt header asked for it, it Base64-decodes and AES-decrypts the body. It then parses
 * the result as StringData and routes it: valid data goes to encrySuccess, codes ending in 914,
 * 913 or 911 start a key refresh, and other messages become a toast. The refresh posts to
 * auth/startApp.do, updates RequesterUtil.isEncry and starts a public-key fetch; when the fetch
 * reports an error, onRetry is called, at most three times per callback.
 */
package com.welvalix.work.http;

import android.text.TextUtils;
import android.util.Log;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.model.Result;
import com.welvalix.work.model.StringData;
import com.welvalix.work.utils.AESkeyUtils;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.ToastUtil;
import com.cylalix.interfaces.exception.InterfaceException;
import com.cylalix.interfaces.util.EncryptUtils;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public abstract class EncryCommonCallBack implements Callback.CommonCallback<String>, RequestInterceptListener {

    /**
     * False until a response carries need_decrypt; a later response without the header keeps the
     * last value.
     */
    private boolean needDecry = false;
    /**
     * Static, so it is shared by all callbacks: while it is true, key errors from any request do
     * not start another refresh.
     */
    static boolean getKey = false;
    /**
     * Counted per callback instance, so each one gets its own retries.
     */
    private int retryCont = 0;
    private int SET_RETRY_COUNT = 3;

    @Override
    public void onSuccess(String result) {
        if (RequesterUtil.isEncry && needDecry) {//需要解码
            try {
                byte[] bytes = EncryptUtils.base64Decode(result);
                // Uses the app-wide AES key; any decoding or cipher failure is rethrown as an
                // InterfaceException from onSuccess.
                bytes = EncryptUtils.cipher(bytes, Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", BaseApplication.AES_KEY);
                result = new String(bytes, "utf-8");
            } catch (Exception e) {
                throw new InterfaceException("响应参数解码出错");
            }
        }
        StringData data = new StringData();
        Logger.d("applog", "响应resp--->" + result);
        if (result != null) {
            StringData baseModel = (StringData) data.fromJson(result);
            if (baseModel.isEffectiveData()) {
                try {
                    // Exceptions from the subclass's handler are logged and swallowed, so they
                    // don't reach xUtils.
                    encrySuccess(result);
                } catch (Exception e) {
                    Log.d("applog", "e--->" + e);
                }

            } else if (baseModel.result != null && (baseModel.result.code.endsWith("914") || (baseModel.result.code.endsWith("913")) || (baseModel.result.code.endsWith("911")))) {
                // Only the first key error starts a refresh: a 911 followed by a 914 before the
                // refresh finishes sends a single startApp request.
                if (!getKey) {
                    getKey = true;
                    getEncryDetail();
                }
            } else if (baseModel.result != null && !TextUtils.isEmpty(baseModel.result.message)) {
                // Subclasses can override onMessageError to handle the message and return false to
                // suppress the toast.
                if (onMessageError(baseModel.result)) {
                    ToastUtil.showToast(baseModel.result.message);
                }
            }
        }

    }

    public boolean onMessageError(Result model) {
        return true;
    }

    public abstract void encrySuccess(String responseString);


    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Subclasses that override this and call super still show this generic toast.
        ToastUtil.showToast("网络错误，请您稍后再试~");

    }


    /**
     * Called by the key refresh when the public-key fetch reports an error, up to SET_RETRY_COUNT
     * times.
     */
    public abstract void onRetry();


    @Override
    public void afterRequest(UriRequest request) throws Throwable {
        // A missing or empty header leaves needDecry unchanged.
        String needDecryptHeader = request.getResponseHeader("need_decrypt");
        if (!TextUtils.isEmpty(needDecryptHeader)) {
            needDecry = Boolean.parseBoolean(needDecryptHeader);

        }
    }

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {

    }

    /**
     * Reads from the startApp reply whether encryption is on, then triggers the public-key fetch
     * and clears getKey on each outcome handled below.
     */
    private void getEncryDetail() {
        RequestParams req = new RequestParams(RequesterUtil.httpUrl + "auth/startApp.do");
        x.http().post(req, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optJSONObject("result").optInt("code");
                        if (code == 0) {
                            // The boolean "data" field decides whether later requests and replies
                            // go through encryption.
                            boolean isEncry = object.optBoolean("data");
                            RequesterUtil.isEncry = isEncry;
                            AESkeyUtils.getAESkeyUtils().getPublicKey();
                            AESkeyUtils.getAESkeyUtils().setGetKeyListner(new AESkeyUtils.GetKeyListner() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess() {
                                    getKey = false;
                                }

                                @Override
                                public void onError(String str) {
                                    retryCont++;
                                    getKey = false;
                                    // With SET_RETRY_COUNT 3, the first three errors call onRetry
                                    // and the fourth and later ones do not.
                                    if (retryCont <= SET_RETRY_COUNT) {
                                        onRetry();
                                    }
                                }
                            });
                        } else {
                            getKey = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        getKey = false;
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getKey = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


}
