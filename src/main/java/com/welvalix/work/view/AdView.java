/*
 * Shows a list of ads as a swiping image banner with one indicator dot per page and timed paging.
 * setData builds the pages and dots, installs them in the ViewPager and calls autoScroll; a
 * CountDownTimer then calls scrollPager every five seconds, which moves to curPos modulo the page
 * count. The shared fields timer, curPos and isTouch tie these together: a touch or an empty
 * adapter cancels the timer, and window attach and detach restart and drop it. Tapping a page
 * opens WebActivity or passes a class named by the ad to JumpClass.page, depending on its
 * jumpType.
 */
package com.welvalix.work.view;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.R;
import com.welvalix.work.WebActivity;
import com.welvalix.work.model.AdBean;
import com.welvalix.work.ui.adapter.NormalPagerAdapter;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.VisitUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdView extends FrameLayout {

    public static final int INTERVAL = 5000;
    Context mContext;
    /**
     * Read from the cache under login.key at construction and sent with each web-ad visit report.
     */
    String tel;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.dotLayout)
    private LinearLayout dotLayout;
    ImageLoader loader;

    /**
     * Passed to every image bind in setData: the loading icon shows both while loading and after a
     * failure, and FIT_XY is the scale type it asks for.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.icon_loading)//加载中默认显示图片
            .setFailureDrawableId(R.mipmap.icon_loading)//加载失败后默认显示图片
            .setUseMemCache(true)//使用内存缓存
            .setCircular(false)//是否显示为圆形
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setIgnoreGif(false)//是否忽略Gif动画
            .build();

    public AdView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.adview, this);
        // Fills viewPager and dotLayout by their ViewInject ids from the inflated layout, so it
        // must come after the inflate.
        x.view().inject(this);
        tel = ACache.get(context).getAsString("login.key");
        loader = ImageLoader.getInstance();
    }

    /**
     * Next page index handed to scrollPager; it counts 0 to 9 and wraps, and is reduced modulo the
     * page count there.
     */
    int curPos = 0;

    public void setData(List<AdBean> adList) {

        final List<View> views = new ArrayList<>();
        final List<View> dotViewsList = new ArrayList<View>();
        // Only the dots are cleared here; the old pages go when the adapter is replaced below.
        dotLayout.removeAllViews();

        for (int i = 0; i < adList.size(); i++) {
            final AdBean data = adList.get(i);
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.mipmap.icon_loading);

            x.image().bind(iv, data.adPicUrl, options);
            views.add(iv);

            ImageView dotView = new ImageView(mContext);
            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.dot_checked);
            } else {
                dotView.setBackgroundResource(R.drawable.dot_unchecked);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 4;
            params.rightMargin = 4;
            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);

            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad with an empty jump URL, or a jumpType other than 1 or 2, does nothing
                    // on tap.
                    if (!TextUtils.isEmpty(data.adJumpUrl)) {
                        if ("1".equals(data.jumpType)) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("title", data.adTitle);
                            intent.putExtra("url", data.adJumpUrl);
                            // Requires the view's context to be a BaseActivity; the report passes
                            // 10 with the ad URL and tel.
                            VisitUtils.getInstanc((BaseActivity) mContext).sendRequset("10", data.adJumpUrl,tel);
                            mContext.startActivity(intent);

                        } else if ("2".equals(data.jumpType)) {

                            try {
                                // For jumpType 2 the URL field holds a fully qualified class name;
                                // an unknown name throws and is only logged, so the tap does
                                // nothing.
                                Class<?> myClass = Class.forName(data.adJumpUrl);
                                JumpClass.page(getContext(), myClass);
                            } catch (Exception e) {
                                Log.d("lucifer", e.toString());
                            }
                        }
                    }
                }
            });

            // Checked on every pass, so the last pass decides: one ad hides the dots, two or more
            // show them. An empty list skips the loop and leaves visibility as it was.
            if (dotViewsList.size() <= 1) {
                dotLayout.setVisibility(View.INVISIBLE);
            } else {
                dotLayout.setVisibility(View.VISIBLE);
            }
        }

        viewPager.setAdapter(new NormalPagerAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                for (int i = 0; i < dotViewsList.size(); i++) {

                    if (i == pos) {
                        dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_checked);
                    } else {
                        dotViewsList.get(i).setBackgroundResource(R.drawable.dot_unchecked);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        autoScroll();
    }

    CountDownTimer timer;

    /**
     * The timer runs 25 s with a 5 s tick, giving about five page moves per run, and onFinish
     * starts it again, so it loops until the banner leaves the window. One timer is reused and
     * cancelled before each start, so repeated calls never stack.
     */
    public void autoScroll() {

        if (timer != null) {
            timer.cancel();
        }
        if (timer == null) {
            timer = new CountDownTimer(25000, AdView.INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // curPos is read here and advanced inside scrollPager, so each tick asks for
                    // the next index.
                    scrollPager(curPos);
                }

                @Override
                public void onFinish() {
                    autoScroll();
                }
            };
        }
        timer.start();
    }

    public void scrollPager(int pos) {

        // getAdapter is assumed non-null; both places in this class that call autoScroll do so
        // only once an adapter is set.
        if (!isTouch && viewPager.getAdapter().getCount() > 0) {
            // With 4 pages, curPos 0 to 9 shows pages 0,1,2,3,0,1,2,3,0,1, then curPos wraps to 0
            // and page 0 comes next.
            viewPager.setCurrentItem(pos % viewPager.getAdapter().getCount());
            curPos++;
            if (curPos == 10) {
                curPos = 0;
            }
        } else {
            // While touched, or with no pages, the next tick stops the timer. Scrolling resumes
            // only when autoScroll is called again.
            timer.cancel();
        }
    }

    /**
     * Set from outside; this class only reads it in scrollPager, where true cancels the timer on
     * the next tick.
     */
    public boolean isTouch = false;

    /**
     * A banner that was taken off the window scrolls again when it comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // timer is null after a detach or before the first setData, and a non-null adapter means
        // setData has run, so this restarts scrolling only for a banner that already has an
        // adapter.
        if (timer == null && viewPager.getAdapter() != null) {
            autoScroll();
        }
    }

    /**
     * Off the window the timer is cancelled and dropped, so it no longer keeps the view and its
     * activity alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
