/*
 * Displays the worker's name and identity card number, or a form to enter them when either is
 * missing. userInfo posts an empty parameter map to fetch the stored data. It then toggles between
 * the ll_done panel (masked card and name) and the ll_edit form. Saving validates the form, posts
 * name and card, and on success calls userInfo again so the panel switches to the filled view.
 * Both requests encode their body with the cached "login.key" value.
 */
package com.welvalix.work.ui.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.RegexUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonInfoFragment extends BaseFragment {


    @ViewInject(R.id.et_name)
    private EditText et_name;

    @ViewInject(R.id.et_card)
    private EditText et_card;

    @ViewInject(R.id.ll_edit)
    private View ll_edit;

    @ViewInject(R.id.ll_done)
    private View ll_done;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @ViewInject(R.id.tv_card)
    private TextView tv_card;
    private View root;
    /**
     * Cached "login.key" value, read on each onCreateView and used to encode the save request.
     */
    String tel;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.frament_username, null);
        }
        tel = ACache.get(getActivity()).getAsString("login.key");
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        x.view().inject(this, root);
        initData();
        return root;
    }

    private void initData() {
        userInfo();
    }

    public void userInfo(){
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl+"worker/queryWorkerBaseInfo.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        ((BaseActivity)getActivity()).showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                UserModel userModel = new Gson().fromJson(responseString, UserModel.class);
                if(userModel!=null&&userModel.data!=null) {
                    // Either field empty means the profile is incomplete, so the edit form is
                    // shown instead of the stored values.
                    if(TextUtils.isEmpty(userModel.data.idCard)||TextUtils.isEmpty(userModel.data.workerName)) {
                        ll_done.setVisibility(View.GONE);
                        ll_edit.setVisibility(View.VISIBLE);
                    }else {
                        tv_card.setText(formateBankNo(userModel.data.idCard));
                        tv_name.setText(""+userModel.data.workerName);
                        ll_edit.setVisibility(View.GONE);
                        ll_done.setVisibility(View.VISIBLE);
                    }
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
                // Skips hiding the loading indicator when the fragment is no longer attached to an
                // activity.
                if(getActivity()==null) return;
                ((BaseActivity)getActivity()).hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    @Event(R.id.btn_save)
    private void onClick(View view) {
        String name = et_name.getText().toString();
        String card = et_card.getText().toString();
        // The name only needs to be non-empty, while the card must pass RegexUtils.isIdentyCard.
        // Nothing is sent until both checks pass.
        if(TextUtils.isEmpty(name)){
            ToastUtil.showToast("请您输入您的姓名");
            return;
        }
        if(!RegexUtils.isIdentyCard(card)){
            ToastUtil.showToast("请输入正确的身份证号码");
            return;
        }
        workAsyne(name,card);
    }

    RequestParams  requestParams;
    HashMap<String, String> parameter;
    private void workAsyne(String name, String icard) {
        requestParams = new RequestParams(RequesterUtil.httpUrl+"worker/baseInfo.do");
        parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("workerName",name);
        parameter.put("idCard",icard);
        // Uses the fragment's own loading indicator, paired with hideLoading in onFinished.
        showLoading();
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ToastUtil.showToast("信息修改成功！");
                // Fetches the profile again so the panels reflect the saved data.
                userInfo();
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
                hideLoading();

            }
        });
    }

    /**
     * Keeps the first four characters and everything from index 12 on, replacing the eight in
     * between with a space-padded mask. For example, an 18-character number shows its first 4
     * characters, the mask, then its last 6. Inputs shorter than 12 characters come back
     * unchanged.
     */
    public String formateBankNo(String cardNo){
        if(cardNo.length()>=12) {
            String mask = " ******** ";
            cardNo = cardNo.substring(0, 4) + mask + cardNo.substring(12, cardNo.length());
        }
        return cardNo;
    }
}
