/*
 * Question-and-answer screen that posts one request when created and shows the reply's "info_list"
 * as an expandable list in which each group is a title and its single child is the matching
 * content. The parsed "data" object is kept in dataMap, which the network callback writes and the
 * title-bar button reads to open ContractTemplateActivity with "contract_tmpl_url". initView must
 * run before getData, because the callback attaches the adapter to exListView. The adapter reads
 * the dataList field directly, so it only has rows once getInitList has stored the parsed list.
 */
package com.welvalix.work.ui.cashDeposit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CashDepositAdvisoryActivity extends MPermissionsActivity{

    private RequestParams requestParams;
    private String tel;
    private ExpandableListView exListView;
    private List<Map<String,Object>> dataList;
    private Map<String,Object> dataMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_deposit_advisory);
        // tel is read before getData because it is passed to the body encoder there.
        tel = ACache.get(getActivity()).getAsString("login.key");
        initView();
        getData();
    }

    private void initView(){
        exListView = (ExpandableListView) findViewById(R.id.exListView_advisory);
        setAppTitle("保证金问答");
        // Clicks before the response arrives, or when the reply has no non-null
        // "contract_tmpl_url", do nothing, since dataMap is then null or lacks the key.
        setRightText("合同模板", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataMap!=null&&dataMap.containsKey("contract_tmpl_url")&&dataMap.get("contract_tmpl_url")!=null){
                    String pdfUrl = dataMap.get("contract_tmpl_url").toString();
                    Intent intent = new Intent(CashDepositAdvisoryActivity.this,ContractTemplateActivity.class);
                    intent.putExtra("pdfUrl",pdfUrl);
                    startActivity(intent);
                }
            }
        });
    }

    private void getData(){
        requestParams = new RequestParams(RequesterUtil.httpUrl+"workerDeposit/cashDepositAdvisory.do");
        // No request fields are sent; the map is left empty and only the session header and tel go
        // with the call.
        HashMap<String, String> parameter = new HashMap<String, String>();

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // encodeParameterNoEncrip builds the body text from the empty map and tel.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        Log.i("问答-----------------", requestParams.toString());
        x.http().post(requestParams, new EncryCommonCallBack() {


            @Override
            public void encrySuccess(String responseString) {
                Log.i("responseString-------------",responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject result = jsonObject.optJSONObject("result");
                    // Success needs code 0 and a message equal to the expected literal; a missing
                    // "result" object or "message" value throws here, and the catch shows the
                    // failure toast.
                    if(result.optInt("code")==0 && result.opt("message").equals("操作成功")){
                        JSONObject data = jsonObject.optJSONObject("data");
                        if(data!=null){
                            // JsonUtil.getMap turns the "data" object into a map that stays in the
                            // field for the contract button.
                            dataMap = JsonUtil.getMap(data);
                            if(dataMap.containsKey("info_list")&&dataMap.get("info_list")!=null){
                                // The list is passed on as JSON text and parsed again in
                                // getInitList.
                                getInitList(dataMap.get("info_list").toString());
                            }
                            Log.i("statusMap-------------",dataMap.toString());
                        }
                    }else{
                        // Any other code or message ends here with a short toast, and the list
                        // stays empty.
                        Toast.makeText(CashDepositAdvisoryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(getActivity(), "获取问答数据失败", Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses the info_list JSON text. The adapter is set only after dataList is assigned.
     */
    private void getInitList(String infoListJson){
        // The adapter expects each element to be a map holding "title" and "content" entries.
        dataList = JsonUtil.getList(infoListJson);
        Log.i("dataList--------------",dataList.toString());
        exListView.setAdapter(new MyExpandableListViewAdapter());
    }


    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter{
        private LayoutInflater mInflater;
        public MyExpandableListViewAdapter() {
            mInflater = LayoutInflater.from(CashDepositAdvisoryActivity.this);
        }
        @Override
        public int getGroupCount() {
            // Returning 0 while dataList is null keeps the list empty rather than failing.
            return dataList==null?0:dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, which shows the group's "content" entry.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition,  int childPosition) {
            return dataList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressLint("InflateParams") @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new group view is inflated on each call, and convertView is not reused.
            View view = mInflater.inflate(R.layout.item_exlistview_parent_layout, null);

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_parent_title);
            ImageView ivTitle = (ImageView) view.findViewById(R.id.iv_title);
            // Every entry must hold a non-null "title"; toString on a missing one throws.
            tvTitle.setText(dataList.get(groupPosition).get("title").toString());
            ivTitle.setImageResource(R.mipmap.icon_under2x);
            // The arrow image follows the expanded state: one icon when open, another when closed.
            if(isExpanded){
                ivTitle.setImageResource(R.mipmap.icon_under2x);
            }else{
                ivTitle.setImageResource(R.mipmap.icon_right2x);
            }
            return view;
        }

        @SuppressLint("InflateParams") @Override
        public View getChildView(int groupPosition,
                                 int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            ChildHolder childHolder;
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.item_child_exlistview_layout, null);
                childHolder = new ChildHolder();
                childHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(childHolder);
            }else{
                childHolder = (ChildHolder) convertView.getTag();
            }
            // The text comes from the group's map, so childPosition plays no part; a missing
            // "content" throws.
            childHolder.tv_content.setText(dataList.get(groupPosition).get("content").toString());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected, so tapping the content does nothing.
            return false;
        }

        class ChildHolder{
            TextView tv_content;
        }
    }
}
