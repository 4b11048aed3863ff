/*
 * Shows one shared PopupWindow in several forms: a list below an anchor view, a centred date
 * picker, payment and city lists that report the tapped position to an OnPayListener, and a
 * full-screen image browser you can swipe. getInstance stores the context in a static field and
 * makes a fresh helper each time, keeping the same window while the context is unchanged. Each
 * show method replaces the window's content view and size and then shows it. The payment, city and
 * photo views set BaseActivity.isShow to true when shown and back to false on dismiss. A listener
 * only takes effect on the instance whose show method built the list.
 */
package com.welvalix.work.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.R;
import com.welvalix.work.model.PicInterface;
import com.welvalix.work.model.PopWindowBean;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PopupWindowUtils {

    /**
     * Context from the latest getInstance call, shared by every instance; the show methods cast it
     * to Activity or BaseActivity, so it must be one for those calls.
     */
    static Context mContext;
    /**
     * Overwritten on each getInstance call, so it only ever points to the latest helper.
     */
    static PopupWindowUtils popupWindowUtils;
    /**
     * Per instance: the click handlers built in showPayment and showCity read the listener of the
     * instance that built them.
     */
    OnPayListener listener;
    /**
     * One window shared by all instances; each show call reconfigures this same object, and
     * settings such as the animation style stay for later shows.
     */
    public static PopupWindow mPopupWindow;

    /**
     * Two calls with the same activity share one window, while a call with a different context
     * drops the old window before the constructor runs.
     */
    public static PopupWindowUtils getInstance(Context context) {
        // A popup window keeps the screen and window manager of its first content, so another
        // screen gets a new one.
        if (mContext != context) {
            mPopupWindow = null;
        }
        mContext = context;
        // A new helper every call, so a listener set on an earlier instance is not carried over.
        popupWindowUtils = new PopupWindowUtils();
        return popupWindowUtils;
    }

    /**
     * Relies on getInstance having set mContext first, because the background below reads its
     * resources.
     */
    private PopupWindowUtils() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        //点击窗口外是否消失
        mPopupWindow.setOutsideTouchable(true);
        // Gives the window a background that draws nothing (null bitmap), which PopupWindow uses
        // for the outside-touch dismissal set above.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
    }

    /**
     * 在 View 下方显示
     *
     * @param view
     * @param datas
     */
    public final void show(View view, ArrayList<PopWindowBean> datas) {
        // The popup matches the anchor's width; each row shows the bean's toString text, and with
        // no click handler a tap selects nothing.
        int width = view.getWidth();
        ListView listView = new ListView(mContext);
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, datas);
        listView.setAdapter(adapter);
        mPopupWindow.setContentView(listView);
        listView.setBackgroundResource(R.drawable.popwindow_shap);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAsDropDown(view, 0, 0);

    }

    /**
     * 显示选择日期
     */
    public void showDate() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.popwindow_date, null);
        mPopupWindow.setContentView(inflate);
        mPopupWindow.setWidth(ScreenUtils.getScreenWidth(mContext));
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.take_photo_anim);
        // Needs an Activity context holding R.id.main_view; the animation style set here stays on
        // the shared window for later popups.
        mPopupWindow.showAtLocation((View) ((Activity) mContext).findViewById(R.id.main_view), Gravity.CENTER, 0, 0);
    }

    /**
     * 显示选择支付方式
     *
     * @param view
     * @param datas
     */
    public void showPayment(View view, ArrayList datas) {
        int width = view.getWidth();
        ListView listView = new ListView(mContext);
        final BaseActivity activity = (BaseActivity) mContext;
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, datas);
        listView.setAdapter(adapter);
        mPopupWindow.setContentView(listView);
        listView.setBackgroundResource(R.drawable.popwindow_shap);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAsDropDown(view, 0, 0);
        // Set after showing and cleared by the dismiss listener below, so the activity can tell
        // whether this popup is open.
        activity.isShow = true;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap neither reports the position nor closes the window.
                if (listener != null) {
                    listener.onSelected(position);
                    mPopupWindow.dismiss();
                }
            }
        });

        // Replaces any dismiss listener left by an earlier popup on the shared window.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.isShow = false;
            }
        });
    }

    /**
     * 显示选择城市
     *
     * @param view
     * @param datas
     */
    public void showCity(View view, ArrayList datas) {
        final BaseActivity activity = (BaseActivity) mContext;
        ListView listView = new ListView(mContext);
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, datas);
        listView.setAdapter(adapter);
        mPopupWindow.setContentView(listView);
        listView.setBackgroundResource(R.drawable.popwindow_shap);
        // Full screen width, whatever the anchor's width is.
        mPopupWindow.setWidth(ScreenUtils.getScreenWidth(mContext));
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上高度设为 View 下方剩余的屏幕高度
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // For example, a 1920-pixel-high screen with an anchor bottom at 400 gives a height of
            // 1520, so the list reaches the screen's bottom edge; older versions keep
            // wrap-content.
            int height = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            mPopupWindow.setHeight(height);
        }

        mPopupWindow.showAsDropDown(view, 0, 0);
        activity.isShow = true;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelected(position);
                    mPopupWindow.dismiss();
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.isShow = false;
            }
        });
    }

    /**
     * Call this on the same instance before showPayment or showCity, because the click handlers
     * read this instance's field.
     */
    public void setOnPayListener(OnPayListener listener) {
        this.listener = listener;
    }

    /**
     * The position passed is the index of the tapped item in the list given to the show method.
     */
    public interface OnPayListener {
        void onSelected(int position);
    }

    /**
     * pos is zero-based; the counter shows it one-based, so pos 0 in a list of 3 shows "1/3" and
     * is updated on each page change.
     */
    public final void showPhotoView(ArrayList<? extends PicInterface> imagePath, int pos) {
        final BaseActivity activity = (BaseActivity) mContext;
        View view = activity.getLayoutInflater().inflate(R.layout.activity_images_view, null);
        mPopupWindow.setWidth(ScreenUtils.getScreenWidth(mContext));
        mPopupWindow.setHeight(ScreenUtils.getScreenHeight(mContext));
        mPopupWindow.setContentView(view);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.images_view);
        final TextView hint = (TextView) view.findViewById(R.id.hint);
        hint.setText((pos + 1) + "/" + imagePath.size());
        PagerAdapter adapter = new ImageBrowseAdapter(mContext, imagePath);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(pos);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                hint.setText((position + 1) + "/" + imagePath.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Anchored below R.id.status_view, with the window sized to the full screen height.
        mPopupWindow.showAsDropDown(((Activity) mContext).findViewById(R.id.status_view));

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.isShow = false;
            }
        });

        // A tap on the root layout closes the popup; image taps are handled by the attacher once
        // an image has loaded.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidPop();
            }
        });
        // Set last, after the dismiss listener is in place.
        activity.isShow = true;
    }

    /**
     * Each page is a new ImageView that xUtils loads from the item's URL; zoom, long press and tap
     * handling are added only after a successful load.
     */
    class ImageBrowseAdapter extends PagerAdapter {
        private List<? extends PicInterface> imagePath;
        private Context context;
        /**
         * Reassigned by each page that finishes loading, so it refers only to the most recent one.
         */
        PhotoViewAttacher mAttacher;

        public ImageBrowseAdapter(Context context, List<? extends PicInterface> urls) {
            this.context = context;
            this.imagePath = urls;
        }

        @Override
        public int getCount() {
            return imagePath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the whole
            // test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(context);
            // On success the attacher adds zoom, a long press opens the download dialog for this
            // page's URL, and a tap closes the popup; the other callbacks do nothing.
            x.image().bind(imageView, imagePath.get(position).getUrl(), ImageUtils.customOption, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    mAttacher = new PhotoViewAttacher(imageView);
                    mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            InfoDialogUtils.getInstance(mContext).showDownload((BaseActivity) mContext, imagePath.get(position).getUrl());
                            // Returning false reports the long press as not consumed.
                            return false;
                        }
                    });
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            hidPop();
                        }
                    });

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
            // The view is added at once, and the picture fills in when loading completes.
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Skips dismissal while the activity is finishing; mContext must be an Activity for the cast.
     */
    public final void hidPop() {
        if (mPopupWindow != null && !((Activity) mContext).isFinishing()) {
            mPopupWindow.dismiss();
        }
    }
}
