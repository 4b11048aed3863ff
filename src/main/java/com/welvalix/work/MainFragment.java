/*
 * Runs a debug screen in which each list row triggers one action: switching the server
 * environment, clearing the output, posting a sample request to an endpoint under
 * RequesterUtil.httpUrl, checking the push registration id, or opening a share board. Every HTTP
 * row builds its request into the shared requestParams field and posts it with the single
 * callback. That callback prints the response into textView and, after a login tap, stores the
 * returned session id in preferences. A local broadcast receiver shows pushed messages in the same
 * textView; it is registered each time the view is created and unregistered on detach. Share
 * outcomes come back as toasts through CustomShareListener, and activity results are forwarded to
 * UMShareAPI so the share flow can finish.
 */
package com.welvalix.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.jpushdemo.ExampleUtil;
import android.support.v4.content.LocalBroadcastManager;
import com.welvalix.work.share.Defaultcontent;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.PreferenceUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    /**
     * Each constant is a row index into R.array.contents, and onItemClick switches the tapped
     * position against these values, so the array order must match. For example, tapping the
     * fourth row (position 3) sends the login request, and position 10 selects the internal
     * environment.
     */
    public static final int clearData = 0;
    public static final int getSms = 1;
    public static final int getCityList = 2;
    public static final int loginApp = 3;
    public static final int docUpload = 4;
    public static final int picUpload = 5;
    public static final int checkVersion = 6;
    public static final int getStartingAd = 7;
    public static final int pushMsg = 8;
    public static final int shareMsg = 9;
    public static final int toNeiWang = 10;
    public static final int toWaiWang = 11;

    @ViewInject(value = R.id.listview)
    private ListView listView;

    @ViewInject(value = R.id.txt)
    private TextView textView;

    /**
     * Always holds the request built by the latest tap; onRetry posts whatever this field holds at
     * that moment.
     */
    RequestParams requestParams;

    /**
     * The callback reads this when a response arrives, not when the request is sent, so a newer
     * tap changes which branch encrySuccess takes.
     */
    private int curPos;

    /**
     * Extra keys read by MessageReceiver from the broadcast intent.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Action string the local receiver filters on; only broadcasts carrying exactly this action
     * are displayed.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";


    /**
     * Kept across view recreations so the same view tree is reused instead of being inflated
     * again.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_main, null);
        }
        // A reused root can still be attached to the previous container, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        // Injection runs on every call so the annotated fields point into the returned root.
        x.view().inject(this, root);

        registerMessageReceiver();  // used for receive msg


        // The listener must exist before the board callback runs, because each share started from
        // the board reports to it.
        mShareListener = new CustomShareListener(getActivity());

        // The board lists these platforms; a tap on any entry, including the copy buttons, goes to
        // the onclick callback below.
        mShareAction = new ShareAction(getActivity()).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                , SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL
                , SHARE_MEDIA.TENCENT, SHARE_MEDIA.MORE
        ).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Copy entries are recognised by their mShowWord key and only show a toast; every
                // other entry shares a web link.
                if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                    Toast.makeText(getActivity(), "复制文本按钮", Toast.LENGTH_LONG).show();
                } else if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                    Toast.makeText(getActivity(), "复制链接按钮", Toast.LENGTH_LONG).show();
                } else {
                    // Builds a link share to Defaultcontent.url with a fixed title, a fixed
                    // description and the app logo as thumbnail, then sends it straight to the
                    // tapped platform.
                    UMWeb web = new UMWeb(Defaultcontent.url);
                    web.setTitle("来自分享面板标题");//标题
                    web.setDescription("来自分享面板内容");//描述

                    UMImage imagelocal = new UMImage(getActivity(), R.drawable.logo);//本地图片
                    web.setThumb(imagelocal);
                    new ShareAction(getActivity()).withMedia(web)
                            .setPlatform(share_media)
                            .setCallback(mShareListener)
                            .share();
                }
            }
        });

        // Rows come from R.array.contents, whose order defines the positions matched by the
        // constants above.
        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.contents)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                curPos = position;
                switch (position) {
                    case MainFragment.toNeiWang:

                        RequesterUtil.isNeiWang = true;
                        RequesterUtil.swichEnv();
                        break;
                    case MainFragment.toWaiWang:

                        RequesterUtil.isNeiWang = false;
                        RequesterUtil.swichEnv();
                        break;

                    case MainFragment.clearData:

                        textView.setText("");
                        break;

                    // The SMS request carries the session id both in the header and as the second
                    // argument of encodeParameterNoEncrip, which builds the body from the map.
                    case MainFragment.getSms:
                        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/sendSms.do");
                        PreferenceUtils.getConfiguration().getString("sessionid", "");
                        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("smsCode", "02");
                        map.put("bus_tel", "13800000000");

                        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, BaseApplication.SESSIONID));

                        x.http().post(requestParams, callback);

                        break;

                    // Requests the city list with fixed parameters: areaCode 0 and level 1.
                    case MainFragment.getCityList:
                        requestParams = new RequestParams(RequesterUtil.httpUrl + "city/getCityList.do");

                        HashMap<String, String> cityParams = new HashMap<>();

                        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

                        cityParams.put("areaCode", "0");
                        cityParams.put("level", "1");

                        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(cityParams, BaseApplication.SESSIONID));

                        x.http().post(requestParams, callback);

                        break;

                    // Login passes an empty string instead of the session id to the body encoder;
                    // the session id from the response is then saved by encrySuccess, which checks
                    // curPos.
                    case MainFragment.loginApp:
                        //POST 请求
                        requestParams = new RequestParams(RequesterUtil.httpUrl + "login/loginApp.do");
                        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
                        HashMap<String, String> loginParams = new HashMap<>();
                        loginParams.put("loginName", "13888888888");
                        loginParams.put("pwd", "123123");

                        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(loginParams, ""));

                        requestParams.setMultipart(true);

                        x.http().post(requestParams, callback);

                        break;

                    case MainFragment.docUpload:

                        // Both texts are written into ACache first, because file() resolves the
                        // cache file by key and the upload needs those files to exist.
                        ACache.get(getActivity()).put("welvalix1.doc", "百应测试上传文件接口====1");
                        ACache.get(getActivity()).put("welvalix2.doc", "百应测试上传文件接口=====2");

                        final File file1 = ACache.get(getActivity()).file("welvalix1.doc");
                        final File file2 = ACache.get(getActivity()).file("welvalix2.doc");

                        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/docUpload.do");
                        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

                        // Each file becomes a multipart part named after its cache key.
                        requestParams.addBodyParameter("welvalix1.doc", file1);
                        requestParams.setMultipart(true);
                        requestParams.addBodyParameter("welvalix2.doc", file2);

                        x.http().post(requestParams, callback);


                        break;

                    case MainFragment.picUpload:

                        // Draws a 300x200 blue bitmap with two lines of red text at y=80 and
                        // y=120, caches it, and uploads the cached file as the pic part.
                        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.BLUE);

                        Paint paint = new Paint();

                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(3);
                        paint.setTextSize(25);
                        canvas.drawText("百应图片上传的简单接口", 0, 80, paint);
                        canvas.drawText("百应图片上传的简单接口", 0, 120, paint);

                        ACache.get(getActivity()).put("baiyin.jpg", bitmap);

                        final File file = ACache.get(getActivity()).file("baiyin.jpg");

                        Bitmap cachedBitmap = ACache.get(getActivity()).getAsBitmap("baiyin.jpg");

                        Toast toast = new Toast(getActivity());
                        ImageView imageVIew = new ImageView(getActivity());
                        imageVIew.setImageBitmap(cachedBitmap);
                        toast.setView(imageVIew);

                        // Unlike the other rows, this request sets no session_id header.
                        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUpload.do");

                        requestParams.addBodyParameter("pic", file);
                        requestParams.setMultipart(true);

                        x.http().post(requestParams, callback);

                        break;

                    case MainFragment.checkVersion:
                        HashMap<String, String> versionParams = new HashMap<>();
                        // The client version is a fixed 1.0, and the body is encoded with an empty
                        // string for the session id.
                        versionParams.put("clientVersion", "1.0");

                        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/checkVersion.do");

                        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

                        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(versionParams, ""));

                        x.http().post(requestParams, callback);


                        break;
                    case MainFragment.getStartingAd:

                        // The map is left empty, so the encoder gets no parameters and only the
                        // empty session id argument.
                        HashMap<String, String> adParams = new HashMap<>();

                        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/getStartingUpAd.do");

                        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
                        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(adParams, ""));

                        x.http().post(requestParams, callback);

                        break;
                    case MainFragment.pushMsg:


                        // The output is cleared first. A non-empty registration id is only logged,
                        // while an empty one re-runs init and shows the failure text.
                        textView.setText("");
                        String RegistrationID = JPushInterface.getRegistrationID(getActivity());
                        if (!RegistrationID.isEmpty()) {

                            Log.d("lucifer", "RegId:" + RegistrationID);
                        } else {
                            init();

                            textView.setText("Get registration fail, JPush init failed!");

                            Log.d("lucifer", "Get registration fail, JPush init failed!");
                        }

                        break;

                    case MainFragment.shareMsg:

                        // Opens the board configured above; the result of a share arrives through
                        // mShareListener.
                        mShareAction.open();

                        break;

                }
            }
        });
        return root;
    }

    private void init() {
        // Initialised with the application context rather than the activity.
        JPushInterface.init(BaseApplication.getBaseApplication());
    }

    /**
     * A single instance serves every request row. EncryCommonCallBack hands the result string to
     * encrySuccess, which writes it to textView.
     */
    private Callback.CommonCallback<String> callback = new EncryCommonCallBack() {

        @Override
        public void encrySuccess(String result) {
            Log.d("lucifer", "result--->" + result);
            textView.setText("" + result);

            // After a login tap, the result is parsed as JSON and data.sessionId is stored under
            // the key sessionid. For example, {"data":{"sessionId":"abc"}} stores abc. If data is
            // absent, the resulting exception is caught and nothing is stored.
            if (curPos == loginApp) {
                String sessionid = "";
                try {
                    JSONObject json = new JSONObject(result);

                    JSONObject data = json.optJSONObject("data");

                    sessionid = data.optString("sessionId");

                    Log.d("lucifer", "sessionId--->" + sessionid);
                    PreferenceUtils.getConfiguration().putString("sessionid", sessionid);
                } catch (Exception e) {

                }

            }

        }

        @Override
        public void onRetry() {
            // Re-posts the current requestParams with this same callback, so a retry after a newer
            // tap sends the newer request.
            x.http().post(requestParams, this);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Failures show the exception's string form in place of a response.
            textView.setText("" + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives results returned from platform apps.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 注销广播
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts with MESSAGE_RECEIVED_ACTION reach
     * the receiver.
     */
    public void registerMessageReceiver() {
        // A view made again registers anew, so the receiver of the earlier view goes first.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Intents with any other action are ignored, and any exception raised while
                // reading or showing the message is caught and dropped.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    // The extras line is appended only when ExampleUtil.isEmpty reports false for
                    // extras; the message line is always written, even when the extra is null.
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    textView.setText(showMsg);

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Built in onCreateView; onConfigurationChanged relies on it already being set.
     */
    private ShareAction mShareAction;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share board when the configuration changes, for example on rotation.
        mShareAction.close();
    }

    private UMShareListener mShareListener;

    /**
     * Turns share results into toasts; each toast uses the application context, and result and
     * error toasts are posted to the UI thread of the fragment's activity.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference(activity);
        }


        @Override
        public void onStart(SHARE_MEDIA platform) {

        }


        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Matched by enum name; a saved favorite gets its own toast instead of the
            // share-success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.getBaseApplication(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // Platforms in this list get no success toast; every other platform gets one.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseApplication.getBaseApplication(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult; for platforms not listed, a failure toast
            // is shown and any throwable message is logged under the tag throw.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseApplication.getBaseApplication(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                    }
                });
                if (t != null) {
                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }


        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel toast is shown for every platform, without the exclusion list and without
            // going through runOnUiThread.
            Toast.makeText(BaseApplication.getBaseApplication(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

    }


}
