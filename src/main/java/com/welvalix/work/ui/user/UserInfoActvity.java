/*
 * Profile screen with four tab views over a ViewPager holding four fragments. enableTabItem is the
 * single place that sets tab state: the current tab is disabled and the other three enabled. It is
 * called on creation, after the pager is posted, on each page change and on each tab tap, which
 * keeps the tabs in step with the pager. FragmentsAdapter creates fragments by position, gives
 * each an "index" argument, and keeps them in an insertion-ordered cache that destroyItem trims.
 */
package com.welvalix.work.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvalix.work.BaseFragment;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.ui.fragment.user.CommonInfoFragment;
import com.welvalix.work.ui.fragment.user.LockFragment;
import com.welvalix.work.ui.fragment.user.NameFragment;
import com.welvalix.work.ui.fragment.user.Skillfragment;

import java.util.LinkedHashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//个人信息主页
@ContentView(R.layout.activity_userinfo)
public class UserInfoActvity extends MPermissionsActivity {
    @ViewInject(R.id.tab_0)
    View tab0;
    @ViewInject(R.id.tab_1)
    View tab1;
    @ViewInject(R.id.tab_2)
    View tab2;
    @ViewInject(R.id.tab_3)
    View tab3;
    @ViewInject(R.id.viewpager)
    ViewPager viewPager;

    FragmentsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the adapter exists, so tab 0 already looks selected while the pager is
        // being set up.
        enableTabItem(0);

        setAppTitle("我的信息");
        initFragment();// 四个滑动布局
    }

    private void initFragment() {
        mAdapter = new FragmentsAdapter(getSupportFragmentManager());// 传入getSupportFragmentManager的页面管理
        viewPager.setAdapter(mAdapter);
        // Posted so it runs once the pager has been attached, matching the tabs to whatever item
        // the pager then reports as current.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                enableTabItem(viewPager.getCurrentItem());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the tabs only through this callback; tab taps also call
                // enableTabItem directly.
                enableTabItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Event(value = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3})
    private void changeFragment(View v) {//点击换个fragment
        switch (v.getId()) {// 去找哪个fragment
            case R.id.tab_0://相当于是选到当前的 这样就切换了fra
                // setCurrentItem can also fire onPageSelected, so enableTabItem may run twice for
                // one tap; the repeat sets the same state again.
                viewPager.setCurrentItem(0);
                enableTabItem(0);
                break;
            case R.id.tab_1:
                viewPager.setCurrentItem(1);
                enableTabItem(1);
                break;
            case R.id.tab_2:
                viewPager.setCurrentItem(2);
                enableTabItem(2);
                break;
            case R.id.tab_3:
                viewPager.setCurrentItem(3);
                enableTabItem(3);
                break;
        }
    }

    /**
     * All four tabs are enabled first and then only the selected one is disabled; a position
     * outside 0 to 3 leaves all four enabled.
     */
    private void enableTabItem(int position) {
        tab0.setEnabled(true);
        tab1.setEnabled(true);
        tab2.setEnabled(true);
        tab3.setEnabled(true);
        switch (position) {
            case 0:
                tab0.setEnabled(false);
                break;
            case 1:
                tab1.setEnabled(false);
                break;
            case 2:
                tab2.setEnabled(false);
                break;
            case 3:
                tab3.setEnabled(false);
                break;
        }
    }

    public class FragmentsAdapter extends FragmentStatePagerAdapter {// 继承了FragmentStatePagerAdapter

        /**
         * LinkedHashMap keeps insertion order, so keys[0] in destroyItem is the earliest inserted
         * position; putting an existing key again keeps its original place.
         */
        LinkedHashMap<Integer, Fragment> mFragmentCache = new LinkedHashMap<>();

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {// 再次获取Fragment

            // Takes the cached fragment for this position if there is one, otherwise a new one
            // from the switch in getFragment.
            Fragment f = getFragment(position);

            Bundle bundle = new Bundle();
            // Each fragment receives its own pager position under "index".
            bundle.putInt("index", position);
            f.setArguments(bundle);

            // Records the fragment so a later getItem for the same position returns the same
            // instance.
            mFragmentCache.put(position, f);
            return f;
        }

        //new 四个Fra 赋值给fragment
        private BaseFragment getFragment(int pos) {
            BaseFragment fragment = null;
            if (mFragmentCache.get(pos) != null) {
                fragment = (BaseFragment) mFragmentCache.get(pos);
            } else {
                // Positions outside 0 to 3 leave fragment null; getCount keeps the pager within
                // those four positions.
                switch (pos) {
                    case 0:
                        fragment = new CommonInfoFragment();
                        break;
                    case 1:
                        fragment = new Skillfragment();
                        break;
                    case 2:
                        fragment = new NameFragment();
                        break;
                    case 3:
                        fragment = new LockFragment();
                        break;
                }

            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {// 一旦超过5个fra，就把最旧的fra从缓存移除
            super.destroyItem(container, position, object);
            // Drops the earliest inserted key until at most five entries remain; for example, six
            // entries lose exactly one key, the first one inserted.
            while (mFragmentCache.size() > 5) {
                Object[] keys = mFragmentCache.keySet().toArray();
                mFragmentCache.remove(keys[0]);
            }
        }

        @Override
        public int getCount() {
            // Four pages, matching the four tab views and the four cases in getFragment.
            return 4;//fragmengt的总数
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the tabs are separate views, not pager titles.
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it through getItem.
            return POSITION_NONE;
        }
    }
}
