/*
 * Builds bottom-sheet dialogs for three uses: a province, city and district picker, a photo-source
 * chooser, and a one-item download prompt. The picker works in stages. show(provinces, true) fills
 * the left list, and a province tap (or a province found in textView's text) calls getCityList
 * with CITY_LEVEL to fill the right list. tv_ok then calls getCityList with LOCAL_LEVEL, whose
 * response is kept in localResp and reopened through show(districts, false) as a two-column
 * multi-choice grid. A second tv_ok writes the names and ids back into textView. curProvic,
 * curCity, localResp, isShow and dialog carry state between these steps, and each show re-binds
 * the injected views to the newest dialog.
 */
package com.welvalix.work.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CityResp;
import com.welvalix.work.model.PopWindowBean;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InfoDialogUtils {
    public static final int TYPE_MUTI_CHOICE = 1;//多选
    public static final int TYPE_SINGLE_CHOICE = 0;
    /**
     * ACache key whose stored value getCityList passes to the encoder of the request body.
     */
    final static String loginName = "login.key";
    /**
     * Last list passed to show; tv_ok falls back to it when no district response is held.
     */
    List datas;
    /**
     * These views are re-injected from each newly inflated layout, so after any show they refer to
     * the views of the latest dialog only.
     */
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.listViewR)
    ListView listViewR;
    @ViewInject(R.id.tv_ok)
    TextView tv_ok;
    @ViewInject(R.id.rl_title)
    View rl_title;
    Context mContext;
    /**
     * Target of the picker: its current text pre-checks any item whose name it contains, and the
     * final names and ids go into its text and tag.
     */
    TextView textView;
    int type;

    public interface StateListener {
        /**
         * 选择确认时回调所有选中项
         */
        public void onEnd(ArrayList<PopWindowBean> datas);
    }

    /**
     * Replaces any earlier listener; every getCheckedData call passes it the checked items.
     */
    public void setOnseteListener(StateListener listener) {
        this.stateListner = listener;
    }

    private StateListener stateListner;

    public static final InfoDialogUtils getInstance(Context context, int type, TextView textView) {
        return new InfoDialogUtils(context, type, textView);
    }

    /**
     * Leaves textView null, so this instance suits showPic, showDownload or show with isshow
     * false, since the province stage and the district response read textView.
     */
    public static final InfoDialogUtils getInstance(Context context) {
        return new InfoDialogUtils(context, TYPE_SINGLE_CHOICE, null);
    }

    /**
     * Replaced on every show call, so onClick and the row listeners dismiss whichever dialog was
     * built last.
     */
    Dialog dialog;

    public InfoDialogUtils(Context mContext, int type, TextView textView) {
        this.mContext = mContext;
        this.type = type;
        this.textView = textView;
    }

    /**
     * The window spans the screen width and 2/5 of its height, anchored at the bottom. In the
     * province stage, every province already checked, or whose name appears in textView's text,
     * becomes curProvic and starts a city request. With several matches, the last one is kept as
     * curProvic, and the right list shows whichever city response arrives last.
     */
    public void show(List<PopWindowBean> datas, boolean isshow) {
        this.datas = datas;
        this.isShow = isshow;
        dialog = new Dialog(mContext, R.style.umeng_socialize_popup_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.info_dialog, null);
        // Binds the fields above and the @Event onClick to this instance; it must run before
        // listViewR or listView is touched.
        x.view().inject(this, view);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(mContext);
        params.height = ScreenUtils.getScreenHeight(mContext) * 2 / 5;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        if (isshow) {//省市两级列表
            listViewR.setVisibility(View.VISIBLE);
            String current = textView.getText().toString();
            for (PopWindowBean popWindowBean : datas) {
                if (!TextUtils.isEmpty(current)) {
                    if (current.contains(popWindowBean.getName())) {
                        popWindowBean.setChecked(true);
                    }
                }
                if (popWindowBean.isChecked()) {
                    //选中
                    curProvic = popWindowBean;
                    getCityList(curProvic.getId(), CITY_LEVEL);
                }
            }


        } else {
            listViewR.setVisibility(View.GONE);
        }
        // isLoadData true marks the left list as provinces, so a tap there requests that
        // province's cities.
        listView.setAdapter(new CommonAdapter(datas, isshow, true));


        dialog.show();
        dialog.setCanceledOnTouchOutside(true);//相当于点取消
    }

    /**
     * Position 0 calls takePhoto and any other row calls pickCamera, then the dialog closes; the
     * dialog belongs to the fragment's activity, while the layout is inflated with mContext.
     */
    public void showPic(final BaseFragment fragment) {
        dialog = new Dialog(fragment.getActivity(), R.style.umeng_socialize_popup_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.camarelist, null);
        x.view().inject(this, view);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        String[] data = {"拍照", "从相册选取"};
        listView.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    fragment.takePhoto();
                else
                    fragment.pickCamera();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);//相当于点取消
    }

    public void showPic(final BaseActivity activity) {
        dialog = new Dialog(activity, R.style.umeng_socialize_popup_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.camarelist, null);
        x.view().inject(this, view);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        String[] data = {"拍照", "从相册选取"};
        listView.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    activity.takePhoto();
                else
                    activity.pickCamera();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);//相当于点取消
    }

    /**
     * Reuses the picker layout with the title row hidden, so tapping the single row starts the
     * download and closes the dialog.
     */
    public void showDownload(final BaseActivity activity, final String url) {
        dialog = new Dialog(activity, R.style.umeng_socialize_popup_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.info_dialog, null);
        x.view().inject(this, view);
        dialog.setContentView(view);
        rl_title.setVisibility(View.GONE);
        dialog.setCancelable(true);
        String[] data = {"下载到本地"};
        listView.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.downloadFile(url);
                dialog.dismiss();
            }
        });
        listViewR.setVisibility(View.GONE);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);//相当于点取消
    }

    /**
     * Current province and city; they are set by taps, by the pre-check in show, and by the city
     * response.
     */
    private PopWindowBean curProvic, curCity;
    /**
     * True while the dialog shows the province and city lists; false once it shows districts,
     * which changes what tv_ok does.
     */
    private boolean isShow;

    /**
     * In the province stage, tv_ok needs both a province and a city. It then dismisses the dialog
     * and requests districts; the response opens a new dialog. In the district stage, tv_ok fills
     * textView from localResp when it has data. getCheckedData runs twice there, so the listener
     * is notified twice.
     */
    @Event(value = {R.id.rl_title, R.id.tv_ok})
    private void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            //传递结果 显示弹窗
            if (isShow) {
                if (curProvic == null) {
                    //弹窗
                    ToastUtil.showToast("请您选择省份");
                } else if (curCity == null) {
                    //弹窗
                    ToastUtil.showToast("请您选择市");
                } else {
                    dialog.dismiss();
                    getCityList(curCity.getId(), LOCAL_LEVEL);
                }
            } else {//区已选好，显示结果
                if (localResp != null && localResp.data != null) {
                    textView.setText(getCheckedData((List) localResp.data)[0]);
                    textView.setTag(getCheckedData((List) localResp.data)[1]);
                } else {
                    // Without a district response, only the listener receives the selection;
                    // textView is left unchanged.
                    if (datas != null) {
                        getCheckedData(datas);
                    }
                }
                dialog.dismiss();
            }
        } else {
            // rl_title closes the dialog without passing any result on.
            dialog.dismiss();
        }
    }

    /**
     * Joins the checked items' toString values and ids with commas and drops the trailing comma.
     * When a city is set, it prefixes the province name and city name, or only the province name
     * when the two names are equal. Example: checked A (id 1) and B (id 2) under province P and
     * city C give "PCA,B" and "1,2". No checked items give two empty strings.
     */
    public String[] getCheckedData(List<PopWindowBean> alldata) {
        StringBuilder data = new StringBuilder();
        StringBuilder code = new StringBuilder();
        ArrayList<PopWindowBean> datas = new ArrayList<>();
        for (int i = 0; i < alldata.size(); i++) {
            PopWindowBean entity = alldata.get(i);
            if (entity.isChecked()) {
                data.append(entity.toString() + ",");
                code.append(entity.getId() + ",");
                datas.add(entity);
            }
        }
        if (stateListner != null) {
            stateListner.onEnd(datas);
        }
        String names = data.toString();
        String ids = code.toString();
        if (data.length() > 1) {
            names = data.substring(0, data.length() - 1);
            ids = code.substring(0, code.length() - 1);
        }
        if (curCity != null) {
            if (curProvic.getName().equals(curCity.getName())) {
                names = curProvic.getName() + names;
            } else {
                names = curProvic.getName() + curCity.getName() + names;
            }
        }

        return new String[]{names, ids};
    }

    /**
     * Values sent as the "level" parameter of the area request.
     */
    public static final String PROVINCE_LEVEL = "1";//省级
    public static final String CITY_LEVEL = "2";//市级
    public static final String LOCAL_LEVEL = "3";//区级

    /**
     * 获取地区列表
     *
     * @param id
     */
    public void getCityList(final String id, final String level) {
        // The session id goes in a header. The body is encoded with the value cached under
        // loginName. An error is toasted; cancels and retries do nothing, so a failed request
        // leaves the lists unchanged.
        RequestParams param = new RequestParams(RequesterUtil.httpUrl + "city/getCityList.do");
        final HashMap<String, String> parameter = new HashMap<String, String>();
        param.addHeader("session_id", BaseApplication.SESSIONID);
        // The code of the parent area whose children are requested.
        parameter.put("areaCode", id);
        parameter.put("level", level);
        String content = RequesterUtil.getInstance()
                .encodeParameterNoEncrip(parameter, ACache.get(mContext)
                        .getAsString(loginName));
        param.setBodyContent(content);

        x.http().post(param, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {

                // A city response replaces the right list. Cities named in textView's text are
                // pre-checked, and the last match becomes curCity.
                if (level.equals(CITY_LEVEL)) {
                    CityResp citys = new Gson().fromJson(responseString, CityResp.class);
                    String current = textView.getText().toString();

                    for (PopWindowBean popWindowBean : citys.data) {
                        if (!TextUtils.isEmpty(current)) {
                            if (current.contains(popWindowBean.getName())) {
                                popWindowBean.setChecked(true);
                                curCity = popWindowBean;
                            }
                        }
                    }
                    listViewR.setAdapter(new CommonAdapter(citys.data, true, false));
                } else {//赋值区

                    // Any other level is stored as the district list. Because show(..., false)
                    // builds a new dialog and sets isShow false, the next tv_ok writes the result.
                    localResp = new Gson().fromJson(responseString, CityResp.class);
                    //显示
                    String current = textView.getText().toString();

                    for (PopWindowBean popWindowBean : localResp.data) {
                        if (!TextUtils.isEmpty(current)) {
                            if (current.contains(popWindowBean.getName())) {
                                popWindowBean.setChecked(true);
                            }
                        }
                    }
                    show((List) localResp.data, false);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Delegates to the base callback's error handling.
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * District response; once set, tv_ok in the district stage reads it. Nothing here clears it.
     */
    CityResp localResp;

    /**
     * The adapter has two modes. With isShow true, it shows one row per item with a single choice,
     * and the checked item is drawn bold and black. With isShow false, it lays the items out in
     * two columns: row p shows item p on the left and item p + getCount() on the right.
     */
    class CommonAdapter extends BaseAdapter {
        List<PopWindowBean> datas;
        boolean isShow;
        private PopWindowBean selectBean;
        boolean isLoadData;

        public CommonAdapter(List datas, boolean isShow, boolean isLoadData) {
            this.datas = datas;
            // Guards an empty list; selectBean stays null then.
            if (datas.size() > 0) {
                selectBean = (PopWindowBean) datas.get(0);
            }
            this.isShow = isShow;
            this.isLoadData = isLoadData;

        }

        @Override
        public int getCount() {
            if (isShow) {
                return datas.size();
            } else {
                // Row count is n/2 rounded up. Example: with 5 items, getCount is 3, so rows are
                // (0,3), (1,4) and (2 alone).
                return datas.size() % 2 == 0 ? datas.size() / 2 : datas.size() / 2 + 1;
            }

        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Disables the ListView's own item clicks; taps are handled by listeners on the row views
         * instead.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled, so every branch below must reset visibility, colours and
            // listeners for the new position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.checked_item, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (isShow) {
                // The right half is unused in single-list mode.
                holder.ll_r.setVisibility(View.GONE);
                final PopWindowBean bean = datas.get(position);
                holder.checkBox.setVisibility(View.INVISIBLE);
                if (bean.isChecked()) {
                    holder.tv.setTextColor(Color.BLACK);
                    holder.tv.getPaint().setFakeBoldText(true);
                } else {
                    holder.tv.setTextColor(0xff666666);
                    holder.tv.getPaint().setFakeBoldText(false);
                }
                holder.tv.setText("" + bean.toString());
                // Single choice: clears every item in this list before checking the tapped one. A
                // province tap drops the city picked before, requests its cities and replaces the
                // right list when they arrive.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PopWindowBean bean : datas) {
                            bean.setChecked(false);
                        }
                        bean.setChecked(true);
                        notifyDataSetChanged();
                        if (isLoadData) {//这是获取市的数据
                            curProvic = bean;
                            curCity = null;
                            getCityList(bean.getId(), CITY_LEVEL);
                        } else {
                            curCity = bean;
                        }

                    }
                });
            } else {
                final PopWindowBean bean = datas.get(position);
                if (bean.isChecked()) {
                    holder.checkBox.setImageResource(R.mipmap.cert_check_yes);
                } else {
                    holder.checkBox.setImageResource(R.mipmap.cert_check_no);
                }
                holder.tv.setText(bean.getName());
                // True only when a right-hand item exists for this row; the last row of an odd
                // count hides it.
                if (getCount() + position < datas.size()) {
                    holder.cb_r.setVisibility(View.VISIBLE);
                    holder.tv_r.setVisibility(View.VISIBLE);
                    final PopWindowBean beanR = datas.get(getCount() + position);
                    if (beanR.isChecked()) {
                        holder.cb_r.setImageResource(R.mipmap.cert_check_yes);
                    } else {
                        holder.cb_r.setImageResource(R.mipmap.cert_check_no);
                    }
                    holder.tv_r.setText(beanR.getName());
                    holder.ll_r.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Multi-choice: each item toggles on its own without clearing the
                            // others.
                            beanR.setChecked(!beanR.isChecked());
                            notifyDataSetChanged();
                        }
                    });
                } else {//奇数个
                    holder.cb_r.setVisibility(View.GONE);
                    holder.tv_r.setVisibility(View.GONE);
                }
                holder.ll_l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bean.setChecked(!bean.isChecked());
                        notifyDataSetChanged();
                    }
                });
            }


            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.cb)
            ImageView checkBox;
            @ViewInject(R.id.tv)
            TextView tv;
            @ViewInject(R.id.ll_l)
            View ll_l;
            @ViewInject(R.id.ll_r)
            View ll_r;
            @ViewInject(R.id.cb_r)
            ImageView cb_r;
            @ViewInject(R.id.tv_r)
            TextView tv_r;
        }
    }

}
