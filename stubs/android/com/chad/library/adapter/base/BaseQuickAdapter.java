/*
 * Stand-in for BaseQuickAdapter of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which is
 * not served here. Only the members this app calls, written from its callers: data rows from one
 * layout, footers, an empty view, automatic load-more and an alpha-in animation. No headers.
 */
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are: the data rows, then the footer block (all footers in one vertical layout) if any,
 * then the load-more row while load-more is on. With no data and an empty view set, the empty
 * view is the only row. K must be BaseViewHolder: every adapter of the app uses it.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int ALPHAIN = 0x00000001;

    private static final int TYPE_DATA = 0;
    private static final int TYPE_FOOTER = 0x333;
    private static final int TYPE_LOAD_MORE = 0x555;
    private static final int TYPE_EMPTY = 0x777;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** The context of the RecyclerView, set when rows are created. */
    protected Context mContext;

    private final int layoutResId;
    private List<T> mData;

    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private View emptyView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean loading;
    private boolean loadEnd;
    private boolean loadEndGone;

    private boolean alphaIn;
    private int lastAnimated = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Shows this list (kept by reference) and starts load-more over.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loading = false;
        loadEnd = false;
        loadEndGone = false;
        lastAnimated = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Adds a view at the end of the footer block; returns its index in the block.
     */
    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
        return footerLayout.getChildCount() - 1;
    }

    public void removeFooterView(View footer) {
        if (footerLayout == null || footer == null || footer.getParent() != footerLayout) {
            return;
        }
        footerLayout.removeView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        footerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    /**
     * 1 while at least one footer is added, else 0.
     */
    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEmptyView(View view) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
        }
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams own = view.getLayoutParams();
        if (own != null) {
            params.width = own.width;
            params.height = own.height;
        }
        emptyLayout.setLayoutParams(params);
        emptyLayout.removeAllViews();
        emptyLayout.addView(view);
        emptyView = view;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void openLoadAnimation(int animationType) {
        alphaIn = animationType == ALPHAIN;
    }

    /**
     * The listener is called when the load-more row is shown; load-more is on from now.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loading = false;
        loadEnd = false;
    }

    public void setEnableLoadMore(boolean enable) {
        if (loadMoreEnable != enable) {
            loadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    /**
     * A page has arrived: the load-more row may ask for the next one.
     */
    public void loadMoreComplete() {
        loading = false;
        if (getLoadMoreCount() == 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * No more pages: the load-more row says so, or goes away when gone is true.
     */
    public void loadMoreEnd(boolean gone) {
        loading = false;
        loadEnd = true;
        loadEndGone = gone;
        notifyDataSetChanged();
    }

    private boolean isEmptyMode() {
        return emptyView != null && mData.isEmpty();
    }

    private int getLoadMoreCount() {
        if (loadMoreListener == null || !loadMoreEnable || mData.isEmpty() || (loadEnd && loadEndGone)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (isEmptyMode()) {
            return 1;
        }
        return mData.size() + getFooterLayoutCount() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyMode()) {
            return TYPE_EMPTY;
        }
        if (position < mData.size()) {
            return TYPE_DATA;
        }
        if (position == mData.size() && getFooterLayoutCount() == 1) {
            return TYPE_FOOTER;
        }
        return TYPE_LOAD_MORE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        switch (viewType) {
            case TYPE_EMPTY:
                view = detached(emptyLayout);
                break;
            case TYPE_FOOTER:
                view = detached(footerLayout);
                break;
            case TYPE_LOAD_MORE:
                TextView text = new TextView(mContext);
                text.setGravity(Gravity.CENTER);
                int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view = text;
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_DATA:
                convert(holder, mData.get(position));
                break;
            case TYPE_LOAD_MORE:
                TextView text = (TextView) holder.itemView;
                if (loadEnd) {
                    text.setText("没有更多数据了");
                    break;
                }
                text.setText("正在加载中...");
                if (!loading) {
                    loading = true;
                    // Posted: the listener may change the adapter, which is not allowed while
                    // the RecyclerView lays out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMoreRequested();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (alphaIn && holder.getItemViewType() == TYPE_DATA && position > lastAnimated) {
            lastAnimated = position;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }
}
