/*
 * Shows swipeable intro pages, one centred TextView for each string of base_guide_pages. The enter
 * button appears only on the last page, and tapping it opens the login screen. BaseActivity's
 * onCreate has already injected pager and enter, so both are set before this onCreate uses them.
 * Extending MPermissionsActivity makes the permission helpers available here.
 */
package com.welvalix.work;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalix.work.ui.account.LoginActivity;
import com.welvalix.work.utils.JumpClass;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The intro pages of the first start; the button on the last page opens the login screen.
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends MPermissionsActivity {

    /**
     * Filled by xUtils injection during super.onCreate.
     */
    @ViewInject(R.id.base_guide_pager)
    private ViewPager pager;
    @ViewInject(R.id.base_guide_enter)
    private View enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar; the status-bar spacer stays.
        setTitleVisible(View.GONE);
        final String[] pages = getResources().getStringArray(R.array.base_guide_pages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per string in the array.
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Works because instantiateItem returns the page view itself as the key object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setTextColor(getResources().getColor(R.color.base_title_text));
                page.setText(pages[position]);
                // The pager shows only views added to the container; destroyItem removes the same
                // view when the page leaves the kept range.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a page change updates the button, so before the first swipe its visibility
                // is whatever the layout sets. With three pages, it shows only at position 2.
                enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * xUtils binds this private method as the click handler of base_guide_enter.
     */
    @Event(R.id.base_guide_enter)
    private void onEnter(View view) {
        JumpClass.page(this, LoginActivity.class);
        // Finishes so that back from the login screen does not return to the intro.
        finish();
    }
}
