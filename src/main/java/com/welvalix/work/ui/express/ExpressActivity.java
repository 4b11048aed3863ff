/*
 * Shows the tracking timeline of a shipment, identified by "expressId" in the intent's "bundle"
 * extra, with "orderId" displayed as the number. onCreate sets up the swipe-refresh list and
 * ExpressAdapter, then getExpress posts the id. A parsed response goes through setData, which
 * fills the state, number and shipper fields, marks the first trace and passes the traces to the
 * adapter. Pull-to-refresh runs getExpress again. onFinished stops the spinner and reveals the
 * empty view, which stays hidden until a request ends.
 */
package com.welvalix.work.ui.express;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.ExpressBean;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_express)
public class ExpressActivity extends MPermissionsActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpressAdapter adapter;
    private String orderId;
    public String expressId;
    @ViewInject(R.id.rv_list)
    private RecyclerView recyclerView;
    /**
     * The initial backing list given to the adapter. setData later replaces it with the response's
     * traces.
     */
    ArrayList<ExpressBean.Traces> datas = new ArrayList<>();
    private RequestParams requestParams;
    private HashMap<String,String> parameter;
    private String tel;
    @ViewInject(R.id.tv_state)
    private TextView tv_tate;
    @ViewInject(R.id.tv_number)
    private TextView tv_num;
    @ViewInject(R.id.tv_shipper)
    private TextView tv_shipper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tel = ACache.get(getActivity()).getAsString("login.key");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        orderId = bundle.getString("orderId");
        expressId = bundle.getString("expressId");
        initAdapter();
        getExpress();
    }

    private void initAdapter() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The spinner is on before the first request so the initial load shows progress.
        // onFinished turns it off.
        swipeRefreshLayout.setRefreshing(true);

        adapter = new ExpressAdapter(R.layout.item_wuliu, datas);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);

        //页面为空时的处理代码
        View notDataView = getActivity().getLayoutInflater().inflate(R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        // The empty view is hidden at first so it does not show while the first request is
        // pending. onFinished makes it visible.
        adapter.setEmptyView(notDataView);
        if (adapter.getEmptyView() != null) {
            adapter.getEmptyView().setVisibility(View.GONE);
        }
    }

    public void getExpress() {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "constants/queryExpress.do");
        // The params and the map are rebuilt on every call, so a refresh sends a new request with
        // the same expressId.
        parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("expressId", expressId);

        // The body is encoded with the cached login key, and the session id goes in a header.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams,new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ExpressBean data = new Gson().fromJson(responseString, ExpressBean.class);
                // A failed parse or a missing data field leaves the current list and text fields
                // unchanged.
                if(data == null || data.data == null){
                    return;
                }
                setData(data.data);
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
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);

                if (adapter.getEmptyView() != null) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                // Ends any load-more state in the adapter. onLoadMoreRequested does nothing, and
                // setData turns load-more off.
                adapter.loadMoreComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        getExpress();
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @ViewInject(R.id.iv_shipper)
    private ImageView iv_shipper;
    private void setData(ExpressBean bean) {
        tv_tate.setText(bean.State);
        tv_num.setText(orderId);
        tv_shipper.setText(bean.ShipperName);
        // Only a non-empty trace list replaces the adapter data. An empty or missing list keeps
        // the rows already shown.
        if(bean.Traces != null && !bean.Traces.isEmpty()){
            // Flags the first trace so that ExpressAdapter hides the v_top view in its row.
            bean.Traces.get(0).goneTop = true;
            Logger.d("lucifer",""+bean.Traces);
            adapter.setNewData(bean.Traces);
            // Load-more is switched off because the whole timeline arrives in one response.
            adapter.setEnableLoadMore(false);
        }

        // An icon URL from the response takes priority. Otherwise the shipper code picks a bundled
        // logo, and a code outside the six listed leaves the image as it was.
        if(!TextUtils.isEmpty(bean.iconUrl))
            Glide.with(getActivity()).load(bean.iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_shipper);
        else if(!TextUtils.isEmpty(bean.ShipperCode)){
            switch (bean.ShipperCode){
                case "ZTO":
                    iv_shipper.setImageResource(R.mipmap.icon_zto);
                    break;
                case "SF":
                    iv_shipper.setImageResource(R.mipmap.icon_sf);
                    break;
                case "STO":
                    iv_shipper.setImageResource(R.mipmap.icon_sto);
                    break;
                case "YTO":
                    iv_shipper.setImageResource(R.mipmap.icon_yt);
                    break;
                case "YD":
                    iv_shipper.setImageResource(R.mipmap.icon_yd);
                    break;
                case "EMS":
                    iv_shipper.setImageResource(R.mipmap.icon_ems);
                    break;
            }
        }
    }
}
