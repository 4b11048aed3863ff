/*
 * Shows the worker's deposit screen. On creation and on each pull-to-refresh, it posts an empty
 * parameter map to the deposit list endpoint. It then fills the total, the reminder text and the
 * per-order list from the parsed DepositBean. The same response stores the withdrawal notice in
 * the static addDesc, which showDepositDialog needs before it shows anything; confirming that
 * dialog calls getDepositMoney, and a successful apply reloads the list and opens the withdrawal
 * detail screen. initAdapter must run before the first request, because the callbacks use the
 * adapter and refresh layout it sets up.
 */
package com.welvalix.work.ui.user;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.DepositBean;
import com.welvalix.work.ui.user.adapter.DepositAdapter;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;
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

/**
 * 押金
 * 
 */
@ContentView(R.layout.activity_deposit)
public class DepositActivity extends MPermissionsActivity implements SwipeRefreshLayout.OnRefreshListener{
	
	@ViewInject(R.id.rv_list)
	private RecyclerView recyclerView;
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	DepositAdapter adapter ;
	String tel;
	@ViewInject(R.id.tv_allNum)
	TextView tv_allNum;
	@ViewInject(R.id.tv_remarks)
	TextView tv_remarks;
	/**
	 * Starting backing list for the adapter. This class never adds to it, so handing it back to
	 * setNewData shows an empty list.
	 */
	ArrayList<DepositBean.DepositGList> datas = new ArrayList<DepositBean.DepositGList>();
	/**
	 * Replaced with a new empty map on each list request, so the list call always sends no
	 * parameters.
	 */
	HashMap<String,String> parameter = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("押金管理");
        // Read once here, and every request from this screen encodes its body with it, so it must
        // be set before getDepositList runs below.
        tel = ACache.get(getActivity()).getAsString("login.key");
        // Must come before getDepositList, because the request callbacks use adapter and
        // swipeRefreshLayout, which are wired up here.
        initAdapter();
        getDepositList();
        // The right title button opens the withdrawal detail list.
        setRightBtton("提现明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpClass.page(getActivity(),DepositDetailActivity.class);
            }
        });
    }

	@Override
	public void onRefresh() {
        // Pull-to-refresh reruns the same full request; there is no paging, so the whole list is
        // replaced.
        getDepositList();
	}
    /**
     * 请求
     */
    RequestParams requestParams ;
    /**
     * Each call rebuilds parameter and requestParams, adds the session id header and posts the
     * encoded body. Results arrive in the callbacks below, which update the views directly.
     */
    public void getDepositList(){
        parameter = new HashMap<>();
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/depositWddList.do");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // A null body yields null and a partial body yields null fields, and the checks
                // below then leave those parts of the screen as they were.
                DepositBean depositBean = new Gson().fromJson(responseString,DepositBean.class);

                if(depositBean != null && depositBean.data != null){
                    // Stored even when empty. showDepositDialog reads it later and does nothing
                    // while it is empty.
                    addDesc = depositBean.data.wddDesc;
                    if(!TextUtils.isEmpty(depositBean.data.reminderContent)){
                        tv_remarks.setText(depositBean.data.reminderContent);
                    }
                    // The amount is shown as sent plus a yuan suffix, e.g. "125.50" becomes
                    // "125.50元"; an empty amount keeps the previous text.
                    if(!TextUtils.isEmpty(depositBean.data.depositTotalAmount)){
                        tv_allNum.setText(depositBean.data.depositTotalAmount + "元");
                    }
                    if(depositBean.data.depositGLList != null) {
                        adapter.setNewData(depositBean.data.depositGLList);
                    } else {
                        // A missing list falls back to the field list, which stays empty, so old
                        // rows are cleared and the empty view can appear.
                        adapter.setNewData(datas);
                    }
                }
            }
            @Override
            public void onRetry() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; onFinished still stops the spinner.
                Log.d("lucifer","e---->"+ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the refresh spinner started in initAdapter is
                // stopped here.
                swipeRefreshLayout.setEnabled(true);
                // 结束下拉刷新....
                swipeRefreshLayout.setRefreshing(false);
                // The empty view was hidden in initAdapter so it would not flash during the first
                // load. From here on, the adapter shows it whenever the list has no rows.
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
        // Shows the spinner at once for the first load started in onCreate.
        swipeRefreshLayout.setRefreshing(true);
        adapter = new DepositAdapter(R.layout.item_deposit,datas);
        // The endpoint returns the whole list in one response, so load-more is turned off.
        adapter.setEnableLoadMore(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);

        // Inflated against the RecyclerView's parent to get layout params, without attaching it.
        View notDataView = getActivity().getLayoutInflater().inflate(R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);
        if(adapter.getEmptyView() != null){
            adapter.getEmptyView().setVisibility(View.GONE);
        }
        // Row taps are ignored on this screen.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }


    /**
     * Applies for a withdrawal on one order. The local parameter and requestParams shadow the
     * fields, so a list reload running at the same time is not affected. An error shows the
     * network error toast, and the loading indicator is cleared.
     */
    public void getDepositMoney(String orderId){
        showLoading();
        HashMap<String,String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/depositWddApply.do");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("orderId",orderId);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ToastUtil.showToast("申请提现成功~");
                // After a successful apply, reloads the list and total on this screen, then opens
                // the withdrawal detail screen on top.
                getDepositList();
                JumpClass.page(getActivity(),DepositDetailActivity.class);
            }
            @Override
            public void onRetry() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Clears the loading shown at the start, whether the call succeeded or failed.
                hideLoading();
            }
        });
    }

	/**
	 * Static, so the notice from the last list response is shared by every instance of this screen
	 * until another response replaces it.
	 */
	static String addDesc ;

    /**
     * Shows the withdrawal notice as a confirmation. Both buttons have the same label and both
     * submit the order, while cancelling does nothing. Until a list response sets addDesc, the
     * call has no effect.
     */
    public void showDepositDialog(final String orderId) {
        if (!TextUtils.isEmpty(addDesc)) {
            DialogUtils.showMessageDialog(getActivity(), addDesc, new DialogUtils.MessageDialogListener() {
                @Override
                public void onCancel(DialogInterface dialog, boolean isbtn) {
                }

                @Override
                public void onClickLeft(View view) {
                    getDepositMoney(orderId);
                }

                @Override
                public void onClickRight(View view) {
                    getDepositMoney(orderId);
                }
            }, "提 现", "提 现", true);
        }
    }
}
