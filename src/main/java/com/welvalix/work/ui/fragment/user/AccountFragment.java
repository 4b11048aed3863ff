/*
 * Shows one tab of the worker's bills as a paged, pull-to-refresh list, filtered by the tab index
 * passed through newInstance. getBillInfo posts the filter, page number, page size and a month
 * string read from preferences. It then either replaces (page 1) or appends to the adapter's data,
 * and writes the total into a TextView found in the hosting activity. Page 1 is reloaded on
 * resume, on swipe refresh and on the refresh broadcast, while onLoadMoreRequested asks for
 * mCurrentPage + 1. initAdapter must have run before getBillInfo, which uses the adapter and swipe
 * layout it sets up.
 */
package com.welvalix.work.ui.fragment.user;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.BillInfo;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.PreferenceUtils;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.view.RecyclerViewDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.rv_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    private View root;
    /**
     * Rows per page, handed to isHashFull to decide whether more pages may follow. The request
     * itself sends the literal "10".
     */
    public static final int pageSize = 10;
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    AccountAdapter adapter;
    /**
     * Tab index read from the arguments and mapped to the server's type filter by getBillType.
     */
    int pos;
    /**
     * Initial backing list handed to the adapter. After the first page-1 response, the adapter
     * holds the response list instead.
     */
    ArrayList<BillInfo> datas = new ArrayList<>();
    /**
     * Any broadcast with the "com.welvalix.refresh" action, sent when a month is picked, reloads
     * page 1.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBillInfo(1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. If it is still attached to a previous
        // container it is detached first, since a view can have only one parent.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_account, null);
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        // Injection and initData run on every onCreateView, so a reused root gets a fresh adapter
        // each time.
        x.view().inject(this, root);
        initData();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on the attaching context and unregistered in onDestroy through getActivity().
        context.registerReceiver(receiver, new IntentFilter("com.welvalix.refresh"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() carries "pos" only when the fragment was built by newInstance.
        pos = getArguments().getInt("pos");
    }

    public static AccountFragment newInstance(int pos) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    private void initData() {
        swipeRefreshLayout.setOnRefreshListener(this);
        initAdapter();
    }


    @Override
    public void onResume() {
        super.onResume();
        getBillInfo(1);
    }

    @Override
    public void onRefresh() {
        getBillInfo(1);
    }

    /**
     * Example: pos 2 gives "00". Any index other than 1, 2 or 3, such as 0, gives "all".
     */
    public String getBillType(int pos){
        String type = "all";
        switch (pos){
            case 1:
                type = "20";
                break;
            case 2:
                type = "00";
                break;
            case 3:
                type = "30";
                break;
        }
        return type;
    }

    public void getBillInfo(final int page){
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl+"worker/queryBillInfo.do");
        Logger.d("tracer","pos---user---"+pos);
        parameter.put("type", getBillType(pos));
        parameter.put("currentPage", page+"");
        parameter.put("pageSize", "10");
        // When no month has been stored, an empty string is sent as is.
        parameter.put("dateStr", PreferenceUtils.getConfiguration().getString("date",""));
        // The cached "login.key" value is passed to the encoder along with the parameters.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // While a later page is appended, pull-to-refresh is disabled so a reload cannot start
        // alongside it. A page-1 load instead drops footers and turns load-more off. onFinished
        // re-enables the swipe layout.
        if(page>1){
            swipeRefreshLayout.setEnabled(false);
        }else{
            adapter.removeAllFooterView();
            adapter.setEnableLoadMore(false);
        }
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // The response can arrive after the fragment has left its activity, and then
                // nothing is touched.
                if(getActivity()==null) return;
                BillInfo billInfo = new Gson().fromJson(responseString, BillInfo.class);
                if(billInfo!=null&&billInfo.data!=null&&billInfo.data.pageInfo!=null&&billInfo.data.pageInfo.data!=null){
                    ((TextView) getActivity().findViewById(R.id.tv_total)).setText(""+billInfo.data.totalPrice);
                    // When isHashFull reports the page is not full, load-more is marked finished,
                    // with true hiding the end footer.
                    if (!billInfo.isHashFull(pageSize, adapter)) {
                        adapter.loadMoreEnd(true);
                    }
                    // Advanced only on a usable response, so a failed load-more requests the same
                    // page number next time.
                    mCurrentPage = page;
                    if(page==1){
                        adapter.setNewData(billInfo.data.pageInfo.data);
                    }else {
                        adapter.addData(billInfo.data.pageInfo.data);
                    }
                }else {
                    // A response missing any level of data, pageInfo, data keeps the current rows
                    // and turns further load-more off.
                    adapter.setEnableLoadMore(false);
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
                // Runs after success, error or cancel alike. It restores the swipe gesture, stops
                // the spinner, reveals the empty view hidden in initAdapter, and ends the
                // load-more state.
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                if(adapter.getEmptyView()!=null) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                adapter.loadMoreComplete();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Last page loaded successfully. It is 0 until the first response, so a load-more before then
     * asks for page 1.
     */
    private int mCurrentPage = 0;
    @Override
    public void onLoadMoreRequested() {
        getBillInfo(mCurrentPage+1);
    }
    RecyclerView.ItemDecoration divider = null;
    private void initAdapter() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // The guard keeps repeated initAdapter calls, one per onCreateView, from stacking dividers
        // on the reused RecyclerView.
        if(divider==null){
            divider = new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, ScreenUtils.dipToPixel(10.0), ContextCompat.getColor(getActivity(), R.color.gray));
            recyclerView.addItemDecoration(divider);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The spinner stays on until the first request reaches onFinished.
        swipeRefreshLayout.setRefreshing(true);
        adapter = new AccountAdapter(R.layout.item_account_item, datas);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);
        View notDataView = getActivity().getLayoutInflater().inflate(R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);
        // Hidden until a request finishes, so the empty placeholder does not flash before data
        // arrives.
        if(adapter.getEmptyView()!=null) {
            adapter.getEmptyView().setVisibility(View.GONE);
        }
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

}
