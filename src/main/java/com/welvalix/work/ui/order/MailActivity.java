/*
 * Screen for mailing back a part for an order: it loads a company list, lets the user pick a
 * company and scan or type a shipment number, then submits them. onCreate reads orderId from the
 * intent and calls getCompanyList, which fills beans. Tapping ll_comp shows a popup of beans, or
 * reloads the list if it has not arrived yet. Picking an entry sets selectBean and shows or hides
 * the extra name field. iv_bar opens the scanner, whose code comes back in onActivityResult.
 * button runs sendBack, which validates the input, posts it, and returns to MainActivity on
 * success.
 */
package com.welvalix.work.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CompanyBean;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.liang.scancode.CommonScanActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mail)
public class MailActivity extends MPermissionsActivity {
    @ViewInject(R.id.et_order)
    private EditText et_order;
    /**
     * Bound to R.id.ll_order; its visibility decides whether sendBack requires et_other.
     */
    @ViewInject(R.id.ll_order)
    private LinearLayout ll_other;
    @ViewInject(R.id.et_other)
    private EditText et_other;
    @ViewInject(R.id.tv_comp)
    private TextView tv_comp;

    private String tel;

    /**
     * Null until getCompanyList succeeds; the ll_comp click uses that to choose between showing
     * the popup and reloading.
     */
    ArrayList<CompanyBean> beans;
    /**
     * Set only by a popup selection; sendBack sends its expCode.
     */
    private CompanyBean selectBean;
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("坏件邮寄");
        tel = ACache.get(getActivity()).getAsString("login.key");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // Without a bundle orderId stays null and is sent as is by sendBack.
            orderId = bundle.getString("orderId");
        }
        getCompanyList();
    }

    @Event({R.id.ll_comp, R.id.iv_bar, R.id.button})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_comp:
                if (beans != null) {
                    PopupWindowUtils utils = PopupWindowUtils.getInstance(this);
                    utils.setOnPayListener(new PopupWindowUtils.OnPayListener() {
                        @Override
                        public void onSelected(int position) {
                            // position indexes into the same beans list that was handed to
                            // showPayment.
                            selectBean = beans.get(position);
                            tv_comp.setText(selectBean.toString());
                            ImageUtils.setImageDrawable(getActivity(), tv_comp, R.mipmap.icon_next);

                            // Only the "OTHER" code reveals the field for a typed company name;
                            // any other code hides it again.
                            if ("OTHER".equals(selectBean.expCode)) {
                                ll_other.setVisibility(View.VISIBLE);
                            } else {
                                ll_other.setVisibility(View.GONE);
                            }
                        }
                    });
                    utils.showPayment(v, beans);
                    // The arrow turns downward while the popup is open and is reset by onSelected.
                    ImageUtils.setImageDrawable(getActivity(), tv_comp, R.mipmap.icon_down_common);
                } else {
                    getCompanyList();
                }
                break;
            case R.id.iv_bar:
                // Request code 0; onActivityResult does not check it, so any returning activity
                // result is handled the same way.
                JumpClass.pageResult(getActivity(), CommonScanActivity.class, 0);
                break;
            case R.id.button:
                sendBack();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner returns the code as the intent action; a non-empty action overwrites
        // et_order whatever the resultCode.
        if (data != null) {
            if (!TextUtils.isEmpty(data.getAction())) {
                et_order.setText(data.getAction());
            }
        }
    }

    public void getCompanyList() {
        final String url = RequesterUtil.httpUrl + "constants/getCompanyList.do";
        HashMap<String, String> parameter = new HashMap<String, String>();
        RequestParams params = new RequestParams(url);
        // The parameter map is empty; only the login key taken from ACache goes into the encoded
        // body.
        params.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        params.setMultipart(true);
        params.addHeader("session_id", BaseApplication.SESSIONID);
        // Matched by hideLoading in onFinished, which runs after success or failure.
        getActivity().showLoading();
        final EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {

            @Override
            public void encrySuccess(String result) {
                CompanyBean bean = new Gson().fromJson(result, CompanyBean.class);
                // beans is replaced only when the response parses and carries data, so a bad
                // response keeps any earlier list.
                if (bean != null && bean.data != null) {
                    beans = bean.data;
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
                getActivity().hideLoading();
            }
        };
        x.http().post(params, commonCallBack);
    }

    public void sendBack() {
        // Checks run in this order: company label, other name, shipment number; the first failing
        // check shows a toast and returns before any request is sent.
        String comp = tv_comp.getText().toString();
        String otherName = "";
        if (TextUtils.isEmpty(comp)) {
            ToastUtil.showToast("请您选择快递公司");
            return;
        }
        // isShown is true only when ll_other and all its ancestors are visible, which after a
        // selection means the "OTHER" code was picked.
        if (ll_other.isShown()) {
            otherName = et_other.getText().toString();
            if (TextUtils.isEmpty(otherName)) {
                ToastUtil.showToast("请输入其他快递公司名称");
                return;
            }
        }
        String expNo = et_order.getText().toString();
        if (TextUtils.isEmpty(expNo)) {
            ToastUtil.showToast("请您输入快递单号");
            return;
        }
        final String url = RequesterUtil.httpUrl + "worker/hjSendBack.do";
        HashMap<String, String> parameter = new HashMap<String, String>();
        RequestParams params = new RequestParams(url);
        parameter.put("orderId", orderId);
        parameter.put("expCode", selectBean.expCode);
        // otherExpName is sent only when filled, which can happen only when the extra field was
        // shown.
        if (!TextUtils.isEmpty(otherName)) {
            parameter.put("otherExpName", otherName);
        }
        parameter.put("expNo", expNo);

        params.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        params.setMultipart(true);
        params.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        final EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {

            @Override
            public void encrySuccess(String result) {
                ToastUtil.showToast("邮寄成功！");
                // On success the user is taken to MainActivity.
                JumpClass.page(getActivity(), MainActivity.class);
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors go to EncryCommonCallBack's own handling; the loading view is still
                // hidden in onFinished.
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
        x.http().post(params, commonCallBack);
    }
}
