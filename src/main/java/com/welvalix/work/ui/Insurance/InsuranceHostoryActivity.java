/*
 * Shows the current user's past insured persons as a single-choice list and returns the chosen one
 * to the caller. onCreate starts getHistory and then attaches an anonymous BaseAdapter over the
 * shared datas list. When the network reply arrives, the callback refills datas, checks the first
 * entry and refreshes that adapter. Row clicks move the checked mark and record the entry in
 * selecedbean. The OK button sends selecedbean back through setResult and finishes, using the
 * first entry when no row was clicked.
 */
package com.welvalix.work.ui.Insurance;

import android.content.Intent;
import android.os.Bundle;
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
import com.welvalix.work.model.InsureHistory;
import com.welvalix.work.utils.ACache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_insurehistory)
public class InsuranceHostoryActivity extends MPermissionsActivity{
    @ViewInject(R.id.myListView)
    private ListView myListView;
    LayoutInflater inflater;
    String tel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tel = ACache.get(getActivity()).getAsString("login.key");
        setAppTitle("历史参保人");
        inflater = getLayoutInflater();
        // The request is asynchronous, so the adapter set below is attached before the reply is
        // handled. encrySuccess casts myListView.getAdapter() to BaseAdapter and needs this
        // adapter to be in place.
        getHistory();

        myListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the shared datas list directly, so the row count is zero until
                // getHistory's reply fills it.
                return datas.size();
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
                // Inflates a new row on each call and attaches a new click listener that captures
                // this row's bean.
                final View view = inflater.inflate(R.layout.item_insure_history, null);
                TextView tv_iCard = (TextView) view.findViewById(R.id.tv_iCard);
                TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
                final InsureHistory bean = datas.get(position);
                if(bean.checked){
                    iv_check.setImageResource(R.mipmap.cert_check_yes);
                }else{
                    iv_check.setImageResource(R.mipmap.cert_check_no);
                }

                tv_iCard.setText(bean.applicantIdcard);
                tv_name.setText(bean.applicantName);
                tv_tel.setText(bean.applicantTel);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps one checked entry. Clicking an unchecked row clears every flag,
                        // checks this one, records it and redraws; clicking the row that is
                        // already checked does nothing.
                        if(!bean.checked){
                            for (InsureHistory b : datas) {
                                b.checked = false;
                            }
                            bean.checked = true;
                            selecedbean = bean;
                            notifyDataSetChanged();
                        }
                    }
                });
                return view;
            }
        });
    }
InsureHistory selecedbean;
    @Event(value = R.id.tv_ok)
    private void onClick(View view){
        Intent intent = new Intent();
        // With an empty list no extra is put, yet RESULT_OK is still returned, so the caller gets
        // an intent without "data". If the user never tapped a row, the first entry is sent, which
        // is the one getHistory checked.
        if (datas.size() > 0) {
            if (selecedbean == null) {
                selecedbean = datas.get(0);
            }
            // putExtra with an InsureHistory compiles only if that type is Serializable or
            // Parcelable.
            intent.putExtra("data",selecedbean);
        }
        setResult(RESULT_OK,intent);
        finish();
    }
    ArrayList<InsureHistory> datas = new ArrayList<InsureHistory>();
    int count;


    public void getHistory() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/queryInsuranceLinkman.do");
        // The parameter map is empty. The body is built from it and the cached login key, and the
        // session id travels as a header.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // This loading indicator is hidden again in onFinished.
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // The reply is parsed as an InsureHistory whose data field holds the list of past
                // entries. A missing or empty list leaves datas and the adapter unchanged.
                // Otherwise datas is replaced, the first entry is checked so the display matches
                // the OK fallback, and the list is redrawn.
                InsureHistory history = new Gson().fromJson(responseString, InsureHistory.class);
                if (history != null && history.data != null && history.data.size() > 0) {
                    datas.clear();
                    datas.addAll(history.data);
                    datas.get(0).checked = true;
                    ((BaseAdapter)myListView.getAdapter()).notifyDataSetChanged();
                }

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
     * 测试数据
     */
    public ArrayList<InsureHistory> getTestData() {
        ArrayList<InsureHistory> beans = new ArrayList<InsureHistory>();
        // Builds ten identical unchecked entries with fixed sample values.
        for (int i = 0; i < 10; i++) {
            InsureHistory bean = new InsureHistory();
            bean.checked = false;
            bean.applicantIdcard = "123456789987654321";
            bean.applicantName = "张三";
            bean.applicantTel = "13245678901";
            beans.add(bean);
        }
        return beans;
    }
}
