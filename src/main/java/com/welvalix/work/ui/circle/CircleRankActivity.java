/*
 * Shows a ranking of workers, either overall or for the current month, chosen by the "type" int in
 * the intent's "bundle" extra. onCreate sets the title and calls getRank with the matching
 * endpoint. The encrypted callback parses the response into RankInfo, gives its rankList to
 * CirclAdapter and fills the header with the user's own entry from myInfo. The type field is read
 * by both the header and the adapter to label order counts as total or monthly. A loading
 * indicator is shown before the request and hidden in onFinished.
 */
package com.welvalix.work.ui.circle;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.RankInfo;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_circlerank)
public class CircleRankActivity extends MPermissionsActivity {
    String tel;
    /**
     * Badge drawables for the first three rows, indexed by list positions 0 to 2 in getView.
     */
    public static final int[] RES = new int[]{R.mipmap.icon_rank1, R.mipmap.icon_rank2, R.mipmap.icon_rank3};
    @ViewInject(R.id.listView)
    private ListView myListView;

    /**
     * Values of the type extra. Any value other than TYPE_ALL is treated as monthly.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_MONTH = 1;

    public int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tel = ACache.get(getActivity()).getAsString("login.key");
        // The bundle extra must be present. If it has no "type" entry, getInt returns 0, which
        // selects the overall ranking.
        type = getIntent().getBundleExtra("bundle").getInt("type");
        if(type==TYPE_ALL){
            setAppTitle("总排行");
            getRank("workerCircle/mainRankingListDetail.do");
        }else {
            setAppTitle("月排行");
            getRank("workerCircle/currentMonthRankingListDetail.do");
        }

    }

    /**
     * Fills the header from info.myInfo. The views are looked up on every call rather than cached.
     */
    public void setHeadInfo(RankInfo info){
        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_subName = (TextView) findViewById(R.id.tv_subName);
        TextView tv_rank = (TextView) findViewById(R.id.tv_rank);
        TextView tv_loc  = (TextView) findViewById(R.id.tv_loc);

        RankInfo.MyInfo myinfo = info.myInfo;
        tv_name.setText(myinfo.workerName);
        if(type==TYPE_ALL){
            tv_subName.setText("总接单："+myinfo.completeOrderNumber+"单");
        }else {
            tv_subName.setText("本月接单："+myinfo.completeOrderNumber+"单");
        }
        tv_rank.setText("当前排名："+myinfo.myRanking+"名");
        // INVISIBLE hides the city text when there is none but keeps its space in the header
        // layout.
        if(!TextUtils.isEmpty(myinfo.cityName)){
            tv_loc.setText(myinfo.cityName);
        }else {
            tv_loc.setVisibility(View.INVISIBLE);

        }
        x.image().bind(iv_head,myinfo.workerIcon,ImageUtils.circleOptions);

    }

    public void getRank(String url){
        // The request sends no parameters of its own. The empty map is encoded together with the
        // login key from the cache to build the body.
        HashMap<String,String> parameter=new HashMap<String,String>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + url);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id",BaseApplication.SESSIONID);
        // Paired with hideLoading in onFinished.
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack=new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                RankInfo info = new Gson().fromJson(responseString,RankInfo.class);
                // A failed parse or a response without data returns early and leaves the list
                // without an adapter.
                if(info==null || info.data == null){
                    return;
                }
                // A new adapter is built for each response and holds the whole RankInfo, reading
                // rankList from it on each call.
                myListView.setAdapter(new CirclAdapter(info.data));
                setHeadInfo(info.data);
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
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }


    /**
     * Adapts info.rankList. getItem returns null and getItemId returns 0, so only positions
     * identify rows.
     */
    class CirclAdapter extends BaseAdapter{

        RankInfo info;
        public CirclAdapter(RankInfo info){
            this.info =info;
        }

        @Override
        public int getItemViewType(int position) {
            return position==0?0:1;
        }

        @Override
        public int getCount() {
            return info.rankList.size();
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
            Viewholder viewholder = null;
            // A row is inflated once and its subviews are cached in a Viewholder tag. Recycled
            // rows reuse the holder, so every field below is set again for each position.
            if(convertView==null){
                viewholder = new Viewholder();
                convertView= LayoutInflater.from(getActivity()).inflate(R.layout.item_cicle_rank,null);
                viewholder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewholder.tv_subName = (TextView) convertView.findViewById(R.id.tv_subName);
                viewholder.tv_order = (TextView) convertView.findViewById(R.id.tv);
                viewholder.tv_line = convertView.findViewById(R.id.tv_line);
                viewholder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
                convertView.setTag(viewholder);
            }else {
                viewholder = (Viewholder) convertView.getTag();
            }
            RankInfo.Rank bean = info.rankList.get(position);
            viewholder.tv_name.setText(bean.workerName);
            if(type==TYPE_ALL){
                viewholder.tv_subName.setText("总接单："+bean.completeOrderNumber+"单");
            }else {
                viewholder.tv_subName.setText("本月接单："+bean.completeOrderNumber+"单");
            }

            // The top three positions show a badge with no text. From the fourth on, the 1-based
            // rank is written on white, so position 3 shows "4". tv_order and tv_line are
            // null-checked, so rows without them are skipped.
            if(position<3){
                if(viewholder.tv_order !=null) {
                    viewholder.tv_order.setBackgroundResource(RES[position]);
                    viewholder.tv_order.setText("");
                }
            }else {
                if(viewholder.tv_order !=null) {
                    // Background and text are both reset because a recycled row may still carry a
                    // badge.
                    viewholder.tv_order.setBackgroundColor(Color.WHITE);
                    viewholder.tv_order.setText("" + ((position + 1)));
                }
            }

            if(!TextUtils.isEmpty(bean.cityName)){
                viewholder.tv_loc.setText(bean.cityName);
                // Visibility is restored explicitly because a recycled row may have been hidden
                // for an earlier position.
                viewholder.tv_loc.setVisibility(View.VISIBLE);
            }else {
                viewholder.tv_loc.setVisibility(View.INVISIBLE);

            }

            if(viewholder.tv_line!=null){
                // hide the divider under the last row
                if(position == info.rankList.size() - 1){
                    viewholder.tv_line.setVisibility(View.GONE);
                }else {
                    viewholder.tv_line.setVisibility(View.VISIBLE);
                }
            }

            // Loads the avatar into the recycled ImageView with the shared circular options.
            x.image().bind(viewholder.iv_head,bean.workerIcon,ImageUtils.circleOptions);

            return convertView;
        }

        class  Viewholder{
            ImageView iv_head;
            TextView tv_name;
            TextView tv_subName;
            TextView tv_rank;
            TextView tv_loc;
            View tv_line;
            TextView tv_order;

        }
    }
}
