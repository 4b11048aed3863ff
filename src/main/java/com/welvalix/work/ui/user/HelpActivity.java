/*
 * Shows the help topic list. On creation and on each pull-to-refresh, it posts an empty parameter
 * map to the app help endpoint, with an empty string in place of the login value, and fills the
 * list from the response. Before display, a title-only "常见问题" item is inserted at the top as a
 * header. Tapping an item that has an id opens HelpDetailActivity with that id.
 */
package com.welvalix.work.ui.user;

import android.graphics.Color;
import android.os.Bundle;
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
import com.welvalix.work.model.HelpList;
import com.welvalix.work.ui.user.adapter.HelpAdapter;
import com.welvalix.work.utils.JumpClass;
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
 * 帮助
 * 
 */
@ContentView(R.layout.activity_help)
public class HelpActivity extends MPermissionsActivity implements SwipeRefreshLayout.OnRefreshListener{
	
	@ViewInject(R.id.rv_list)
	private RecyclerView recyclerView;
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	HelpAdapter adapter ;
	/**
	 * Starting empty backing list; each response replaces it through setNewData.
	 */
	ArrayList<HelpList> datas = new ArrayList<HelpList>();
	HashMap<String,String> parameter = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("帮助");
        // Sets up the adapter and refresh layout first, since the request callbacks use both.
        initAdapter();
        getHelpList();
    }

	@Override
	public void onRefresh() {
        getHelpList();
	}
    /**
     * 请求
     */
    RequestParams requestParams ;
    /**
     * Each call rebuilds the request and the result replaces the whole list, so repeated refreshes
     * do not stack up extra headers.
     */
    public void getHelpList(){
        parameter = new HashMap<>();
        requestParams = new RequestParams(RequesterUtil.httpUrl + "constants/getAppHelpInfo.do");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,""));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // HelpList is both the response wrapper, with data as the list, and the type of
                // each row.
                HelpList helpList = new Gson().fromJson(responseString,HelpList.class);

                if(helpList != null && helpList.data != null){
                    // The header gets only a title and no id here, so the click handler below
                    // skips it.
                    HelpList item = new HelpList();
                    item.title = "常见问题";
                    // Inserting at index 0 pushes every server item down by one; three topics, for
                    // example, become four rows with the header first.
                    helpList.data.add(0,item);
                    adapter.setNewData(helpList.data);
                }
            }
            @Override
            public void onRetry() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; onFinished still ends the spinner.
                Log.d("lucifer","e---->"+ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, stopping the spinner started in initAdapter.
                swipeRefreshLayout.setEnabled(true);
                // 结束下拉刷新....
                swipeRefreshLayout.setRefreshing(false);
                // Revealed only after the first load; the adapter shows it when the list is empty.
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
        // Shows the spinner at once for the load started in onCreate.
        swipeRefreshLayout.setRefreshing(true);
        adapter = new HelpAdapter(R.layout.help_list,datas);
        adapter.setEnableLoadMore(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);

        View notDataView = getActivity().getLayoutInflater().inflate(R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);
        if(adapter.getEmptyView() != null){
            adapter.getEmptyView().setVisibility(View.GONE);
        }
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                HelpList item = (HelpList) adapter.getItem(position);
                // Items without an id, including the inserted header, do not navigate.
                if(!TextUtils.isEmpty(item.id)){
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.id);
                    JumpClass.page(getActivity(),HelpDetailActivity.class,bundle);
                }
            }
        });
    }
}
