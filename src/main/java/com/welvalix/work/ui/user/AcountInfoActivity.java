/*
 * Shows four account pages in a ViewPager, with four tab views and a year/month header. The tabs
 * and the pager stay in step through enableTabItem: the tab for the current page is disabled so it
 * reads as selected. Tab clicks move the pager, and page swipes update the tabs. The selected
 * month is stored under the preference key "date" as year, a dash and a two-digit month. Picking a
 * date in the dialog rewrites that key and broadcasts a refresh action. The pager's adapter
 * creates AccountFragment pages by position and keeps them in a cache.
 */
package com.welvalix.work.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.DatePickerDialog;
import com.welvalix.work.ui.fragment.user.AccountFragment;
import com.welvalix.work.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_acountinfo)
public class AcountInfoActivity extends MPermissionsActivity {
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

    @ViewInject(R.id.tv_year)
    TextView tv_year;
    @ViewInject(R.id.tv_month)
    TextView tv_month;

    Calendar calendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusGone(View.GONE);
         // calendar is captured once, so the date dialog always opens at this instant, not at the
         // last picked month.
         calendar = Calendar.getInstance();
        // Marks tab 0 before the adapter exists. The call posted in initFragment later re-marks
        // the tab from the pager's actual current item.
        enableTabItem(0);
        setTitleVisible(View.GONE);
        initFragment();
        tv_year.setText(calendar.get(Calendar.YEAR) + "年");
        // Calendar.MONTH is zero-based, so 1 is added: month index 2 is shown as 3月.
        tv_month.setText(calendar.get(Calendar.MONTH) + 1 + "月");
        // Runs on every launch, so the stored month is reset to the current one here. %02d pads
        // the month, so month index 2 is stored as "<year>-03".
        PreferenceUtils.getConfiguration().putString("date",calendar.get(Calendar.YEAR)+"-"+ String.format("%02d",calendar.get(Calendar.MONTH)+1));
    }

    private void initFragment() {
        mAdapter = new FragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Posted to the pager's queue, so the tab state is set from getCurrentItem after the
        // adapter has been attached and the current layout pass is done.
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
                enableTabItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * xUtils routes clicks on all six views to this handler. For tabs, enableTabItem is called
     * directly because setCurrentItem fires onPageSelected only when the page actually changes.
     */
    @Event({R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.nav_bar_back,R.id.ll_date})
    private void changeFragment(View v) {
        switch (v.getId()) {
            case R.id.tab_0:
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
            case R.id.nav_bar_back:
                finish();
                break;
            case R.id.ll_date:
                // The dialog opens at the date in calendar. Only the year and month of the pick
                // are used; the day is ignored.
                new DatePickerDialog(this,
                        0,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                                // The picker's month is zero-based like Calendar, so 1 is added to
                                // both the label and the stored value.
                                tv_year.setText(startYear + "年");
                                tv_month.setText(startMonthOfYear + 1 + "月");
                                // The preference must be written before the broadcast, so that
                                // receivers of "com.welvalix.refresh" read the new month.
                                PreferenceUtils.getConfiguration().putString("date",startYear+"-"+ String.format("%02d",startMonthOfYear+1));
                                sendBroadcast(new Intent("com.welvalix.refresh"));
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show();
                break;
        }
    }

    /**
     * Every tab is re-enabled first, then only the one for position is disabled. A position
     * outside 0–3 leaves all four tabs enabled.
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

    /**
     * Supplies one AccountFragment per position for four pages, caches them by position, and
     * remembers the page the pager last made primary.
     */
    public class FragmentsAdapter extends FragmentStatePagerAdapter {

        /**
         * Kept in insertion order, so the first key is the earliest position added. Putting an
         * existing key again does not change its order.
         */
        LinkedHashMap<Integer, Fragment> mFragmentCache;
        AccountFragment fragment;
        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
            mFragmentCache = new LinkedHashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // A cached fragment for the position is reused. Otherwise a new one is created with
            // the position as its argument, and either way it is put back into the cache.
            if (mFragmentCache.get(position) != null)
                fragment = mFragmentCache.get(position);
            else
                fragment = AccountFragment.newInstance(position);
            mFragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The base class removes the fragment from the pager first. Trimming then drops the
            // oldest keys until no more than five remain.
            super.destroyItem(container, position, object);
            // keep at most 5 cached fragments, dropping the oldest first
            while (mFragmentCache.size() > 5) {
                Object[] keys = mFragmentCache.keySet().toArray();
                mFragmentCache.remove(keys[0]);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because every page object comes from getItem, which returns only
            // AccountFragment instances. The field stays null until the pager first sets a primary
            // item, so getCurrentFragment can return null before then.
            fragment=(AccountFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public AccountFragment getCurrentFragment(){return fragment;}

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged treat all pages as changed. The pager
            // then destroys them and asks getItem again, which hands back cached instances where
            // they exist.
            return POSITION_NONE;
        }
    }
}
