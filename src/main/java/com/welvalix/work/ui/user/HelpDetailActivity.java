/*
 * Shows one help entry. onCreate reads the id from the Bundle stored under the extra key "bundle"
 * and requests the entry's title, text and images from the help detail endpoint. Each part is
 * shown only when present, and only the first image is displayed, with its URL also kept as the
 * ImageView's tag. Tapping the image reads that tag back and opens it in a photo viewer popup, and
 * pull-to-refresh hides the content until the reload finishes.
 */
package com.welvalix.work.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CostomPic;
import com.welvalix.work.model.HelpDetail;
import com.welvalix.work.utils.ImageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_help_detail)
public class HelpDetailActivity extends MPermissionsActivity implements SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(R.id.rv_list)
	private RecyclerView recyclerView;
	@ViewInject(R.id.swipeLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.scrollView)
	private View scrollView;
	@ViewInject(R.id.tv_subName)
	private TextView tv_subName;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;
	/**
	 * Stays null if the activity was started without that Bundle, and is then sent as is.
	 */
	String id ;
	HashMap<String,String> parameter = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("帮助");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null){
            id = bundle.getString("id");
        }
        // Unlike the list screens, the spinner is not turned on for the first load here.
        swipeRefreshLayout.setOnRefreshListener(this);
        // 设置下拉进度的颜色
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        getHelpDetail();
    }

	@Override
	public void onRefresh() {
        // Hiding first keeps the old content out of view while the reload runs; onFinished shows
        // it again.
        scrollView.setVisibility(View.GONE);
        getHelpDetail();
	}
    /**
     * 请求
     */
    RequestParams requestParams ;
    /**
     * Rebuilds the map with just the id and posts it, using an empty string in place of the login
     * value.
     */
    public void getHelpDetail(){
        parameter = new HashMap<>();
        requestParams = new RequestParams(RequesterUtil.httpUrl + "constants/getAppHelpDetailInfo.do");
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("id",id);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,""));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                HelpDetail helpDetail = new Gson().fromJson(responseString,HelpDetail.class);
                if(helpDetail != null && helpDetail.data != null){
                    // An empty title hides the view instead of leaving a blank line; the content
                    // text below follows the same rule.
                    if(TextUtils.isEmpty(helpDetail.data.title)){
                        tv_title.setVisibility(View.GONE);
                    }else{
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(helpDetail.data.title);
                    }
                    if(TextUtils.isEmpty(helpDetail.data.content)){
                        tv_subName.setVisibility(View.GONE);
                    }else{
                        tv_subName.setVisibility(View.VISIBLE);
                        tv_subName.setText(helpDetail.data.content);
                    }
                    // Only the first image is used, so a list of three URLs shows just the first.
                    // No images hides the view, which also means it cannot be tapped.
                    if(helpDetail.data.imageList != null && helpDetail.data.imageList.length > 0){
                        x.image().bind(iv_image, helpDetail.data.imageList[0], ImageUtils.customOption);
                        // The tag carries the URL to onClick, which has no other access to the
                        // response.
                        iv_image.setTag(helpDetail.data.imageList[0]);
                        iv_image.setVisibility(View.VISIBLE);
                    }else{
                        iv_image.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onRetry() {
            }

            // Errors are ignored; onFinished still runs.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Shown even after a failure, so a failed refresh brings back the content already
                // in the views.
                scrollView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setEnabled(true);
                // 结束下拉刷新....
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Bound by xUtils to iv_image. It turns the tagged URL into a String, wraps it in a one-item
     * list and opens the viewer at index 0.
     */
    @Event(R.id.iv_image) // 这里传入view的ID
    private void onClick(View view){
        CostomPic pic = new CostomPic();
        pic.url = iv_image.getTag() + "";
        ArrayList<CostomPic> list = new ArrayList<>();
        list.add(pic);
        PopupWindowUtils.getInstance(HelpDetailActivity.this).showPhotoView(list,0);
    }

}
