/*
 * Runs a two-step key exchange with the server and stores each result in BaseApplication's static
 * fields. getPublicKey creates a fresh session id, posts to auth/getPublicKey.do, decodes the
 * returned RSA public key and generates a 128-bit AES key. It then wraps that key in a request
 * with a header, encrypts the request's JSON with the public key and hands the result to
 * sendPrivateKey, which posts it to auth/setPrivateKey.do under the same session id. The
 * registered GetKeyListner gets onStart once, then onSuccess only when the second response holds
 * effective data, or onError at any failing step.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.http.HttpHeader;
import com.welvalix.work.http.HttpRequest;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.StringData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylalix.interfaces.entity.RequestMessage;
import com.cylalix.interfaces.exception.InterfaceException;
import com.cylalix.interfaces.parser.JsonParser;
import com.cylalix.interfaces.util.EncryptUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AESkeyUtils extends ContextWrapper{

    /**
     * Keeps nulls in the output and writes dates as "yyyy-MM-dd HH:mm:ss". It serializes the key
     * request below, so the header time set there uses that format.
     */
    public Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * Callbacks for one key exchange. onError gets an empty string when a response body is empty,
     * a code is nonzero or the data is not effective; otherwise it gets the exception's text.
     */
    public interface GetKeyListner{
        void onStart();
        void onSuccess();
        void onError(String str);
    }



    /**
     * Built once, at class load, from BaseApplication's instance, so that application object must
     * exist before this class is first used. Being a single shared instance, it holds one
     * listener, and each setGetKeyListner call replaces it.
     */
    private static final AESkeyUtils keyUtil = new AESkeyUtils(BaseApplication.getBaseApplication());

    public static final AESkeyUtils getAESkeyUtils(){
        return keyUtil;
    }


    private GetKeyListner keyListener;
     Context context;
    public AESkeyUtils(Context base) {
        super(base);
        context = base;
    }


    public void setGetKeyListner(GetKeyListner keyListener){
        this.keyListener = keyListener;
    }


    /**
     * The session id is replaced before any network work, so both endpoints receive the new id.
     * onStart runs synchronously, before the first request is posted.
     */
    public void getPublicKey() {

        BaseApplication.SESSIONID = UUID.randomUUID().toString();

        Logger.d("lucifer","sessionId-->"+ BaseApplication.SESSIONID);


        if (keyListener != null)
            keyListener.onStart();

        // This request sends no body and no session header; only the key upload in sendPrivateKey
        // carries the session id.
        RequestParams params = new RequestParams(RequesterUtil.httpUrl+"auth/getPublicKey.do");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body, a nonzero code, or any exception in the steps below reports
                // onError to the listener.
                if (!TextUtils.isEmpty(result)){
                    try {
                        // 解析数据
                        JSONObject json = new JSONObject(result);
                        // A response without a "result" object makes optInt throw a
                        // NullPointerException. The catch at the end of this block reports it.
                        JSONObject resultJson = json.optJSONObject("result");
                        int code = resultJson.optInt("code");
                        if (code == 0) {
                            // The key is read from the top-level "data" field, next to "result",
                            // not from inside "result".
                            String pubKey = json.optString("data");
                            // ///////////////////////////// 创建密钥部分 //////////////////////////////
                            // key解码
                            byte[] keyBytes = EncryptUtils.base64Decode(pubKey);
                            // The decoded bytes must form an X.509-encoded public key. If they
                            // don't, generatePublic throws, and the outer catch reports the
                            // failure through onError.
                            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                            KeyFactory factory = KeyFactory.getInstance("RSA");
                            PublicKey publicKey = factory.generatePublic(keySpec);
                            // 请求模式中publicKey定义为RSAPublicKey
                            BaseApplication.PUBLICKEY = (RSAPublicKey) publicKey;


                            // 生成一个128位的AES密钥
                            SecretKey aesKey = null;
                            try{
                                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                                // A 128-bit key is 16 bytes, so getEncoded returns 16 bytes, and
                                // base64 turns them into a 24-character string (6 groups of 3
                                // bytes, 4 characters each).
                                kgen.init(128);
                                aesKey = kgen.generateKey();
                            }catch(Exception e){
                                // This InterfaceException is thrown inside the outer try block, so
                                // it also ends in the listener's onError.
                                throw new InterfaceException("AES密钥生成失败 - " + e.getMessage(), e);
                            }
                            // The new key is stored before the server has accepted it, so it stays
                            // in the field even if the upload later fails.
                            BaseApplication.AES_KEY = aesKey;

                            Logger.d("lucifer","加密的key---->"+BaseApplication.AES_KEY);
                            // 将Key导出byte数组
                            byte[] byteRequestKey = aesKey.getEncoded();

                            // 转 base64
                            String requestKey = EncryptUtils.base64Encode(byteRequestKey);

                            // 请求key
                            HashMap<String,String> body = new HashMap<String, String>();
                            body.put("key", requestKey);



                            HttpRequest request = new HttpRequest();
                            // The header gets the new session id and the current time before it is
                            // attached to the request.
                            HttpHeader header = RequesterUtil.getInstance().getHttpHeader();

                            header.setSessionId(BaseApplication.SESSIONID);
                            header.setTime(new Date());
                            request.setHead(header);


                            request.setBody(body);

                            // Adapts this class's gson to the JsonParser interface, so the request
                            // is serialized with the settings above.
                            JsonParser parser = new JsonParser() {
                                @Override
                                public String toJson(Object object) {
                                    return gson.toJson(object);
                                }

                                @Override
                                public <T> T fromJson(String jsonString, Class<T> clazz) {
                                    return gson.fromJson(jsonString,clazz);
                                }
                            };
                            String requestJson = null;
                            try{
                                requestJson = parser.toJson(request);
                            }catch(Exception e){
                                throw new InterfaceException("参数出错 - " + e.getMessage(), e);
                            }

                            // //////////////////////// 使用服务器的publicKey加密请求 ///////
                            String message = null;
                            String providerName = null;
                            String transformation = null;
                            try{

                                // The returned map holds the ciphertext under "message" and the
                                // names of the provider and transformation that were used.
                                // sendPrivateKey sends those two names as headers alongside the
                                // ciphertext.
                                Map<String, String> map = EncryptUtils.encodeByPublicKey(BaseApplication.PUBLICKEY, requestJson);
                                message = map.get("message");
                                providerName = map.get("providerName");
                                transformation = map.get("transformation");
                            }catch(Exception e){
                                throw new InterfaceException("请求参数处理出错 - " + e.getMessage(), e);
                            }


                            // Replaced on every successful run. It keeps the base64 AES key and
                            // the encrypted body, and sendPrivateKey reads its content and header
                            // values from it.
                            BaseApplication.keyMessage = new RequestMessage();
                            BaseApplication.keyMessage.setNeedReloadKey(true);
                            BaseApplication.keyMessage.setAesKey(requestKey);
                            BaseApplication.keyMessage.setProviderName(providerName);
                            BaseApplication.keyMessage.setTransformation(transformation);
                            BaseApplication.keyMessage.setContent(message);

                            // 发送私钥给服务器
                            sendPrivateKey(BaseApplication.keyMessage);
                        } else if (keyListener != null) {
                            // A nonzero code in "result" ends the exchange here without any
                            // exception.
                            keyListener.onError("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (keyListener != null)
                            keyListener.onError(e.toString());
                    }
                } else if (keyListener != null) {
                    keyListener.onError("");
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (keyListener != null)
                    keyListener.onError(ex.toString());
            }
            // Cancellation reports nothing to the listener, so onStart can end up followed by no
            // other callback.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the encrypted body with the headers session_id, provider_Name and transformation.
     * Success requires a non-null body that parses into a StringData whose isEffectiveData returns
     * true.
     */
    private void sendPrivateKey(RequestMessage request) {
        RequestParams params = new RequestParams(RequesterUtil.httpUrl+"auth/setPrivateKey.do");
        params.setBodyContent(request.getContent());
        params.addHeader("session_id", BaseApplication.SESSIONID);
        params.addHeader("provider_Name", request.getProviderName());
        params.addHeader("transformation", request.getTransformation());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                StringData baseModel = new StringData();
                if (result != null){
                 Logger.d("lucifer","秘钥设置成功-->"+result);
                    baseModel = (StringData) baseModel.fromJson(result);
                    if (baseModel.isEffectiveData()){
                        if (keyListener !=null)
                            keyListener.onSuccess();
                    }else{
                        if (keyListener != null)
                            keyListener.onError("");
                    }
                }else{
                    if (keyListener != null)
                        keyListener.onError("");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (keyListener != null)
                    keyListener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


}
