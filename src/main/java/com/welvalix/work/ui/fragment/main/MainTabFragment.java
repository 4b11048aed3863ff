/*
 * Hosts a three-page ViewPager of order lists under a three-tab bar, and keeps the disabled tab,
 * the current page and the count badges in step. Each view creation injects the views and installs
 * the pager adapter and a page listener. It then sends two POST requests: one fills three badges,
 * the other shows or hides the ad banner and posts a guide-image event on EventBus. A receiver
 * registered on attach switches pages or refreshes the counts. The hasGetAd and isopen flags are
 * shared between the network callbacks, the page listener and the click handler.
 */
package com.welvalix.work.ui.fragment.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.AdBean;
import com.welvalix.work.model.MsgCount;
import com.welvalix.work.ui.order.OrderListActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.view.AdView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <pre>
 *     desc   : 底部tab
 * </pre>
 */

public class MainTabFragment extends BaseFragment {

    @ViewInject(R.id.content)
    FrameLayout content;

    /**
     * The child fragment manager is used, so the order pages belong to this fragment rather than
     * to the activity.
     */
    private FragmentManager fragmentManager;
    FragmentsAdapter mAdapter;
    @ViewInject(R.id.order_pager)
    ViewPager viewPager;

    @ViewInject(R.id.tab_0)
    View tab_main;
    @ViewInject(R.id.tab_1)
    View tab_work;
    @ViewInject(R.id.tab_2)
    View tab_user;

    @ViewInject(R.id.tv_menu)
    private TextView tv_menu;
    @ViewInject(R.id.tv_bj)
    private TextView tv_bj;
    @ViewInject(R.id.tv_grab)
    private TextView tv_grab;
    @ViewInject(R.id.adView)
    private AdView adView;
    @ViewInject(R.id.tv_msg0)
    private TextView tv_msg0;
    @ViewInject(R.id.tv_msg1)
    private TextView tv_msg1;
    @ViewInject(R.id.tv_msg2)
    private TextView tv_msg2;

    /**
     * Set by the page listener to the most recently selected page.
     */
    int selectPos;

    /**
     * The inflated layout is kept across view recreations and inflated only once.
     */
    private View root;

    boolean isFirst = true;
    /**
     * True while the floating menu is expanded; openMenu flips it on every call.
     */
    boolean isopen = false;
    /**
     * Becomes true on the first successful ad response. Until then onPageSelected posts no guide
     * event, because the banner's visibility has not been decided yet.
     */
    boolean hasGetAd = false;
    String tel;


