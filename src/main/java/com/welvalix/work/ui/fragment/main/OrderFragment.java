/*
 * Shows one tab of a worker's order list, chosen by the "pos" argument. Tab 0 lists open orders
 * filtered by a province, city or district picked from popups, and loads more pages as the user
 * scrolls; the other tabs load a single list from an endpoint chosen by pos. Every order request
 * goes through getBillInfo, which posts an encoded body with xUtils and hands the Gson-parsed
 * reply to the adapter. The area filter lives in areaCode and areaLevel, and a static default area
 * shared by all instances arrives as a sticky EventBus event. onAttach registers the broadcast
 * receiver and EventBus and onDestroy unregisters them; onCreate reads pos before onCreateView
 * builds views and starts loading.
 */
package com.welvalix.work.ui.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.common.InfoDialogUtils;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CityResp;
import com.welvalix.work.model.DJDOrderBean;
import com.welvalix.work.model.DefaultArea;
import com.welvalix.work.model.OrderBean;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.welvalix.work.view.RecyclerViewDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Paging state (page, totalPage, totalRecord) belongs to each OrderFragment instance. Only the pos
 * 0 request sends page.
 */
public class OrderFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener ,SwipeRefreshLayout.OnRefreshListener {
    private final int NORMAL_TYPE = 0;
    private final int FOOT_TYPE = 1111;
    /**
     * Tab positions compared in getBillInfo to pick an endpoint; ORDER_DBJ and ORDER_COMPLETE are
     * the same values (3 and 4) that getBillType maps to "dbj" and "ywc".
     */
    public final static int ORDER_LIST = 10;
    public final static int ORDER_REFUSE = 5;
    public final static int ORDER_DBJ = 3;//待报价
    public final static int ORDER_COMPLETE = 4;//已完成

    /**
     * Sent as "level" to city/getCityList.do and as areaLevel with tab 0 order requests; the
     * getCityList reply goes to provinceResp for "1", cityResp for "2" and localResp for anything
     * else.
     */
    public final static String PROVINCE_LEVEL = "1";
    public final static String CITY_LEVEL = "2";
    public final static String LOCAL_LEVEL = "3";

    /**
     * The filter sent with tab 0 requests, always set to the most specific level chosen so far;
     * getBillInfo leaves each one out while it is empty.
     */
    private String areaCode;
    private String areaLevel;

    @ViewInject(R.id.tv_shi)
    private TextView tv_shi;

    @ViewInject(R.id.tv_sheng)
    private TextView tv_sheng;

    @ViewInject(R.id.tv_qu)
    private TextView tv_qu;

    @ViewInject(R.id.rv_list)
    private RecyclerView recyclerView;
    /**
     * Only the initial list given to the adapter; replies later replace the adapter's data through
     * setNewData.
     */
    ArrayList<OrderBean> datas = new ArrayList<>();

    /**
     * Accumulates every tab 0 page fetched since the last reset to page 1.
     */
    private List<OrderBean> DJDOrderList = new ArrayList<>();

    OrderAdapter adapter;

    /**
     * Read from ACache under "login.key" in onCreateView, then used to encode each request body
     * and passed to the adapter.
     */
    String tel;
    PopupWindowUtils utils;
    /**
     * Shared by getBillInfo and getCityList; each call builds a new instance before posting, so a
     * request never reuses another's parameters.
     */
    RequestParams requestParams;

    /**
     * Cached area lists per level; while one is null or empty, tapping its label fetches it again
     * instead of opening the popup.
     */
    private CityResp provinceResp;//省
    private CityResp cityResp;//市
    private CityResp localResp;//区

    /**
     * The chosen area at each level; selectProvince must be set before the city label works and
     * selectedCity before the district label, and choosing a parent clears its children.
     */
    private CityResp.City selectProvince;
    private CityResp.City selectedCity;
    private CityResp.City selectedLocal;

