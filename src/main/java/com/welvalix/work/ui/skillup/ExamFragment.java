/*
 * Shows one exam question and records the user's answer. The page index comes from the "pos"
 * argument, and the question is read from ExamActivity's static datas list. Picking an answer
 * stores a letter in that shared Exam entry. If every question now has an answer, all choices are
 * posted as JSON and the result screen opens. Otherwise the activity is asked to move to the next
 * page.
 */
package com.welvalix.work.ui.skillup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.Exam;
import com.welvalix.work.model.ExamResult;
import com.welvalix.work.model.OptionBean;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExamFragment extends BaseFragment {
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_opt1)
    private TextView tv_opt1;
    @ViewInject(R.id.tv_opt2)
    private TextView tv_opt2;
    @ViewInject(R.id.tv_opt3)
    private TextView tv_opt3;
    @ViewInject(R.id.tv_opt4)
    private TextView tv_opt4;
    /**
     * Index into ExamActivity.datas, set from the "pos" argument in onCreate before any view is
     * built.
     */
    int pos;
    private Exam curBean;
    RequestParams requestParams;

    private View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inflated root is kept across view recreation. It is detached from any previous
        // parent before being returned, because a view with a parent cannot be added to a new
        // container.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_exam, null);
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        // Binds the @ViewInject fields and the @Event click handler to this root each time the
        // view is created.
        x.view().inject(this, root);
        intData();
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos");
    }

    /**
     * Fills the page from datas at pos. The four option texts are set only when optionList has at
     * least four entries (size greater than 3); with fewer, the option views keep their layout
     * text.
     */
    private void intData() {
        curBean = ExamActivity.datas.get(pos);
        Logger.d("lucifer", "curbean----" + curBean);
        if (curBean != null) {
            if (curBean.optionList != null && curBean.optionList.size() > 3) {
                tv_opt1.setText(curBean.optionList.get(0).optionType + "、" + curBean.optionList.get(0).stemText);
                tv_opt2.setText(curBean.optionList.get(1).optionType + "、" + curBean.optionList.get(1).stemText);
                tv_opt3.setText(curBean.optionList.get(2).optionType + "、" + curBean.optionList.get(2).stemText);
                tv_opt4.setText(curBean.optionList.get(3).optionType + "、" + curBean.optionList.get(3).stemText);
            }
            // For pos 0 in a 10-question exam, the title reads "1、" followed by the question and
            // the counter reads "1/10".
            tv_title.setText((pos + 1) + "、" + curBean.title);
            tv_order.setText((pos + 1) + "/" + ExamActivity.datas.size());
        }

    }

    /**
     * Re-enables all four answer views and then disables only the tapped one, which marks it as
     * chosen. The letter A to D is written into the shared Exam entry. Tapping again replaces the
     * earlier letter, and the answer is submitted once hasComplete passes.
     */
    @Event({R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4})
    private void onClick(View view) {
        tv_answer1.setEnabled(true);
        tv_answer2.setEnabled(true);
        tv_answer3.setEnabled(true);
        tv_answer4.setEnabled(true);
        switch (view.getId()) {
            case R.id.tv_answer1:
                tv_answer1.setEnabled(false);
                curBean.optType = "A";
                break;
            case R.id.tv_answer2:
                tv_answer2.setEnabled(false);
                curBean.optType = "B";
                break;
            case R.id.tv_answer3:
                tv_answer3.setEnabled(false);
                curBean.optType = "C";
                break;
            case R.id.tv_answer4:
                tv_answer4.setEnabled(false);
                curBean.optType = "D";
                break;
        }
        if (hasComplete()) {
            submit();
        } else {
            ((ExamActivity) getActivity()).changeNext();
        }
    }

    /**
     * Sends every stored answer as a JSON string under "selDataJson", with the login key and
     * session header. On success it shows a toast and, if the reply has result data, opens
     * ExamResultActivity with that data under "result".
     */
    public void submit() {
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "workerSkill/skillExamineSubmit.do");
        parameter.put("selDataJson", getOptData());
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        ((BaseActivity) getActivity()).showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ToastUtil.showToast("提交成功！");
                ExamResult result = new Gson().fromJson(responseString, ExamResult.class);
                if (result != null && result.data != null) {
                    Bundle bu = new Bundle();
                    bu.putSerializable("result", result.data);
                    JumpClass.page(getActivity(), ExamResultActivity.class, bu);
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
                // The fragment may be detached by the time the request ends, so the loading
                // indicator is hidden only while an activity is still attached.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideLoading();
            }

        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Returns false at the first question whose optType is null or empty, so submission waits
     * until every question has a letter.
     */
    private boolean hasComplete() {
        for (int i = 0; i < ExamActivity.datas.size(); i++) {
            Exam bean = ExamActivity.datas.get(i);
            if (TextUtils.isEmpty(bean.optType)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Builds one OptionBean per question in list order. For example, two answered questions give a
     * JSON array of two entries, each pairing the question id with its letter.
     */
    private String getOptData() {
        ArrayList<OptionBean> opts = new ArrayList<>();
        for (int i = 0; i < ExamActivity.datas.size(); i++) {
            Exam bean = ExamActivity.datas.get(i);
            opts.add(new OptionBean(bean.id, bean.optType));
        }
        return new Gson().toJson(opts);

    }

    @ViewInject(R.id.tv_answer1)
    private TextView tv_answer1;
    @ViewInject(R.id.tv_answer2)
    private TextView tv_answer2;
    @ViewInject(R.id.tv_answer3)
    private TextView tv_answer3;
    @ViewInject(R.id.tv_answer4)
    private TextView tv_answer4;

    /**
     * Creates a page for one question index, which onCreate reads back from the "pos" argument.
     */
    public static ExamFragment newInstance(int pos) {

        Bundle args = new Bundle();

        ExamFragment fragment = new ExamFragment();
        fragment.setArguments(args);
        args.putInt("pos", pos);
        return fragment;
    }


}
