/*
 * Lists the worker's withdrawal records. onCreate sets up the list and spinner, then posts an
 * empty parameter map with the cached login.key value to the withdrawal detail endpoint; each
 * pull-to-refresh repeats that call. The parsed DePositDetail carries its records in data, and
 * these replace the adapter's contents as a whole. Tapping a record that has an order id opens the
 * order detail screen for that order.
 */
package com.welvalix.work.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.DePositDetail;
import com.welvalix.work.ui.order.OrderDetailActivity;
import com.welvalix.work.ui.user.adapter.DepositDetailAdapter;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.view.RecyclerViewDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_deposit_detail)
public class DepositDetailActivity extends MPermissionsActivity implements SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(R.id.rv_list)
	private RecyclerView recyclerView;
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	DepositDetailAdapter adapter ;
	String tel;
	/**
	 * Starting empty backing list; later responses replace it through setNewData rather than
	 * adding to it.
	 */
	ArrayList<DePositDetail> datas = new ArrayList<DePositDetail>();
	HashMap<String,String> parameter = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("提现明细");
        tel = ACache.get(getActivity()).getAsString("login.key");
        // Must run before the request, because the callbacks use the adapter and refresh layout
        // created here.
        initAdapter();
        getDepositList();
    }

	@Override
	public void onRefresh() {
        getDepositList();
	}
    /**
     * 请求
     */
    RequestParams requestParams ;
    /**
     * Rebuilds the parameter map and request each time, so nothing carries over between refreshes,
     * and the response replaces the whole list.
     */
    public void getDepositList(){
        parameter = new HashMap<>();
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/wddDetailList.do");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // DePositDetail serves both as the response wrapper and, through data, as the type
                // of each row.
                DePositDetail detail = new Gson().fromJson(responseString,DePositDetail.class);

                // A null body or missing data leaves the current rows in place rather than
                // clearing them.
                if(detail != null && detail.data != null){
                    adapter.setNewData(detail.data);
                }
            }
            @Override
            public void onRetry() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the spinner is still stopped in onFinished.
                Log.d("lucifer","e---->"+ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, ending the spinner started in initAdapter.
                swipeRefreshLayout.setEnabled(true);
                // 结束下拉刷新....
                swipeRefreshLayout.setRefreshing(false);
                // Revealed only now so it does not show during the first load; the adapter
                // displays it when the list has no rows.
                if(adapter.getEmptyView() != null){
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initAdapter(){
        swipeRefreshLayout.setOnRefreshListener(this);
        // 设置下拉进度的颜色
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Starts the spinner for the first load triggered from onCreate.
        swipeRefreshLayout.setRefreshing(true);
        adapter = new DepositDetailAdapter(R.layout.item_deposit_detail, datas);
        adapter.setEnableLoadMore(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);
        // Adds a 10dp gray gap between rows.
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, ScreenUtils.dipToPixel(10.0),
                ContextCompat.getColor(getActivity(), R.color.gray)));
        View notDataView = getActivity().getLayoutInflater().inflate(R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);
        if(adapter.getEmptyView() != null){
            adapter.getEmptyView().setVisibility(View.GONE);
        }
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter parameter shadows the field, so the item comes from the adapter that
                // was clicked.
                DePositDetail item = (DePositDetail) adapter.getItem(position);
                // Rows without an order id do nothing when tapped. Other rows pass their id to the
                // order detail screen under the key orderId.
                if(!TextUtils.isEmpty(item.orderId)){
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", item.orderId);
                    JumpClass.page(getActivity(),OrderDetailActivity.class,bundle);
                }
            }
        });
    }
}
