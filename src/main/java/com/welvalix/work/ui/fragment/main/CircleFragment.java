/*
 * Shows a scrolling page of worker rankings and recent construction news, with an optional ad
 * banner at the top. The list is built by two requests in a chain: getData loads the banner ads
 * plus the overall and monthly rankings, and its onFinished starts getNews, which adds the newest
 * construction posts. Every row lives in one mixed-type list, datas, shared with
 * CircleListAdapter. The adapter picks the layout for each entry by its Java type: a String
 * becomes a section title, a WorkerCircle.Ranking a ranking row, and anything else a news post. A
 * scroll listener works out how far the list has scrolled and tells MainActivity to show or hide
 * its status bar.
 */
package com.welvalix.work.ui.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.Construct;
import com.welvalix.work.model.WorkerCircle;
import com.welvalix.work.ui.circle.CircleRankActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.view.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The fragment keeps its inflated root between view recreations, so the list, the ad header and
 * the data are rebuilt on the same views each time.
 */
public class CircleFragment extends BaseFragment {
    private View root;
    private AdView adView;
    @ViewInject(R.id.listView)
    private ListView listView;
    String tel;
    RequestParams requestParams;
    /**
     * Rank badge drawables for the top three places, indexed by Ranking.sortOrder 0 to 2.
     */
    public static final int[] RES = {R.mipmap.icon_rank1, R.mipmap.icon_rank2, R.mipmap.icon_rank3};