    /**
     * Inflated once per instance and reused by later onCreateView calls.
     */
    private View root;

    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;

    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    public static final int pageSize = 10;
    /**
     * Starts at 1; MyOnScrollListener increments it before asking for the next page, and each tab
     * 0 reply then overwrites it with the page the server returned.
     */
    public int page = 1;
    public int totalPage;
    public int totalRecord;
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-mm");

    private int lastVisibleItem;
    private int previousTotal = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Built in initAdapter for tab 0 only; it stays hidden except while a next page is being
     * fetched.
     */
    private View footer;
    private TextView tv_footer;

    /**
     * Tab index read from the arguments in onCreate; it chooses the endpoint and bill type and
     * whether area filtering and paging apply.
     */
    int pos;

    /**
     * Static, so every OrderFragment sees the same value; onMessageEvent sets it and the province
     * popup creates it when absent, after which the city and district popups write into it.
     */
    static DefaultArea defaultArea;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_account, null);
        }

        // A view can have only one parent, so the kept root is detached from the previous
        // container before it is returned again; injection and initData then run on every call,
        // building a new adapter and reloading.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        tel = ACache.get(getActivity()).getAsString("login.key");
        x.view().inject(this, root);
        initData(pos);


        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.registerReceiver(receiver,new IntentFilter("com.baiyin.refreshOrder"));
       EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any "com.baiyin.refreshOrder" broadcast reloads the list for this fragment's own tab; pos 0
     * starts again from page 1.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            getBillInfo(pos);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pos = getArguments().getInt("pos");
    }

    /**
     * Stores pos under the "pos" key that onCreate reads back.
     */
    public static OrderFragment newInstance(int pos) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * init
     */
    private void initData(int pos) {

        // The adapter must exist before any request, because getBillInfo and its callback use it
        // directly.
        initAdapter(pos);

        /* 发送请求 */

        if (pos == 0) {//显示待接单
            // Tab 0 prefetches provinces, adds the header once, and only requests orders through
            // setDefaultAreaInfo; with no default area yet, no order request starts here and the
            // list waits for a refresh, a popup choice or an area event.
            getCityList("0", PROVINCE_LEVEL, null);//获取区域信息

            // ll_content survives with root, so without this flag each recreation of the view
            // would insert another header; it goes at index 0 with a 40dp height.
            if(!hasHeader){
                hasHeader  = true;
                ll_content.addView(createHeaderView(), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixel(40)));
            }
            setDefaultAreaInfo();
        } else {//其他订单

                getBillInfo(pos);

        }
    }

    /* 下拉刷新 */
    @Override
    public void onRefresh() {
        // Restarts paging; for tab 0 the footer is attached again if the scroll listener removed
        // it after the last page.
        page = 1;
        DJDOrderList.clear();
        previousTotal = 0;
        Log.i("getFooterLayoutCount()~~~~~~~", adapter.getFooterLayoutCount() + "");

        if(pos==0) {
            if (adapter.getFooterLayoutCount() == 0)
                adapter.addFooterView(footer);
        }
        getBillInfo(pos);

    }


    /**
     * @param pos
     * @return 订单类型
     */

    public String getBillType(int pos) {
        String type = "";
        switch (pos) {
            case 0:
                type = "djd";
                break;
            case 1:
                type = "yjd";
                break;
            case 2:
                type = "dys";
                break;
            case 3:
                type = "dbj";
                break;
            case 4:
                type = "ywc";
                break;
            case 5:
                break;
        }
        return type;
    }

    public void getBillInfo(final int pos) {
        HashMap<String, String> parameter = new HashMap<>();

        // Endpoint by tab: 3 uses orderList_bj.do, 10 orderList_quote.do, 5 loseOrderList.do, 0
        // djdOrderList.do with area and page, and any other tab myOrderList.do; for example tab 2
        // posts to myOrderList.do with showPage "dys".
        if (pos == ORDER_DBJ)//待报价
        {
            requestParams = new RequestParams(RequesterUtil.httpUrl + "order/orderList_bj.do");
            parameter.put("showPage", getBillType(pos));
        } else if (pos == ORDER_LIST) {
            requestParams = new RequestParams(RequesterUtil.httpUrl + "order/orderList_quote.do");

            parameter.put("showPage", getBillType(pos));
        } else if (pos == ORDER_REFUSE)//流单
        {
            requestParams = new RequestParams(RequesterUtil.httpUrl + "order/loseOrderList.do");
            parameter.put("showPage", getBillType(pos));
        } else if (pos == 0) {//待接单
            requestParams = new RequestParams(RequesterUtil.httpUrl + "order/djdOrderList.do");

            // With no area chosen, the tab 0 request carries only the page number.
            if (!TextUtils.isEmpty(areaCode)) {
                parameter.put("areaCode", areaCode);
            }
            if (!TextUtils.isEmpty(areaLevel)) {
                parameter.put("areaLevel", areaLevel);
            }
            parameter.put("page", page + "");

        } else {
            requestParams = new RequestParams(RequesterUtil.httpUrl + "order/myOrderList.do");
            parameter.put("showPage", getBillType(pos));
        }

        // The body is encoded together with tel, and every request also carries the session id
        // header.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // Load-more stays off for the adapter during and after the request; paging for tab 0 comes
        // from MyOnScrollListener instead.
        adapter.setEnableLoadMore(false);

        EncryCommonCallBack commonCallback = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Log.i("billInfo------", responseString.toString());

                ArrayList<OrderBean> list;
                // For pos 0 the page counters come from the server reply, and each later page is
                // appended to DJDOrderList; page 1 replaces it. The adapter is then given a copy of
                // the whole accumulated list, so clearing DJDOrderList for a new request leaves the
                // rows shown until the reply.
                if (pos == 0) {
                    DJDOrderBean bean = new Gson().fromJson(responseString, DJDOrderBean.class);
                    list = bean.data.data;
                    Log.i("billInfo~~~~~~~~~", bean.data.page + "/" + bean.result.message + (list == null ? 0 : list.size()));

                    // Example: a reply with page 2 and totalPage 5 leaves page at 2, so the next
                    // scroll to the end asks for page 3.
                    page = bean.data.page;
                    totalPage = bean.data.totalPage;
                    totalRecord = bean.data.totalRecord;

                    // A null list leaves the rows as they were, though the page counters have
                    // still been updated.
                    if (list != null) {
                        if (page == 1) DJDOrderList.clear();
                        DJDOrderList.addAll(list);
                        adapter.setNewData(new ArrayList<>(DJDOrderList));
                        adapter.setEnableLoadMore(false);
                    }
                } else {
                    // Other tabs have no paging: each reply replaces the whole list and drops the
                    // footer.
                    OrderBean billInfo = new Gson().fromJson(responseString, OrderBean.class);
                    list = billInfo.data;
                    adapter.removeFooterView(footer);
                    if (list != null) {
                        adapter.setNewData(list);
                        adapter.setEnableLoadMore(false);
                        // Only the pos 1 tab posts the "com.welvalix.showGuid" intent on EventBus,
                        // and only when a list arrived.
                        if (1 == pos) {
                            Intent intent = new Intent("com.welvalix.showGuid");
                            EventBus.getDefault().post(intent);
                        }
                    }
                }
                
            }

            // Retry, error and cancel do nothing here; all cleanup is in onFinished.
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

                // onFinished runs after success or failure, so the spinner always stops and the
                // empty view, hidden in initAdapter until the first reply, is shown only if the
                // adapter has no rows.
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                if(adapter.getEmptyView()!=null)
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                adapter.loadMoreComplete();
            }
        };
        x.http().post(requestParams, commonCallback);
    }

    @Override
    public void onLoadMoreRequested() {

        Log.i("onLoadMoreRequested ", "hahaha");
    }

    /**
     * Per instance, paired with the kept root so the header is added only once.
     */
    private boolean hasHeader  = false;

    /**
     * 顶部布局
     */
    private View createHeaderView() {
        // Inflated without a parent; addView in initData supplies its layout params, and injecting
        // into it binds the area labels and the click handler.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.daijiedan_header_view, null);
        x.view().inject(this, view);

        return view;

    }


    @Event(value = {R.id.tv_sheng, R.id.tv_shi, R.id.tv_qu})
    private void onClick(View view) {
        // Each label opens a popup of the cached list for its level; if that list is not loaded
        // yet, the tap only starts a fetch and the user must tap again after it arrives.
        switch (view.getId()) {
            case R.id.tv_sheng:
                if (provinceResp == null || provinceResp.data == null || provinceResp.data.isEmpty()) {
                    getCityList("0", PROVINCE_LEVEL, null);
                } else {
                    utils = PopupWindowUtils.getInstance(getActivity());
                    utils.setOnPayListener(new PopupWindowUtils.OnPayListener() {
                        @Override
                        public void onSelected(int position) {
                            CityResp.City city = provinceResp.data.get(position);
                            selectProvince = city;
                            tv_sheng.setText("" + city);

                            // Choosing a province resets the stored city and district to the
                            // placeholder labels, because they no longer belong to the new
                            // province.
                            if (defaultArea == null) defaultArea = new DefaultArea();
                            defaultArea.provinceName = city + "";
                            defaultArea.provinceCode = city.areaCode;
                            defaultArea.cityCode = "";
                            defaultArea.cityName = "市";

                            defaultArea.areaCode = "";
                            defaultArea.areaName = "区";

                            tv_qu.setText("区");
                            tv_shi.setText("市");
                            selectedCity = null;
                            selectedLocal  = null;

                            // The filter becomes the province, e.g. areaCode set to the city's
                            // areaCode with areaLevel "1"; then the city list for this province is
                            // fetched and paging restarts from page 1.
                            areaLevel = PROVINCE_LEVEL;
                            areaCode = city.areaCode;
                            //重置数据并获取城市列表
                            getCityList(city.getId(), CITY_LEVEL, null);
                            DJDOrderList.clear();
                            page = 1;
                            footer.setVisibility(View.GONE);
                            getBillInfo(pos);

                        }
                    });
                    utils.showCity(view, provinceResp.data);
                }

                break;
            case R.id.tv_shi:

                // A city can be picked only after a province; without one a toast is shown and
                // nothing else happens.
                if (selectProvince == null) {
                    ToastUtil.showToast("请您先选择省份~");
                    break;
                }

                if (cityResp == null || cityResp.data == null || cityResp.data.isEmpty()) {
                    getCityList(selectProvince.getId(), CITY_LEVEL, null);
                } else {
                    utils = PopupWindowUtils.getInstance(getActivity());
                    utils.setOnPayListener(new PopupWindowUtils.OnPayListener() {
                        @Override
                        public void onSelected(int position) {
                            CityResp.City city = cityResp.data.get(position);
                            selectedCity = city;
                            tv_shi.setText("" + city);
                            defaultArea.cityCode = city.areaCode;
                            defaultArea.cityName = city + "";
                            defaultArea.areaCode = "";
                            defaultArea.areaName = "区";
                            tv_qu.setText("区");
                            selectedLocal  = null;

                            // The filter narrows to the city at level "2"; the district choice is
                            // cleared and the district list for this city is fetched.
                            areaCode = city.areaCode;
                            areaLevel = CITY_LEVEL;

                            getCityList(city.getId(), LOCAL_LEVEL, null);

                            DJDOrderList.clear();
                            page = 1;
                            footer.setVisibility(View.GONE);
                            getBillInfo(pos);
                        }
                    });
                    utils.showCity(view, cityResp.data);
                }

                break;
            case R.id.tv_qu:
                // A district needs a chosen city first.
                if (selectedCity == null) {
                    ToastUtil.showToast("请您先选择市~");
                    break;
                }

                if (localResp == null || localResp.data == null || localResp.data.isEmpty()) {
                    getCityList(selectedCity.getId(), LOCAL_LEVEL, null);
                } else {
                    utils = PopupWindowUtils.getInstance(getActivity());
                    utils.setOnPayListener(new PopupWindowUtils.OnPayListener() {
                        @Override
                        public void onSelected(int position) {
                            CityResp.City city = localResp.data.get(position);
                            selectedLocal = city;
                            tv_qu.setText("" + city);
                            // The filter narrows to the district at level "3"; no further list is
                            // fetched because this is the deepest level.
                            areaCode = city.areaCode;

                            defaultArea.areaCode = city.areaCode;
                            defaultArea.areaName = city + "";

                            areaLevel = LOCAL_LEVEL;
                            DJDOrderList.clear();
                            page = 1;
                            getBillInfo(pos);
                            footer.setVisibility(View.GONE);
                        }
                    });
                    utils.showCity(view, localResp.data);
                }


                break;
        }
    }

    /**
     * 适配器初始化
     *
     * @param pos
     */
    private void initAdapter(int pos) {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The spinner started here is stopped in getBillInfo's onFinished.
        swipeRefreshLayout.setRefreshing(true);

        RecyclerViewDivider itemDecoration = new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, ScreenUtils.dipToPixel(10), ContextCompat.getColor(getActivity(), R.color.gray));

        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(itemDecoration);


        // A new adapter is built on every call, with the tab and tel it needs to draw rows.
        adapter = new OrderAdapter(R.layout.item_order_tab0, datas, pos,tel);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        recyclerView.setAdapter(adapter);

        // Only the pos 0 tab pages, from page 1 with each new adapter. The kept root's RecyclerView
        // gets one divider and one scroll listener however often this runs. The footer is attached
        // once and kept hidden until a next page is being fetched.
        if (pos == 0) {
            page = 1;
            // Clearing first keeps exactly one listener, since the RecyclerView is reused with
            // root.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new MyOnScrollListener(layoutManager));
            footer = LayoutInflater.from(getActivity()).inflate(R.layout.recyler_footer_layout, null);
            tv_footer = (TextView) footer.findViewById(R.id.tv_footer);
            tv_footer.setText("数据加载中");
            adapter.addFooterView(footer);
            footer.setVisibility(View.GONE);
        }

        // Inflated against the RecyclerView's parent only for layout params, without attaching it.
        View notDataView = getActivity().getLayoutInflater().inflate(R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);

        if(adapter.getEmptyView()!=null)
            adapter.getEmptyView().setVisibility(View.GONE);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

    }



    /**
     * 获取城市信息
     */
    private void getCityList(String areaCode, final String level, InfoDialogUtils utils) {
        // The areaCode parameter hides the field of the same name; this method never changes the
        // order filter.
        requestParams = new RequestParams(RequesterUtil.httpUrl + "city/getCityList.do");
        HashMap<String, String> parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        parameter.put("areaCode", areaCode);
        parameter.put("level", level);
        parameter.put("bus_type", "worker_djd");

        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Log.i("省列表-------", responseString.toString());

                // Each level has its own cache field, so the city and district fetches started
                // together in setDefaultAreaInfo do not overwrite each other whatever order their
                // replies arrive in.
                if (level.equals(PROVINCE_LEVEL)) {
                    provinceResp = new Gson().fromJson(responseString, CityResp.class);
                } else if (level.equals(CITY_LEVEL)) {
                    cityResp = new Gson().fromJson(responseString, CityResp.class);
                } else {
                    localResp = new Gson().fromJson(responseString, CityResp.class);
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
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Paging trigger for tab 0, added only by initAdapter for pos 0.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {

        private LinearLayoutManager layoutManager;

        public MyOnScrollListener(LinearLayoutManager layoutManager) {
            super();
            this.layoutManager = layoutManager;
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);

            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // Fires when scrolling stops with the adapter's last position visible; that count
            // includes the header and footer rows the adapter holds, e.g. ten orders plus the
            // footer give eleven items, so position 10 must be visible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem == adapter.getItemCount()-1)
                {

                // Both limits must still allow more: e.g. page 2 of 3 with 20 of 25 rows loaded
                // asks for page 3; once either limit is reached the footer is removed until
                // onRefresh adds it back.
                if (page < totalPage && DJDOrderList.size() < totalRecord) {
                    page++;
                    footer.setVisibility(View.VISIBLE);
                    Log.i("getFooterLayoutCount()+++++++++", adapter.getFooterLayoutCount() + "");
                    if (adapter.getFooterLayoutCount() == 0)
                        adapter.addFooterView(footer);
                    // Calls tab 0 directly, since only that tab uses this listener.
                    getBillInfo(0);
                } else {
                    adapter.removeFooterView(footer);
                }
            }

        }
    }

    public void setDefaultAreaInfo() {
        // Does nothing while no area has been posted. The view and adapter checks are there because
        // the event can arrive before the views are injected and the adapter is built; initData
        // calls this again then.
        if (defaultArea != null) {
            // Chooses the most specific stored level: district code, then city code, then province
            // code; e.g. an empty district code with a city code set gives areaLevel "2", the city
            // code as the filter, and fetches the city and district lists.
            if (!TextUtils.isEmpty(defaultArea.areaCode)) {
                if (tv_sheng != null)
                    tv_sheng.setText("" + defaultArea.provinceName);
                if (tv_shi != null)
                    tv_shi.setText(defaultArea.cityName);
                if (tv_qu != null)
                    tv_qu.setText(defaultArea.areaName);

                areaLevel = LOCAL_LEVEL;
                // City objects are rebuilt from the stored codes and names so the popups' checks
                // on selectProvince and selectedCity pass and their list fetches have an id to
                // use.
                selectProvince = new CityResp().new City();
                selectProvince.areaCode = defaultArea.provinceCode;
                selectProvince.areaName = defaultArea.provinceName;


                selectedCity = new CityResp().new City();
                selectedCity.areaCode = defaultArea.cityCode;
                selectedCity.areaName = defaultArea.cityName;

                selectedLocal = new CityResp().new City();
                selectedLocal.areaCode = defaultArea.areaCode;
                selectedLocal.areaName = defaultArea.areaName;

                areaCode = defaultArea.areaCode;
                // Prefetches the lists so tapping the city or district label opens a popup at
                // once.
                getCityList(selectProvince.getId(), CITY_LEVEL, null);
                getCityList(selectedCity.getId(), LOCAL_LEVEL, null);

            } else if (!TextUtils.isEmpty(defaultArea.cityCode)) {

                if (tv_sheng != null)
                    tv_sheng.setText("" + defaultArea.provinceName);
                if (tv_shi != null)
                    tv_shi.setText(defaultArea.cityName);

                areaCode = defaultArea.cityCode;
                areaLevel = CITY_LEVEL;
                selectProvince = new CityResp().new City();
                selectProvince.areaCode = defaultArea.provinceCode;
                selectProvince.areaName = defaultArea.provinceName;

                selectedCity = new CityResp().new City();
                selectedCity.areaCode = defaultArea.cityCode;
                selectedCity.areaName = defaultArea.cityName;

                getCityList(selectProvince.getId(), CITY_LEVEL, null);
                getCityList(selectedCity.getId(), LOCAL_LEVEL, null);


            } else if (!TextUtils.isEmpty(defaultArea.provinceCode)) {

                if (tv_sheng != null)
                    tv_sheng.setText("" + defaultArea.provinceName);
                areaCode = defaultArea.provinceCode;
                areaLevel = PROVINCE_LEVEL;

                selectProvince = new CityResp().new City();
                selectProvince.areaCode = defaultArea.provinceCode;
                selectProvince.areaName = defaultArea.provinceName;

                getCityList(selectProvince.getId(), CITY_LEVEL, null);

            }

            // Requests orders only for tab 0 and only once the adapter exists.
            if(pos==0 && adapter != null){
                getBillInfo(0);
            }
        }
    }

    /**
     * Delivered on the main thread because it updates views and starts requests; sticky, so an area
     * posted before this fragment registered still reaches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(DefaultArea defaultArea) {
        // Stored in the static field, so every OrderFragment instance reads the same area.
        OrderFragment.defaultArea = defaultArea;
        setDefaultAreaInfo();
    }
}
