/*
 * Shows a skill exam as a swipeable pager with one page per question, and fetches the questions
 * from the server for the skill chosen by the "type" value in the launching "bundle" extra. The
 * loaded questions go into the static datas list. ExamFragment pages read their question from that
 * list by index and write the chosen answer back into it. The pos field tracks the current page so
 * that ExamFragment can call changeNext to move on after each answer.
 */
package com.welvalix.work.ui.skillup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.Exam;
import com.welvalix.work.ui.skillup.transformer.ZoomOutPageTransformer;
import com.welvalix.work.utils.ACache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 技能考试
 */
@ContentView(R.layout.activity_exam)
public class ExamActivity extends MPermissionsActivity {
    /**
     * Values expected under the "type" key of the launching bundle; onCreate maps 0, 1 and 2 to
     * the server skill codes "1", "2" and "3".
     */
    public static final int TYPE_HUOJIA = 0;
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_ELE = 2;
    int type;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Process-wide question list shared with ExamFragment, which reads entries by page index and
     * stores answers in their optType field; it is cleared in onCreate and again in getData so
     * questions from an earlier exam never remain.
     */
    public static final ArrayList<Exam> datas = new ArrayList<>();
    String tel;
    String skilType;
    @ViewInject(R.id.empty)
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tel = ACache.get(getActivity()).getAsString("login.key");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        datas.clear();
        type = bundle.getInt("type");
        // Any other type leaves the title unchanged and skilType null, and that null is still
        // passed to getData.
        switch (type) {
            case TYPE_HUOJIA:
                setAppTitle("货架考核");
                skilType = "1";
                break;
            case TYPE_SHOP:
                setAppTitle("门店标志考核");
                skilType = "2";
                break;
            case TYPE_ELE:
                setAppTitle("电工安全考核");
                skilType = "3";
                break;
            default:
                break;
        }
        getData(skilType);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());// 页面切换效果
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pos in step with swipes as well as with changeNext, so the next automatic
                // advance starts from the page the user is actually on.
                pos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Posts skillType to the exam endpoint with the cached login key and the session header, and
     * shows a loading indicator. On success, a non-empty question list is appended to datas and a
     * new adapter is attached. An empty or unparsable reply shows the empty view instead.
     */
    public void getData(String skillType) {

        datas.clear();
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerSkill/skillExamine.do");
        parameter.put("skillType", skillType);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Exam info = new Gson().fromJson(responseString, Exam.class);
                if (info == null || info.data == null || info.data.size() <= 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    datas.addAll(info.data);
                    // A fresh adapter is set only after datas is filled, because getCount reads
                    // datas.size() directly.
                    viewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager()));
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
                // xUtils calls onFinished after success, error or cancel, so the loading indicator
                // is dismissed on every outcome.
                getActivity().hideLoading();
            }

        };
        x.http().post(requestParams, commonCallBack);
    }

    public class FragmentsAdapter extends FragmentStatePagerAdapter {
        /**
         * Keeps fragments by page index in insertion order, so getItem can return a page it
         * already built instead of creating a new one.
         */
        LinkedHashMap<Integer, Fragment> mFragmentCache = new LinkedHashMap<>();

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if (mFragmentCache.get(position) == null) {
                fragment = ExamFragment.newInstance(position);
            } else {
                fragment = mFragmentCache.get(position);
            }
            // Re-putting an existing key does not change its place in the LinkedHashMap, so a
            // page's age in the cache is set when it is first created.
            mFragmentCache.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            //缓存最多保留5个Fragment，先移除最早加入的
            while (mFragmentCache.size() > 5) {
                Object[] keys = mFragmentCache.keySet().toArray();
                mFragmentCache.remove(keys[0]);
            }
        }


        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }
    }

    int pos = 0;

    /**
     * Advances one page after an answer. With 10 questions and pos at 9, pos becomes 10, which
     * equals the count, so the pager stays on the last page.
     */
    public void changeNext() {
        pos++;
        if (pos != viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(pos);
        }
    }


}
