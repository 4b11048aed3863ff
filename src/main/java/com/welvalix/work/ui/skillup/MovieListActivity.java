/*
 * Lists training videos for the skill chosen by the "type" value in the launching bundle, using
 * the same 0, 1, 2 to "1", "2", "3" mapping as the exam screen. getData posts the skill code and
 * replaces the list with the server's video entries. Pull-to-refresh calls getData again. Tapping
 * a video opens the player with its title and URL, reports the visit to the server, and reloads
 * the list once that report succeeds.
 */
package com.welvalix.work.ui.skillup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.Movie;
import com.welvalix.work.ui.skillup.adapter.MovieListAdapter;
import com.welvalix.work.utils.ACache;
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

/**
 * 视频列表
 */
@ContentView(R.layout.activity_movielist)
public class MovieListActivity extends MPermissionsActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    public static final int TYPE_HUOJIA = 0;
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_ELE = 2;
    int type;
    @ViewInject(R.id.rv_list)
    private RecyclerView recyclerView;
    MovieListAdapter adapter;// 视频列表
    /**
     * Initial backing list for the adapter; each successful load replaces the adapter's data
     * through setNewData.
     */
    ArrayList<Movie.MoveInfo.Bean> data = new ArrayList<>();
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    String tel;
    String skilType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tel = ACache.get(getActivity()).getAsString("login.key");
        type = getIntent().getBundleExtra("bundle").getInt("type");
        // For an unknown type, the title stays unchanged and skilType stays null, and that value
        // is sent on every load.
        switch (type) {
            case TYPE_HUOJIA:
                setAppTitle("货架安装");
                skilType = "1";
                break;
            case TYPE_SHOP:
                setAppTitle("门店标志");
                skilType = "2";
                break;
            case TYPE_ELE:
                setAppTitle("电工安全");
                skilType = "3";
                break;
            default:
                break;
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        initAdapter();
        getData(skilType);

    }

    /**
     * Posts skillType to the video list endpoint with the login key and session header, after
     * showing a loading indicator. On success the adapter data is replaced only when all three
     * nested levels of the reply are present. Otherwise the previous list stays.
     */
    public void getData(String skillType) {
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerSkill/videoList.do");
        parameter.put("skillType", skillType);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Movie info = new Gson().fromJson(responseString, Movie.class);
                if (info != null && info.data != null && info.data.data != null) {
                    adapter.setNewData(info.data.data);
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
                // Runs after any outcome. It ends the refresh spinner, reveals the empty view (the
                // adapter shows it only when the list has no items), completes any pending
                // load-more, and keeps load-more off because all videos come in one request.
                getActivity().hideLoading();
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                if (adapter.getEmptyView() != null) {
                    adapter.getEmptyView().setVisibility(View.VISIBLE);
                }
                adapter.loadMoreComplete();
                adapter.setEnableLoadMore(false);
            }

        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Sets up the list, divider, adapter and empty view. The refresh spinner is started here so it
     * shows during the first load from onCreate, and onFinished in getData stops it.
     */
    private void initAdapter() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(),
                LinearLayoutManager.VERTICAL, ScreenUtils.dipToPixel(10.0),
                ContextCompat.getColor(getActivity(), R.color.gray)));
        adapter = new MovieListAdapter(R.layout.item_movie_list, data);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);
        adapter.removeAllFooterView();
        adapter.setEnableLoadMore(false);
        View notDataView = getActivity().getLayoutInflater().inflate(
                R.layout.adapter_emptyview, (ViewGroup) recyclerView.getParent(), false);
        // The empty view starts hidden so it stays out of sight during the first request, and
        // getData's onFinished makes it visible.
        adapter.setEmptyView(notDataView);
        if (adapter.getEmptyView() != null) {
            adapter.getEmptyView().setVisibility(View.GONE);
        }
        // item点击事件
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                Movie.MoveInfo.Bean item = (Movie.MoveInfo.Bean) adapter.getData().get(position);
                intent.putExtra("title", item.videoTitle);
                intent.putExtra("url", item.videoUrl);
                startActivity(intent);
                addMovie(item.videoId);

            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
    }

    @Override
    public void onRefresh() {
        getData(skilType);
    }

    /**
     * Reports that a video was opened by posting its id as "video_id". The request shows no
     * loading indicator, and errors are ignored.
     */
    private void addMovie(String video_id) {
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerSkill/videoVisit.do");
        parameter.put("video_id", video_id);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // Reloads the list only while this screen is still open, so no load is started on
                // a screen that is closing.
                if (!isFinishing()) {
                    getData(skilType);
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

        };
        x.http().post(requestParams, commonCallBack);
    }

}
