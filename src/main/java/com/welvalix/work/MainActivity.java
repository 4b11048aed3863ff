/*
 * Main screen holding three bottom tabs, which starts background work on entry. onCreate sets up
 * the FragmentManager, reads the cached phone, selects tab 0, runs the version check once per
 * application run through the hasShow flag, starts KeepLineService and requests the worker's
 * default area. That area is posted as a sticky EventBus event. A tab tap goes through
 * enableTabItem, which disables the chosen tab view and replaces frame_content with a new
 * fragment. "com.welvalix.showGuid" events can reveal a guide overlay, and back must be pressed
 * twice within one second to exit.
 */
package com.welvalix.work;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.AppVersion;
import com.welvalix.work.model.DefaultArea;
import com.welvalix.work.model.UpdateBean;
import com.welvalix.work.ui.fragment.main.CircleFragment;
import com.welvalix.work.ui.fragment.main.MainTabFragment;
import com.welvalix.work.ui.fragment.main.UserFragment;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.PreferenceUtils;
import com.welvalix.work.utils.SystemUtil;
import com.welvalix.work.utils.ToastUtil;
import com.welvalix.work.utils.UpdateVersionUtils;
import com.welvalix.work.utils.VisitUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends MPermissionsActivity {

    /**
     * Phone number taken from the ACache "login.key" entry. getDefaultArea encodes its request
     * with it, and the promotion dialog sends it with the visit request.
     */
    public String tel;
    @ViewInject(R.id.tab_main)
    View tab_main;
    @ViewInject(R.id.iv_guid)
    View iv_guid;
    @ViewInject(R.id.tab_user)
    View tab_user;
    @ViewInject(R.id.tab_work)
    View tab_work;
    @ViewInject(R.id.content)
    FrameLayout content;
    /**
     * Mirrors the "isFirst" preference; showGuid clears both, so the guide image appears at most
     * once per install.
     */
    boolean isFirst=true;
    FragmentManager fragmentManager;
    private Handler tExit=new Handler();
    /**
     * Clears isExit one second after the first back press; see onBackPressed.
     */
    private Runnable task=new Runnable() {
        @Override
        public void run() {
            isExit=false;
        }
    };
    private boolean isExit = false;
    /**
     * Index of the current tab: 0 for MainTabFragment, 1 for CircleFragment, 2 for UserFragment.
     * getTabPos returns it.
     */
    int pos;
    /**
     * Shared by checkVersion and getDefaultArea, and each call overwrites it.
     */
    RequestParams requestParams;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            if (null!=msg){
                switch (msg.what){
                }
            }
        }
    };
    Runnable runnableUp=new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(runnableUp);
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tag", "---------------main----------");
        // Must run before enableTabItem(0), which commits a transaction through fragmentManager.
        initFragment();
        // Read before getDefaultArea, so that request is encoded with the phone.
        tel = ACache.get(getActivity()).getAsString("login.key");
        enableTabItem(0);
        setTitleVisible(View.GONE);
        isFirst=PreferenceUtils.getConfiguration().getBoolean("isFirst",true);
        // hasShow lives on the application object, so a recreated MainActivity does not check
        // again in the same process; checkVersion also sets it.
        if(!BaseApplication.getBaseApplication().hasShow){
            BaseApplication.getBaseApplication().hasShow=true;
            UpdateVersionUtils.getInstance(MainActivity.this).checkVersion(false);
        }
        //启动keepalineService
        KeepLineService.startAline(getActivity());
        getDefaultArea();
        Date dateAfter=new Date(2017,11,14);
        Date dateBefor=new Date(2017,11,10);
        Calendar c=Calendar.getInstance();
        // now adds 1 to Calendar's zero-based month and builds its value with the same constructor
        // as the bounds. Both ends are exclusive, so days 10 and 14 themselves do not show the
        // dialog.
        Date now=new Date(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
        if (now.before(dateAfter)&&now.after(dateBefor)){
            DialogUtils.show11HuoDong(this, new DialogUtils.MessageDialogListener() {
                @Override
                public void onCancel(DialogInterface dialog, boolean isbtn) {

                }

                @Override
                public void onClickLeft(View view) {

                }

                @Override
                public void onClickRight(View view) {
                    VisitUtils.getInstanc(getActivity()).sendRequset("11","1111",tel);

                }
            });
        }
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Builds a new fragment on every call; any position other than 0 or 1 gives UserFragment.
     */
    public Fragment getItem(int position) {
        return position == 0 ? MainTabFragment.newInstance(0) : position == 1 ?
                CircleFragment.newInstance(1) : UserFragment.newInstance(2);
    }

    private void chageFragment(int pos) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = getItem(pos);
        // replace swaps in the new instance, so a tab's fragment is rebuilt from scratch each time
        // it is selected.
        transaction.replace(R.id.frame_content, fragment);
        transaction.commit();
        // Tabs 1 and 2 hide the status view, and tab 0 shows it.
        if (pos == 2 || pos == 1) {
            setStatusGone(View.GONE);
        } else {
            setStatusGone(View.VISIBLE);
        }
    }

    /**
     * xUtils binds this private method to the four ids; a tap on iv_guid only hides the guide
     * overlay.
     */
    @Event({R.id.tab_user, R.id.tab_work, R.id.tab_main,R.id.iv_guid})
    private void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tab_main:
                enableTabItem(0);
                break;
            case R.id.tab_work:
                enableTabItem(1);
                break;
            case R.id.tab_user:
                enableTabItem(2);
                break;
            case R.id.iv_guid:
                iv_guid.setVisibility(View.GONE);
                break;
        }
    }

    private void enableTabItem(int position) {
        pos = position;
        // All three tabs are enabled first and then only the chosen one is disabled, so the
        // current tab can't be tapped again. An unknown position leaves all three enabled but
        // still calls chageFragment.
        tab_main.setEnabled(true);
        tab_user.setEnabled(true);
        tab_work.setEnabled(true);
        switch (position) {
            case 0:
                tab_main.setEnabled(false);
                break;
            case 1:
                tab_work.setEnabled(false);
                break;
            case 2:
                tab_user.setEnabled(false);
                break;
        }
        chageFragment(position);
    }

    @Override
    public void onBackPressed() {
        // The first press sets isExit and schedules task for 1000 ms. A second press within that
        // second clears the ActivityStack and calls the application's init.
        if (!isExit){
            isExit=true;
            ToastUtil.showToast("连续按两次退出客户端");
            tExit.postDelayed(task,1000);
        }else {
            ActivityStack.getInstance().removeAll();
            BaseApplication.getBaseApplication().init();
        }
    }

    /**
     * A dialog appears only when the installed version code is lower than app.versionCode and
     * targetUrl is non-empty. Empty content falls back to a default prompt, and each newline is
     * replaced with <br></br> before the text is shown.
     */
    void upApp(AppVersion app){
        if(null!=app){
            String message=app.content;
            if(TextUtils.isEmpty(message)){
                message="有新的本版，为了更好的体验，是否同意现在升级？";
            }
            if(message.contains("\n")){
                message=message.replace("\n","<br></br>");
            }
            if(SystemUtil.getAppVersionCode()<app.versionCode&&!TextUtils.isEmpty(app.targetUrl)){
                DialogUtils.showAppDialog(this,message, new DialogUtils.MessageDialogListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, boolean isbtn) {
                        // With updateType 2, dismissing the dialog removes every activity in
                        // ActivityStack.
                        if(app.updateType==2){
                            ActivityStack.getInstance().removeAll();
                        }
                    }

                    @Override
                    public void onClickLeft(View view) {

                    }

                    @Override
                    public void onClickRight(View view) {
                        // A URL that does not end in "apk" opens through an ACTION_VIEW intent if
                        // some activity can handle it; otherwise a toast asks the user to install
                        // a browser. An apk link is downloaded by UpdateVersionUtils.
                        if(!app.targetUrl.endsWith("apk")){
                            Uri uri = Uri.parse(app.targetUrl);
                            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                            if (SystemUtil.isIntentAvailable(MainActivity.this, downloadIntent)) {
                                startActivity(downloadIntent);
                            } else {
                                ToastUtil.showToast("请安装浏览器进行更新");
                            }
                        }else{
                            UpdateVersionUtils.getInstance(MainActivity.this).downloadFile(app.targetUrl);
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // An empty registration id only produces a log line, and nothing retries here.
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        if (!rid.isEmpty()) {
            Log.d("lucifer","RegId:" + rid);
        } else {
            Log.d("lucifer","Get registration fail, JPush init failed!");
        }
    }

    public void showGuid(int resId){
        // isFirst is cleared in memory and in preferences before the image is set, so later calls
        // do nothing.
        if(isFirst){
            isFirst=false;
            PreferenceUtils.getConfiguration().putBoolean("isFirst",false);
            iv_guid.setVisibility(View.VISIBLE);
            ((ImageView)iv_guid).setImageResource(resId);
        }
    }

    /**
     * Sends a fixed clientVersion of "1.0" and lets the server decide. updateType "1" and "2" both
     * show a dialog whose right button opens uploadUrl through a VIEW intent; "2" also passes the
     * two button labels and true. Any other type shows nothing, and setting hasShow first keeps
     * onCreate from checking again.
     */
    public void checkVersion(){
        BaseApplication.getBaseApplication().hasShow=true;
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("clientVersion","1.0");
        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/checkVersion.do");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map,""));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Gson gson = new Gson();
                final UpdateBean bean = gson.fromJson(responseString, UpdateBean.class);
                if (bean != null && bean.data != null) {
                    if ("1".equals(bean.data.updateType)) {
                        DialogUtils.showMessageDialog(
                                getActivity(),
                                bean.data.updateContent.replace("\n","<br>"),
                                new DialogUtils.MessageDialogListener() {

                                    @Override
                                    public void onClickRight(View view) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(bean.data.uploadUrl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onClickLeft(View view) {

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog, boolean isbtn) {
                                    }
                                });
                    } else if ("2".equals(bean.data.updateType)) {
                        DialogUtils.showMessageDialog(getActivity(),
                                bean.data.updateContent.replace("\n","<br>"),
                                new DialogUtils.MessageDialogListener() {


                                    @Override
                                    public void onClickRight(View view) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(bean.data.uploadUrl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onClickLeft(View view) {

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog, boolean isbtn) {

                                    }
                                }, "升级", "升级", true);
                    }
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }


            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    public void onMessageEvent(Intent event) {
        super.onMessageEvent(event);
        Log.d("lucifer","----onMessageEvent----");
        // A guide image is shown only from the third such event on, and only once a positive
        // drawable id has arrived. The first value that is not negative is kept. Example: events
        // carrying -1, 5 and 7 leave drawableId at 5 and count at 3, so showGuid(5) runs. An id of
        // 0 would be kept but never shown.
        if ("com.welvalix.showGuid".equals(event.getAction())){
            count++;
            if(drawableId<0){
                drawableId=event.getIntExtra("drwableId",-1);
            }
            if (count>2&&drawableId>0){
                showGuid(drawableId);
            }
        }
    }
    /**
     * Both counters live for the lifetime of the activity, across all guide events.
     */
    int count=0;
    int drawableId=-1;

    public int getTabPos(){
        return pos;
    }
    /**
     * Fetches the worker's area with an empty parameter map encoded with tel. The result is posted
     * sticky, so EventBus subscribers that register later still receive the last value. Errors and
     * cancellations post nothing.
     */
    public void getDefaultArea(){
        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/getWorkerAreaInfo.do");
        HashMap<String,String> parm=new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parm, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                com.google.gson.Gson gson=new Gson();
                DefaultArea defaultArea=gson.fromJson(responseString, DefaultArea.class);
                if (defaultArea!=null&&defaultArea.data!=null){
                    // Only the data part of the reply is posted, not the DefaultArea wrapper.
                    EventBus.getDefault().postSticky(defaultArea.data);
                }else {
                    // A worker with no area yet gets an empty one: the open orders load unfiltered.
                    EventBus.getDefault().postSticky(new DefaultArea());
                }
            }

            @Override
            public void onRetry() {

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
}