    /**
     * The page index is stored under the key "pos" in the arguments bundle, which survives
     * fragment recreation.
     */
    public static final MainTabFragment newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        MainTabFragment mainTabFragment = new MainTabFragment();
        mainTabFragment.setArguments(bundle);
        return mainTabFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(root == null){
            root = inflater.inflate(R.layout.fragment_tab_main, null);
        }
        // Read before initData because both requests sign their bodies with this value.
        tel = ACache.get(getActivity()).getAsString("login.key");
        // A reused root may still be attached to the previous container. A view can have only one
        // parent, so it is detached first; otherwise adding it again would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup)root.getParent();
        if(parent != null){
            parent.removeView(root);
        }
        // Injection and initData run on every onCreateView, so the adapter, the page listener
        // (replacing the old one) and both requests are set up again whenever the view is recreated.
        x.view().inject(this, root);
        initData();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("tag", "dadfadfasdfasdfasdf");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered with the attaching context and paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter("com.welvalix.ChangTab");
        filter.addAction("com.baiyin.refreshOrder");
        context.registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops tab switches and count refreshes once the fragment is
        // destroyed.
        getActivity().unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.welvalix.ChangTab".equals(intent.getAction())){
                // The "tab" extra picks the page and defaults to 0. A page change fires
                // onPageSelected, so the tab state follows.
                viewPager.setCurrentItem(intent.getIntExtra("tab", 0));
            } else if("com.baiyin.refreshOrder".equals(intent.getAction())){

                // Another screen reports that orders changed, so the badge counts are fetched
                // again.
                getMsgCount();
            }
        }
    };

    private void initData() {
        fragmentManager = getChildFragmentManager();
        // A fresh adapter is built on every call, which is needed because the pager view may
        // itself be new.
        viewPager.setAdapter(new FragmentsAdapter(fragmentManager));
        // Every view creation starts on the first tab.
        enableTabItem(0);
        // Clearing first stops listeners from piling up, since this runs again on each view
        // recreation.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPos = position;
                // The guide image for page 1 depends on the banner. If adView is showing, the _b
                // image is posted; otherwise the plain one is. No event is posted before the ad
                // request has succeeded.
                if(hasGetAd){
                    if(position == 1){
                        // isShown is true only when the view and all its ancestors are visible.
                        if(adView.isShown()){
                            Intent intent = new Intent("com.welvalix.showGuid");
                            intent.putExtra("drwableId", R.mipmap.icon_guid_tab2_b);
                            EventBus.getDefault().post(intent);
                        } else {
                            Intent intent = new Intent("com.welvalix.showGuid");
                            intent.putExtra("drwableId", R.mipmap.icon_guid_tab2);
                            EventBus.getDefault().post(intent);
                        }
                    }
                }
                // Selecting the page that is already current does not fire onPageSelected again,
                // so this call does not loop back here.
                enableTabItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getMsgCount();
        getAD();
    }



    /**
     * Each page is a new OrderFragment built for its position. The state adapter destroys pages
     * that are off screen and keeps their saved state.
     */
    public class FragmentsAdapter extends FragmentStatePagerAdapter{

        /**
         * Records the fragment created for each position, in insertion order.
         */
        LinkedHashMap<Integer, Fragment> mFragmentCache = new LinkedHashMap<>();

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = OrderFragment.newInstance(position);
            Log.d("lucifer", "position--"+"首页"+"-->"+position);
            // Putting an existing key replaces its fragment but keeps the key's original insertion
            // position.
            mFragmentCache.put(position, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the earliest-inserted keys until at most five remain. keys[0] is the oldest
            // because LinkedHashMap iterates in insertion order.
            while (mFragmentCache.size() > 5) {
                Object[] keys = mFragmentCache.keySet().toArray();
                mFragmentCache.remove(keys[0]);
            }
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one for each tab view.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard every page and rebuild it through
            // getItem.
            return POSITION_NONE;
        }

    }

    /**
     * xUtils binds this method as the click handler for these ids during x.view().inject. It
     * reaches the method by reflection, so the method can be private.
     */
    @Event(value = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tv_menu, R.id.tv_bj, R.id.tv_grab})
    private void changeFragment(View v){
        switch (v.getId()){
            // Tab clicks go through enableTabItem, which also moves the pager.
            case R.id.tab_0 :
                enableTabItem(0);
                break;
            case R.id.tab_1 :
                enableTabItem(1);
                break;
            case R.id.tab_2 :
                enableTabItem(2);
                break;
            case R.id.tv_menu :
                openMenu();
                break;
            case R.id.tv_bj :
                // Both shortcut buttons open OrderListActivity and differ only in the "type" value
                // they pass.
                Bundle bundle = new Bundle();
                bundle.putInt("type", OrderFragment.ORDER_DBJ);
                JumpClass.page(getActivity(), OrderListActivity.class, bundle);
                break;
            case R.id.tv_grab :
                Bundle bun1 = new Bundle();
                bun1.putInt("type", OrderFragment.ORDER_LIST);
                JumpClass.page(getActivity(), OrderListActivity.class, bun1);
                break;

        }
    }

    /**
     * Enables all three tabs, then disables the selected one. Positions 0–2 leave exactly one tab
     * disabled. Any other value leaves all three enabled, but setCurrentItem is still called.
     */
    private void enableTabItem(int position){
        tab_main.setEnabled(true);
        tab_user.setEnabled(true);
        tab_work.setEnabled(true);
        switch (position){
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
        viewPager.setCurrentItem(position);
    }

    public void getMsgCount(){
        HashMap<String, String> parameter = new HashMap<>();
        // The body is an empty parameter map encoded with tel, and the session id goes in a
        // header.
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "order/workerOrderCount.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                MsgCount msgCount = new Gson().fromJson(responseString, MsgCount.class);
                // Guards against a null parse result or a response with no data object, in which
                // case the badges are left as they were.
                if(msgCount != null && msgCount.data != null){
                    // Badge rule, applied to each count: zero or less hides the badge, 1–99 shows
                    // the number, and anything above 99 shows "99+". For example, 7 shows "7" and
                    // 150 shows "99+". djd_count feeds tv_msg0, yjd_count feeds tv_msg1 and
                    // dys_count feeds tv_msg2.
                    if(msgCount.data.djd_count > 0){
                        tv_msg0.setVisibility(View.VISIBLE);
                        if(msgCount.data.djd_count > 99){
                            tv_msg0.setText("99+");
                        } else {
                            tv_msg0.setText(msgCount.data.djd_count+"");
                        }
                    } else {
                        tv_msg0.setVisibility(View.GONE);
                    }
                    if(msgCount.data.yjd_count > 0){
                        tv_msg1.setVisibility(View.VISIBLE);
                        if(msgCount.data.yjd_count > 99){
                            tv_msg1.setText("99+");
                        } else {
                            tv_msg1.setText(msgCount.data.yjd_count+"");
                        }
                    } else {
                        tv_msg1.setVisibility(View.GONE);
                    }
                    if(msgCount.data.dys_count > 0){
                        tv_msg2.setVisibility(View.VISIBLE);
                        if(msgCount.data.dys_count > 99){
                            tv_msg2.setText("99+");
                        } else {
                            tv_msg2.setText(msgCount.data.dys_count+"");
                        }
                    } else {
                        tv_msg2.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onRetry() {

            }

            // Errors are ignored, so the badges keep their previous values.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        };
        x.http().post(requestParams, commonCallBack);

    }

    public void openMenu(){
        // isopen chooses between the closing and the opening set of animations. Each set rotates
        // tv_menu and moves tv_bj up and tv_grab left with property animators.
        if(isopen){
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_menu_close);
            Animator topTrance = AnimatorInflater.loadAnimator(getActivity(), R.animator.menu_up_close);
            Animator leftTrance = AnimatorInflater.loadAnimator(getActivity(), R.animator.menu_left_close);
            // fillAfter keeps the menu icon in its rotated pose after the view animation ends.
            rotate.setFillAfter(true);

            topTrance.setTarget(tv_bj);
            leftTrance.setTarget(tv_grab);

            tv_menu.startAnimation(rotate);
            topTrance.start();
            leftTrance.start();
            // The flag flips as soon as the animations start, not when they finish.
            isopen = false;
        } else {
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_menu_open);
            Animator topTrance = AnimatorInflater.loadAnimator(getActivity(), R.animator.menu_up_open);
            Animator leftTrance = AnimatorInflater.loadAnimator(getActivity(), R.animator.menu_left_open);
            rotate.setFillAfter(true);

            topTrance.setTarget(tv_bj);
            leftTrance.setTarget(tv_grab);

            tv_menu.startAnimation(rotate);
            topTrance.start();
            leftTrance.start();
            isopen = true;
        }
    }

    public void getAD(){
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "order/getOrderAds.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // Set before parsing, so even an empty ad list enables page-1 guide events from
                // now on.
                hasGetAd = true;
                AdBean adBean = new Gson().fromJson(responseString, AdBean.class);
                // The banner is shown only when the list is non-empty. The guide image chosen here
                // follows the same rule as onPageSelected: the _b image with the banner, the plain
                // one without it.
                if(adBean != null && adBean.data != null && !adBean.data.isEmpty()){
                    adView.setData(adBean.data);
                    adView.setVisibility(View.VISIBLE);
                    Intent intent = new Intent("com.welvalix.showGuid");
                    intent.putExtra("drwableId", R.mipmap.icon_guid_tab2_b);
                    EventBus.getDefault().post(intent);
                } else {
                    Intent intent = new Intent("com.welvalix.showGuid");
                    intent.putExtra("drwableId", R.mipmap.icon_guid_tab2);
                    EventBus.getDefault().post(intent);
                    adView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onRetry() {

            }

            // On failure hasGetAd stays false, so later page changes post no guide event and the
            // banner keeps its layout visibility.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        };
        x.http().post(requestParams, commonCallBack);

    }

}