    /**
     * Three circle drawables used in rotation by getRoundRes.
     */
    public static final int[] ROUND_RES = {R.drawable.red_cicle, R.drawable.yellow_cicle, R.drawable.blue_cicle};
    int tabPos;
    /**
     * The tab position is passed through the arguments Bundle under the key "pos", which onCreate
     * reads back.
     */
    public static final CircleFragment newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        CircleFragment fragment = new CircleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the "pos" key is missing, but the arguments Bundle itself must
        // exist, so the fragment is expected to be made through newInstance.
        tabPos = getArguments().getInt("pos", 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated only once; later calls reuse it along with the views injected into
        // it.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_circle, null);
        }
        // A reused root may still be attached to the container of an earlier view, and a View can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        // The cached login key is later handed to the request encoder together with each request's
        // parameters.
        tel = ACache.get(getActivity()).getAsString("login.key");
        x.view().inject(this, root);
        // Every time a view is created the data is fetched again from scratch, because getData
        // clears datas first.
        getData();
        return root;
    }

    /**
     * The same list object is given to the adapter, so items the callbacks add show up after
     * notifyDataSetChanged with no copying.
     */
    CircleListAdapter adapter;
    List datas = new ArrayList();

    private void getData() {
        // A view made again reuses the list, so the ad header of the earlier view is taken off.
        if (adView != null) {
            listView.removeHeaderView(adView);
        }
        // A fresh ad header is inflated on each load; it goes into the list only after the
        // response has ads.
        adView = (AdView) LayoutInflater.from(getActivity()).inflate(R.layout.item_ad_header, null);
        adapter = new CircleListAdapter(datas);

        // The header is 180dp tall, the same distance the scroll listener uses as its threshold
        // for showing the status bar.
        adView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixel(180)));
        // Adding a header before setAdapter makes the ListView wrap the adapter with header
        // support, so the header can be added again once ads arrive. Removing it right after keeps
        // the banner hidden while no ads have loaded.
        listView.addHeaderView(adView);
        datas.clear();
        listView.setAdapter(adapter);
        listView.removeHeaderView(adView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stores the last height and top measured for each list position, header included,
            // keyed by adapter position.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            /**
             * 计算列表已滚动的距离
             */
            private int getScrollY() {
                int height = 0;
                // Adds up the recorded heights of all rows above the first visible one. A row that
                // scrolled past without ever being first visible has no record and counts as zero.
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (itemRecod == null) {
                    itemRecod = new ItemRecod();
                }
                // The top of the first visible row is zero or negative when it is partly scrolled
                // off, so subtracting it adds the hidden part. For example, heights 200 and 150
                // above, then a first row with top -40, give 350 + 40 = 390.
                return height - itemRecod.top;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /**
             * firstVisibleItem: 第一个可见条目的序号
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only runs while MainActivity reports tab position 1, so scrolling this list
                // cannot change the status bar while another tab is showing; the host must be a
                // MainActivity.
                if(((MainActivity)getActivity()).getTabPos()==1) {
                    mCurrentfirstVisibleItem = firstVisibleItem;
                    View firstView = view.getChildAt(0);
                    if (null != firstView) {
                        //得到可见item实例
                        ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                        if (null == itemRecord) {
                            itemRecord = new ItemRecod();
                        }
                        // The first visible row is measured again on every scroll event, so the
                        // stored height follows the row's current layout.
                        itemRecord.height = firstView.getHeight();
                        itemRecord.top = firstView.getTop();
                        recordSp.append(firstVisibleItem, itemRecord);
                        int h = getScrollY();
                        // Once the list has scrolled further than the 180dp banner height,
                        // MainActivity is told to make its status bar visible; otherwise it is
                        // hidden.
                        if (h > ScreenUtils.dipToPixel(180)) {
                            ((MainActivity) getActivity()).setStatusGone(View.VISIBLE);
                        } else {
                            ((MainActivity) getActivity()).setStatusGone(View.GONE);
                        }
                    }
                }
            }

            // Holds one row's measured height and top offset, both in pixels.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }
        });
        // The ranking request sends an empty parameter map and carries the session id in a header.
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerCircle/getWorkerCircleInfo.do");
        HashMap<String, String> parameter = new HashMap();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        ((BaseActivity)getActivity()).showLoading();
        // The loading indicator shown just above is hidden only at the end of getNews, which this
        // callback's onFinished starts.
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                WorkerCircle workerCircle = new Gson().fromJson(responseString, WorkerCircle.class);
                if (workerCircle != null && workerCircle.data != null) {
                    // The banner is set up and put back into the list only when the response has
                    // at least one ad.
                    if (workerCircle.data.adList != null && workerCircle.data.adList.size() > 0) {
                        adView.setData(workerCircle.data.adList);
                        listView.addHeaderView(adView);
                    }
                    if (workerCircle.data.mainRanking != null && workerCircle.data.mainRanking.size() > 0) {
                        // A String title goes in ahead of the rows, and the adapter turns it into
                        // a clickable section header.
                        datas.add("总排行");
                        for (int i = 0; i < workerCircle.data.mainRanking.size(); i++) {
                            WorkerCircle.Ranking rank = workerCircle.data.mainRanking.get(i);
                            rank.isAll = true;
                            // sortOrder is the row's place within its own ranking and starts at 0
                            // for each ranking; the adapter uses values below 3 to pick a badge
                            // from RES.
                            rank.sortOrder = i;
                            datas.add(rank);
                            // Only the last row of a ranking gets showLine false, which makes the
                            // adapter show its bottom padding. With 5 entries, i = 4 is the one.
                            rank.showLine = !(i == workerCircle.data.mainRanking.size() -1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (workerCircle.data.monthRanking != null && workerCircle.data.monthRanking.size() > 0) {

                        datas.add("月排行");
                        for (int i = 0; i < workerCircle.data.monthRanking.size(); i++) {
                            WorkerCircle.Ranking rank = workerCircle.data.monthRanking.get(i);
                            // isAll false switches the subtitle to the monthly order count format.
                            rank.isAll = false;
                            datas.add(rank);
                            rank.sortOrder = i;
                            rank.showLine = !(i == workerCircle.data.monthRanking.size() -1);
                        }
                        adapter.notifyDataSetChanged();
                    }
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
                // onFinished runs whether the first request succeeds, fails or is cancelled, so
                // the news request is always sent afterwards.
                getNews();
            }
        });
    }

    public void getNews() {
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerCircle/getNewestConstructNews.do");
        HashMap<String, String> parameter = new HashMap();
        // Only the first page of news is requested; no later pages are loaded here.
        parameter.put("pageNumber", "1");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Construct construct = new Gson().fromJson(responseString, Construct.class);
                if (construct != null && construct.data != null && construct.data.data != null && construct.data.data.size() > 0) {
                    datas.add("最新施工动态");
                    // The news beans are added as they are; whatever is neither a String nor a
                    // Ranking is drawn as a news row.
                    datas.addAll(construct.data.data);
                    adapter.notifyDataSetChanged();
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
                // The fragment may have been detached by the time the response arrives, and then
                // there is no activity whose loading indicator could be hidden.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity)getActivity()).hideLoading();
            }
        });
    }

    /**
     * Picks one of the three circle drawables in turn, for example pos 4 gives 4 % 3 = 1, the
     * yellow one.
     */
    public int getRoundRes(int pos) {
        return ROUND_RES[pos % ROUND_RES.length];
    }

    /**
     * Grid adapter for the photos of one news post; a new ImageView is made for every cell without
     * any reuse.
     */
    class PicAdapter extends BaseAdapter {
        ArrayList<Construct.ConstructBean.Bean.Pic> picInfos;

        public PicAdapter(ArrayList picInfos) {
            this.picInfos = picInfos;
        }

        @Override
        public int getCount() {
            return picInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(getActivity());
            // Each cell is a square one third of the screen width, less the pixel value that
            // ScreenUtils gives for 10dp. With a width of 1080 and a value of 30, the side is 330.
            int wh = ScreenUtils.getScreenWidth(getActivity()) / 3 - ScreenUtils.dipToPixel(10);
            imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
            Construct.ConstructBean.Bean.Pic bean = picInfos.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a photo opens the photo viewer with the whole list and the tapped
                    // index, so the user can page through the other photos.
                    PopupWindowUtils.getInstance(getActivity()).showPhotoView(picInfos, position);
                }
            });
            x.image().bind(imageView, bean.bigPicUrl, ImageUtils.recOptions);
            return imageView;
        }
    }

    /**
     * The row type comes only from the Java class of each entry, so entries have to be Strings,
     * Rankings or news beans.
     */
    public class CircleListAdapter extends BaseAdapter {
        List datas;

        public CircleListAdapter(List datas) {
            this.datas = datas;
        }

        public static final int TYPE_TITLE = 0;
        public static final int TYPE_RANK = 1;
        public static final int TYPE_DT = 2;

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public int getViewTypeCount() {
            // Must agree with the three TYPE constants so that the ListView only ever hands back a
            // recycled row of the same type, whose holder has the fields this bind needs.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object data = datas.get(position);
            if (data instanceof String) {
                return TYPE_TITLE;
            } else if (data instanceof WorkerCircle.Ranking) {
                return TYPE_RANK;
            } else {
                return TYPE_DT;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                viewholder = new Viewholder();
                // Each layout fills only the holder fields it has. Binding code for one type must
                // use only the fields its case sets, or those fields are null.
                switch (getItemViewType(position)) {
                    case TYPE_TITLE:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_cicle_title, null);
                        viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        viewholder.tv_subName = (TextView) convertView.findViewById(R.id.tv_subName);
                        break;
                    case TYPE_RANK:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_circle, null);
                        viewholder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                        viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        viewholder.tv_subName = (TextView) convertView.findViewById(R.id.tv_subName);
                        viewholder.tv_order = (TextView) convertView.findViewById(R.id.tv);
                        viewholder.tv_line =  convertView.findViewById(R.id.tv_line);
                        viewholder.tv_pad =  convertView.findViewById(R.id.v_pad);
                        break;
                    case TYPE_DT:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_cicle_new, null);
                        viewholder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
                        viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        viewholder.tv_subName = (TextView) convertView.findViewById(R.id.tv_subName);
                        viewholder.gv = (GridView) convertView.findViewById(R.id.gv);
                        viewholder.tv_typeName = (TextView) convertView.findViewById(R.id.tv_typeName);
                        viewholder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                        break;
                }
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            Object item = datas.get(position);
            if (item instanceof String) {
                String title = (String) item;
                // The news title is shown in the subtitle view and has no click action. The
                // listener is cleared on purpose, because a recycled title row may still hold the
                // listener of a ranking title.
                if ("最新施工动态".equals(title)) {
                    viewholder.tv_subName.setVisibility(View.VISIBLE);
                    viewholder.tv_subName.setText(title);
                    viewholder.tv_name.setVisibility(View.GONE);
                    convertView.setOnClickListener(null);
                } else {
                    viewholder.tv_name.setVisibility(View.VISIBLE);
                    viewholder.tv_name.setText(title);
                    viewholder.tv_subName.setVisibility(View.GONE);
                    // The "月排行" title opens the ranking screen in monthly mode, and any other
                    // ranking title opens it in overall mode.
                    if("月排行".equals(title)) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", CircleRankActivity.TYPE_MONTH);
                                JumpClass.page(getActivity(), CircleRankActivity.class, bundle);
                            }
                        });
                    } else {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", CircleRankActivity.TYPE_ALL);
                                JumpClass.page(getActivity(), CircleRankActivity.class, bundle);
                            }
                        });
                    }
                }
            } else if (item instanceof WorkerCircle.Ranking) {
                WorkerCircle.Ranking bean = (WorkerCircle.Ranking) item;
                viewholder.tv_name.setText(bean.workerName);
                if (bean.isAll) {
                    // Overall rankings show the completed orders together with the good feedback
                    // value, while monthly rankings show only this month's order count.
                    viewholder.tv_subName.setText(bean.completeOrderNumber + "单 | " + bean.wellFeedback);
                } else {
                    viewholder.tv_subName.setText("本月接单：" + bean.completeOrderNumber + "单");
                }
                // tv_pad is shown only under the last row of a ranking, the one whose showLine is
                // false, to set it apart from the next section.
                if(bean.showLine) {
                    viewholder.tv_pad.setVisibility(View.GONE);
                } else {
                    viewholder.tv_pad.setVisibility(View.VISIBLE);
                }
                // The top three places get a badge from RES. Other places get a plain white
                // background so that a recycled row does not keep an old badge.
                if(bean.sortOrder < 3) {
                    if(viewholder.tv_order!=null)
                        viewholder.tv_order.setBackgroundResource(RES[bean.sortOrder]);
                } else {
                    if(viewholder.tv_order!=null)
                        viewholder.tv_order.setBackgroundColor(Color.WHITE);
                }
                x.image().bind(viewholder.iv_head, bean.workerIcon, ImageUtils.circleOptions);
            } else {
                Construct.ConstructBean.Bean bean = (Construct.ConstructBean.Bean) item;
                // INVISIBLE rather than GONE keeps the row layout the same whether or not an
                // address is present.
                if (TextUtils.isEmpty(bean.workAddress)) {
                    viewholder.tv_loc.setVisibility(View.INVISIBLE);
                } else {
                    viewholder.tv_loc.setVisibility(View.VISIBLE);
                    viewholder.tv_loc.setText(bean.workAddress);
                }
                viewholder.tv_name.setText(bean.workerName);
                viewholder.tv_subName.setText(bean.workerCompleteOrderNumbers + "单 | " + bean.wellFeedback);
                x.image().bind(viewholder.iv_head, bean.iconUrl, ImageUtils.circleOptions);
                // A post with no pictures hides the grid. Otherwise a new PicAdapter is set on
                // every bind, replacing whatever photos a recycled row showed before.
                if (bean.contendOrderWorksitePictures != null && bean.contendOrderWorksitePictures.size() > 0) {
                    viewholder.gv.setVisibility(View.VISIBLE);
                    viewholder.gv.setAdapter(new PicAdapter(bean.contendOrderWorksitePictures));
                } else {
                    viewholder.gv.setVisibility(View.GONE);
                }
                viewholder.tv_typeName.setText(bean.orderType);
            }
            return convertView;
        }

        /**
         * One holder class serves all three row layouts; each layout fills only the fields its
         * views have.
         */
        class Viewholder {
            ImageView iv_head;
            TextView tv_name;
            TextView tv_subName;
            TextView tv_loc;
            GridView gv;
            TextView tv_order;
            TextView tv_typeName;
            View tv_line;
            View tv_pad;
        }
    }
}
