/*
 * Splash screen that shows the cached start-up ad, refreshes that ad in the background and then
 * routes the user once the countdown view finishes. getAd saves the server's ad picture URL under
 * the "ad" preference, and onCreate reads that preference, so a newly fetched ad appears on the
 * next launch. nextCreate starts the countdown and the shimmer text. The countdown's finish
 * listener calls gologin. gologin sends a first launch to GuideActivity; otherwise it replays the
 * cached login and opens MainActivity or LoginActivity depending on the reply.
 */
package com.welvalix.work;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.AdResp;
import com.welvalix.work.model.Result;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.ui.account.LoginActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.PreferenceUtils;
import com.welvalix.work.view.CostomCircleCountDown;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 开屏页
 */
@ContentView(R.layout.activity_luncher)
public class LuncherActivity extends MPermissionsActivity {
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.costomCirc)
    CostomCircleCountDown costomCircleCountDown;
    @ViewInject(R.id.shimmer_tv)
    ShimmerTextView shimmerTextView;
    /**
     * Created in nextCreate; gologin cancels it before leaving if it is still animating.
     */
    Shimmer shimmer;//加载动画
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusGone(View.GONE);
        setTitleVisible(View.GONE);
        BaseApplication.lucherTime=System.currentTimeMillis();
        // The ad refresh runs 500 ms later and only writes to preferences without binding iv, so
        // this launch shows the URL that was stored last time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAd();
            }
        },500);
        // An empty string means no ad is stored, and iv then keeps what the layout gives it.
        String adURl=PreferenceUtils.getConfiguration().getString("ad","");
        if (!TextUtils.isEmpty(adURl)){
            x.image().bind(iv,adURl);
        }
        nextCreate();
    }
    public void getAd(){
        HashMap<String,String> parameter=new HashMap<>();
        RequestParams requestParams=new RequestParams(RequesterUtil.httpUrl+"common/getStartingUpAd.do");
        requestParams.addHeader("session_id",BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,""));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Gson gson=new Gson();
                AdResp resp=gson.fromJson(responseString, AdResp.class);
                // Any reply without a non-empty adPicUrl, including one with null data, stores an
                // empty URL, so the next launch shows no downloaded ad.
                if (resp!=null&&resp.data!=null){
                    if (!TextUtils.isEmpty(resp.data.adPicUrl))
                        PreferenceUtils.getConfiguration().putString("ad",resp.data.adPicUrl);
                    else
                        PreferenceUtils.getConfiguration().putString("ad","");
                }else {
                    PreferenceUtils.getConfiguration().putString("ad","");
                }
            }

            @Override
            public void onRetry() {
                // A retry posts the same RequestParams again with this same callback.
                x.http().post(requestParams,this);
            }

            // Errors and cancellations leave the stored ad URL as it was.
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
    private void nextCreate(){
        costomCircleCountDown.setVisibility(View.VISIBLE);
        costomCircleCountDown.startAnim();
        // gologin is called only from this finish listener, so navigation waits for the countdown.
        costomCircleCountDown.setOnFinishAnimListener(new CostomCircleCountDown.OnFinishAnimListener() {
            @Override
            public void onFinish() {
                //跳转到页面
               gologin();
            }
        });
        // Tapping the countdown calls stopAnim, and any exception it throws is swallowed.
        costomCircleCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    costomCircleCountDown.stopAnim();
                }catch (Exception e){
                }
            }
        });
        //光环动画
        shimmer = new Shimmer();
        shimmer.start(shimmerTextView);
        // These settings are chained onto the Shimmer after start was called; all four listener
        // methods are empty.
        shimmer.setRepeatCount(0).setDuration(3000).setStartDelay(100).setDirection(Shimmer.ANIMATION_DIRECTION_LTR).setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void gologin(){
        try {
            // The shimmer is stopped before navigating, and errors from cancel are ignored.
            if (shimmer!=null&&shimmer.isAnimating())
                shimmer.cancel();
        }catch (Exception e){

        }
        // firstLaunch defaults to true, so a fresh install goes to GuideActivity once and the flag
        // is then cleared; the login replay is skipped on that launch.
        if (PreferenceUtils.getConfiguration().getBoolean(PreferenceUtils.firstLaunch, true)) {
            JumpClass.page(LuncherActivity.this, GuideActivity.class);
            PreferenceUtils.getConfiguration().putBoolean(PreferenceUtils.firstLaunch, false);
            finish();
        } else {
            // This is the same cache key that KeepLineService reads; its telephone and userPsd are
            // sent to login at the end of this branch.
            UserModel model= (UserModel) ACache.get(LuncherActivity.this).getAsObject("UserModel.key");
            if (model != null) {
                LoginUtil loginUtil = LoginUtil.getInstance(LuncherActivity.this);
                // The callback has to be set before loginUtil.login is called on the same
                // instance, or this activity would not receive the result.
                loginUtil.setCommonCallBack(new EncryCommonCallBack() {
                    @Override
                    public void encrySuccess(String responseString) {
                        Gson gson=new Gson();
                        UserModel userModel = gson.fromJson(responseString, UserModel.class);
                        // A reply with null data counts as a failed login and leads to
                        // LoginActivity.
                        if (userModel.data != null) {
                            JumpClass.page(getActivity(), MainActivity.class);
                            finish();
                            //登陆成功后设置极光推送的别名和标签
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JPushInterface.setAliasAndTags(BaseApplication.getBaseApplication(), userModel.data.push_alias, userModel.data.push_tags, new TagAliasCallback() {
                                        @Override
                                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                                        }
                                    });
                                }
                            }, 800);
                        } else {
                            JumpClass.page(LuncherActivity.this, LoginActivity.class);
                            LuncherActivity.this.finish();
                        }
                    }

                    @Override
                    public void onRetry() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network error, a server message error and a cancellation all fall back
                        // to LoginActivity; onRetry does nothing.
                        JumpClass.page(LuncherActivity.this, LoginActivity.class);
                        LuncherActivity.this.finish();
                    }

                    @Override
                    public boolean onMessageError(Result model) {
                        JumpClass.page(LuncherActivity.this, LoginActivity.class);
                        LuncherActivity.this.finish();
                        // The activity navigates first and then returns whatever the superclass
                        // decides.
                        return super.onMessageError(model);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        JumpClass.page(LuncherActivity.this, LoginActivity.class);
                        LuncherActivity.this.finish();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                loginUtil.login(model.telephone, model.userPsd);
            } else {
                // When no user is cached, the app goes straight to LoginActivity.
                JumpClass.page(LuncherActivity.this, LoginActivity.class);
                LuncherActivity.this.finish();
            }
        }
    }
}
