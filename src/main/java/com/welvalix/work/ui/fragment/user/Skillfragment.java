/*
 * Lets a worker fill in and edit a daily labour fee, service areas and skills, attaching
 * certificate photos where a skill requires one. Creating the view fetches the province list and
 * the skill catalogue; the catalogue callback fills skillMap and then loads the worker's saved
 * info, which setInof writes into the fields before locking the form. Picking skills rebuilds the
 * chips and the certificate rows, each photo pick arrives in onActivityResult and is sent by
 * upLoad, and the submit button checks upload states before workAsyne posts everything. The type
 * and state fields together decide whether inputs are editable, and the shared pos field ties a
 * photo result to its certificate row.
 */
package com.welvalix.work.ui.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.InfoDialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CityResp;
import com.welvalix.work.model.PicResp;
import com.welvalix.work.model.PopWindowBean;
import com.welvalix.work.model.QuerySkillInfo;
import com.welvalix.work.model.ServicArea;
import com.welvalix.work.model.ServiceType;
import com.welvalix.work.model.SkillResp;
import com.welvalix.work.ui.account.SkillInfoActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 技能信息的填写与编辑界面.
 */
public class Skillfragment extends BaseFragment{
    /**
     * Level codes passed to getCityList; its success callback compares against them to choose
     * which response field receives the parsed list.
     */
    public static final String CITY_LEVEL = "2";
    public static final String LOCAL_LEVEL = "3";
    public static final String PROVINCE_LEVEL = "1";
    /**
     * Each request method builds new instances of these before posting and the callbacks never
     * read them back, so a later request replacing them does not touch one already sent.
     */
    RequestParams requestParams;
    HashMap<String, String> parameter;
    @ViewInject(R.id.myListView)
    ListView mListView;
    @ViewInject(R.id.ll_cert)
    private FlexboxLayout ll_cert;
    @ViewInject(R.id.iv_temp)
    private ImageView iv_temp;

    /**
     * Set in onCreateView; shows certificate thumbnails in the rows and decodes each picked image
     * into iv_temp before it is uploaded.
     */
    ImageLoader loader;
    private CityResp cityResp;
    private CityResp provinceResp;
    private CityResp localResp;
    /**
     * Index into certBean of the row whose pick button was tapped last; onActivityResult and
     * upLoad apply the returned photo to that row.
     */
    int pos;
    /**
     * Read from the cache under the login key in onCreateView and passed into every encoded
     * request body.
     */
    String tel;
    private SkillResp skillResp;
    /**
     * TYPE_SKILL, which is also the int default of type, means a successful submit moves on to
     * MainActivity; TYPE_INFO keeps the user here and toggles between the edit and submit states.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_SKILL = 0;

    /**
     * Assigned in onActivityCreated, after onCreateView has already started the list requests.
     */
    private int type;

    private View root;

    @ViewInject(R.id.et_province)
    private TextView et_province;
    @ViewInject(R.id.et_skill)
    private TextView et_skill;
    @ViewInject(R.id.button)
    private Button btn_sub;
    @ViewInject(R.id.et_price)
    private EditText et_price;
    @ViewInject(R.id.tv_local)
    private TextView tv_local;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_skill)
    private TextView tv_skill;


    /**
     * In TYPE_INFO, STATE_EDIT shows saved values read-only with an edit button and STATE_SUBMIT
     * unlocks the inputs; the button, area and skill click handlers all consult it.
     */
    public static int STATE_EDIT = 0;
    public static int STATE_SUBMIT = 1;
    /**
     * Stays STATE_SUBMIT until setInof or a successful TYPE_INFO submit switches it to STATE_EDIT.
     */
    private int state = STATE_SUBMIT;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated only once and reused when the view is recreated; it is detached
        // from any earlier parent first because a view cannot be added to a second parent.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_skillinfo, null);
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null){
            parent.removeView(root);
        }
        loader = ImageLoader.getInstance();

        // Injection has to run before any annotated view or the @Event click handler is used.
        x.view().inject(this, root);
        tel = ACache.get(getActivity()).getAsString("login.key");

        // Provinces (area code "0", level "1") are requested up front so the area dialog can open
        // at once; getSkill in turn starts loading the saved info.
        getCityList("0", "1", null);
        getSkill();
        return root;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hosting in SkillInfoActivity selects the TYPE_SKILL flow; any other host gets the
        // TYPE_INFO flow.
        if (getActivity() instanceof SkillInfoActivity){
            type = TYPE_SKILL;
        }else {
            type = TYPE_INFO;
        }
    }


    @Event({R.id.button, R.id.et_province, R.id.et_skill})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // 判断人工费的合法性
                if (!(type == TYPE_INFO && state == STATE_EDIT)) {
                    // Reached only outside the locked TYPE_INFO edit state; the fee must be
                    // non-empty and at least one skill chosen before the deferred checks run.
                    final String price = et_price.getText().toString();
                    if (TextUtils.isEmpty(price)) {
                        ToastUtil.showToast("请输入人工费");
                        return;
                    }
                    if (skillBeen == null || skillBeen.size() == 0) {
                        ToastUtil.showToast("请选择您的专业技能");
                        return;
                    }
                    // Filled inside the delayed runnable with one entry per selected skill,
                    // holding its uploaded photo id (url) and skill id.
                    final ArrayList<ServiceType> types = new ArrayList<>();

                    // The checks run 500 ms later on the view's handler; every early return or
                    // missing photo leaves types partly filled and sends nothing.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SkillResp.SkillBean missingCertBean = null;
                            boolean hasPic = true; // 是否照片上传全了，必传项
                            // Walks the chosen skills in order: a bean with an upload id but
                            // loadState 0 (failed) or 1 (uploading) aborts with a toast, loadState
                            // 2 passes, and the first bean with cert_flag "1" and no url stops the
                            // loop. Example: [A needs no certificate, B needs one with url empty]
                            // gives types [A, B], hasPic false and a toast naming B.
                            for (int i = 0; i < skillBeen.size(); i++) {
                                SkillResp.SkillBean bean = skillBeen.get(i);
                                Logger.d("lucifer", "allbean-----" + bean);
                                ServiceType servicType = new ServiceType(bean.url, bean.skill_id);
                                if (!TextUtils.isEmpty(bean.url)){
                                    if (bean.loadState == 0) {
                                        ToastUtil.showToast("请上传" + bean.cert_name);
                                        return;
                                    } else if (bean.loadState == 1) {
                                        ToastUtil.showToast("正在上传证件，请稍后再试");
                                        return;
                                    }
                                }

                                types.add(servicType);
                                // The bean is added to types before this test, so the missing one
                                // is still in the list when the loop breaks.
                                if ("1".equals(bean.cert_flag) && TextUtils.isEmpty(bean.url)) {
                                    hasPic = false;
                                    missingCertBean = bean;
                                    break;
                                }
                            }

                            if (!hasPic) {
                                ToastUtil.showToast("请上传" + missingCertBean.cert_name);
                            } else {
                                // Area codes come from the tag on the area view, which setInof
                                // fills with comma-joined codes.
                                workAsyne(price, "" + et_province.getTag(), types);
                            }

                        }
                    }, 500);
                } else {
                    // Unlocks the form; the next press on the same button validates and submits.
                    state = STATE_SUBMIT;
                    setState();
                }

                break;
            case R.id.et_province:
                // Area selection is ignored while the TYPE_INFO form is locked.
                if (type == TYPE_INFO && state == STATE_EDIT) {
                    return;
                }if (provinceResp == null || provinceResp.data == null) {
                    getCityList("0", "1", null);
                } else {
                    final InfoDialogUtils dialogUtils = InfoDialogUtils.getInstance(getActivity(), 0, (TextView) v);
                    dialogUtils.show((List) provinceResp.data,true);
                }
                break;
            case R.id.et_skill:
                if (type == TYPE_INFO && state == STATE_EDIT) {
                    return;
                }
                // The skill dialog opens only after getSkill has succeeded; before that the tap
                // does nothing.
                if (skillResp != null && skillResp.data != null) {
                    final InfoDialogUtils dialogUtils = InfoDialogUtils.getInstance(getActivity(), 1, (TextView) v);
                    dialogUtils.show((List) skillResp.data,false);
                    // When selection ends, the chosen beans, instances taken from skillResp.data,
                    // rebuild the chips and certificate rows.
                    dialogUtils.setOnseteListener(new InfoDialogUtils.StateListener() {
                        @Override
                        public void onEnd(ArrayList<PopWindowBean> beans) {
                            showCertView((ArrayList) beans);
                        }
                    });
                }
                break;
                default:
                    break;
        }
    }

    /**
     * Posts areaCode and level and stores the parsed response in provinceResp, cityResp or
     * localResp according to level. Only the city level uses utils, showing the list in it, so
     * utils must be non-null for level "2". Failures are ignored and leave the earlier value in
     * place.
     */
    private void getCityList(final String areaCode, final String level, final InfoDialogUtils utils){
        requestParams = new RequestParams(RequesterUtil.httpUrl+"city/getCityList.do");
        parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("areaCode", areaCode);
        parameter.put("level", level);
        // The body is built by RequesterUtil from the parameter map and the login key.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                if (level.equals(PROVINCE_LEVEL)) {
                    provinceResp = new Gson().fromJson(responseString, CityResp.class);

                } else if (level.equals(CITY_LEVEL)) {
                    cityResp = new Gson().fromJson(responseString, CityResp.class);
                    utils.show((List) cityResp.data,true);
                } else {
                    localResp = new Gson().fromJson(responseString, CityResp.class);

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
        });
    }

    /**
     * Loads the skill catalogue and indexes it by id; the saved-info request starts only when this
     * succeeds with a non-empty list, because setInof resolves saved skill ids through skillMap.
     */
    private void getSkill() {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "constants/getSkillList.do");
        parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                skillResp = new Gson().fromJson(responseString, SkillResp.class);
                // 把技能按 id 缓存到 skillMap
                if (skillResp != null && skillResp.data != null && skillResp.data.size()>0) {
                    for (PopWindowBean bean : skillResp.data) {
                        // The cast assumes every entry is a SkillBean; these same instances later
                        // sit in skillBeen and certBean, so upload state set on one is seen by
                        // all.
                        skillMap.put(bean.getId(), (SkillResp.SkillBean) bean);
                    }
                    querySkillAll();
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
        });

    }

    /**
     * Submits fee, area codes and the serviceType list serialised as JSON. A loading indicator is
     * shown before posting and hidden in onFinished. On success TYPE_SKILL navigates to
     * MainActivity, while TYPE_INFO relocks the form through STATE_EDIT.
     */
    private void workAsyne(final String dayfree, final String areaCode, final List<ServiceType> types) {

        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/skillInfo.do");
        parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        parameter.put("dayFee", dayfree);
        parameter.put("areaCode", areaCode);
        parameter.put("serviceType", new Gson().toJson(types));
        showLoading();
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ToastUtil.showToast("提交成功！");
                if (type == TYPE_SKILL) {
                    JumpClass.page(getActivity(), MainActivity.class);
                } else {
                    state = STATE_EDIT;
                    setState();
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

                hideLoading();
            }
        });
    }

    /**
     * Catalogue skill id to bean; filled by getSkill, read by setInof, and empty until the
     * catalogue arrives.
     */
    HashMap<String, SkillResp.SkillBean> skillMap = new HashMap<>();


    /**
     * Replaces the selection with beans, drawing one chip per skill and rebuilding certBean from
     * the skills whose cert_flag is "1". The old adapter is dropped and a new one over certBean is
     * attached only when some skill needs a certificate. A null argument clears chips and certBean
     * and leaves skillBeen null, which the submit check reads as no selection.
     */
    public void showCertView(final ArrayList<SkillResp.SkillBean> beans) {
        // Cleared first because pos and the upload callbacks index into it; rows from the previous
        // selection must not survive.
        certBean.clear();
        skillBeen = beans;
        ll_cert.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        StringBuilder stringBuilder = new StringBuilder();
        if (skillBeen != null) {
            for (SkillResp.SkillBean bean : skillBeen) {
                View view = createNewFlexItemTextView(bean);
                ll_cert.addView(view);
                if ("1".equals(bean.cert_flag)) {
                    certBean.add(bean);
                }
            }
            if (mListView.getAdapter() != null) {
                mListView.setAdapter(null);
            }

            if (certBean.size() > 0){
                mListView.setVisibility(View.VISIBLE);
            // Rows are display-only since every item is disabled; only the pick button inside each
            // row reacts.
            mListView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return certBean.size();
                }

                @Override
                public boolean areAllItemsEnabled() {
                    return false;
                }

                @Override
                public boolean isEnabled(int position) {
                    return false;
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
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A fresh row is inflated on each call; convertView is not reused.
                    View view = inflater.inflate(R.layout.cert_view, null);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    ImageView tv_path = (ImageView) view.findViewById(R.id.tv_path);
                    View tv_pick = view.findViewById(R.id.tv_pick);
                    tv_pick.setTag(position);
                    tv_path.setTag(position);
                    tv_pick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records which certificate row the next picture belongs to, then
                            // hands this fragment to the picture dialog; nothing opens while the
                            // TYPE_INFO form is locked.
                            pos = (int)v.getTag();
                            if (!(type == TYPE_INFO && state == STATE_EDIT)) {
                                InfoDialogUtils.getInstance(getActivity()).showPic(Skillfragment.this);
                            }
                        }
                    });
                    tv_name.setText("" + certBean.get(position).cert_name);
                    // cert_path holds either a picked local uri or a saved photo url; rows without
                    // one hide the thumbnail.
                    if (!TextUtils.isEmpty(certBean.get(position).cert_path)) {
                        tv_path.setTag(position);
                        loader.displayImage(certBean.get(position).cert_path, tv_path, ImageUtils.getRecOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    } else {
                        tv_path.setVisibility(View.GONE);
                    }
                    return view;
                }

            });
            }
        }


    }


    /**
     * Subset of skillBeen needing a certificate, in selection order; the adapter, pos and the
     * upload callbacks all index into it.
     */
    ArrayList<SkillResp.SkillBean> certBean = new ArrayList<>();
    /**
     * Current skill selection; null until the skill dialog or setInof calls showCertView.
     */
    ArrayList<SkillResp.SkillBean> skillBeen;

    /**
     * Each accepted image writes its uri to the pos row's cert_path, refreshes the rows and
     * decodes it into iv_temp. Only when decoding completes is the row marked uploading (loadState
     * 1), the bitmap stored in the cache under one fixed name and that file uploaded; a failed
     * decode leaves loadState untouched.
     */
    @Override
    public void onActivityResult(int requstCode, int resultCode, Intent data) {
        super.onActivityResult(requstCode, resultCode, data);
        // Request code 0 reads the image from getFileUri(); any other code reads it from the
        // returned intent's data.
        if (resultCode == Activity.RESULT_OK) {
            if (requstCode == 0) {
                if (getFileUri() != null) {
                    certBean.get(pos).cert_path = "" + getFileUri();
                    ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                    loader.displayImage(getFileUri().toString(), iv_temp, ImageUtils.getRecOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Logger.d("lucifer", "----onActvityResult---" + imageUri);
                            certBean.get(pos).loadState = 1;
                            // The bitmap goes into the cache and the cache's file for that name is
                            // what gets uploaded.
                            ACache.get(getActivity()).put("baiyin.jpg", loadedImage);
                            File file = ACache.get(getActivity()).file("baiyin.jpg");

                            // The row index travels with the upload so its callbacks update the
                            // same certBean entry.
                            upLoad(file, pos);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                }
            } else {

                // With no intent or no data uri nothing changes and the row keeps its earlier
                // picture.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        certBean.get(pos).cert_path = "" + uri;
                        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                        loader.displayImage(uri.toString(), iv_temp, ImageUtils.getRecOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                certBean.get(pos).loadState = 1;
                                Logger.d("lucifer", "----onActvityResult---" + imageUri);
                                ACache.get(getActivity()).put("baiyin.jpg", loadedImage);
                                File file = ACache.get(getActivity()).file("baiyin.jpg");
                                upLoad(file, pos);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

                    }
                }
            }
        }

    }


    /**
     * Multipart upload of the picture under the "pic" field; unlike the other requests it adds no
     * session header or encoded body. Success sets loadState 2 and, when the response carries
     * data, stores its file_id as url, the id later sent in ServiceType. Failure resets loadState
     * to 0, so submit asks for that photo again.
     */
    public void upLoad(File file, final int pos) {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUpload.do");
        requestParams.addBodyParameter("pic", file);
        requestParams.setMultipart(true);

        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
               certBean.get(pos).loadState = 2;
                PicResp picResp = new Gson().fromJson(responseString, PicResp.class);
                if (picResp != null && picResp.data != null) {
                    certBean.get(pos).url = picResp.data.file_id;
                }


            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Resetting before delegating to the base callback keeps the row from staying in
                // the uploading state.
                certBean.get(pos).loadState = 0;
                super.onError(ex, isOnCallback);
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
     * Builds one skill chip: centred 13sp text on the gray_rec_shape background, 8dp horizontal
     * and 4dp vertical padding, and 6dp side and 16dp top margins so chips wrap into spaced rows
     * in the FlexboxLayout.
     */
    private TextView createNewFlexItemTextView(PopWindowBean skill) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(skill.getName());
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.primary_text));
        textView.setBackgroundResource(R.drawable.gray_rec_shape);
        textView.setText(skill.getName());

        int paddingVertical = ScreenUtils.dipToPixel(4);
        int paddingHorizontal = ScreenUtils.dipToPixel(8);
        ViewCompat.setPaddingRelative(textView, paddingHorizontal, paddingVertical,
                paddingHorizontal, paddingVertical);


        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ScreenUtils.dipToPixel(6);
        int top = ScreenUtils.dipToPixel(16);
        layoutParams.setMargins(margin, top, margin, 0);

        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Fetches the worker's saved skill info; called only from getSkill's success, so skillMap is
     * already filled. An empty response leaves the form blank and in STATE_SUBMIT.
     */
    public void querySkillAll() {

        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/querySkillInfo.do");
        parameter = new HashMap<>();
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                QuerySkillInfo queryskillinfo = new Gson().fromJson(responseString, QuerySkillInfo.class);
                if (queryskillinfo != null && queryskillinfo.data != null) {
                    setInof(queryskillinfo.data);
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
        });
    }



    /**
     * Fills the form from saved info; dayFee must be non-null. Areas are joined with commas and
     * only the first is prefixed with its province and, when different, its city: [{P, C, X, 11},
     * {P, C, Y, 12}] gives "PCX,Y" with tag "11,12". The form is then locked and the selected
     * skills rebuilt from skillMap.
     */
    public void setInof(QuerySkillInfo skillinfo) {
        // Drops a ".00" suffix only, so "150.00" shows as "150" while "150.50" stays unchanged.
        if (skillinfo.dayFee.endsWith(".00")) {
            skillinfo.dayFee = skillinfo.dayFee.substring(0, skillinfo.dayFee.length() - 3);
        }

        et_price.setText(skillinfo.dayFee);

        StringBuilder sb = new StringBuilder();
        StringBuilder code = new StringBuilder();
        if (skillinfo.serviceArea != null) {
            int count = 0;
            for (ServicArea area : skillinfo.serviceArea) {
                if (count == 0) {
                    sb.append(area.province);
                    if (!area.province.equals(area.city)) {
                        sb.append(area.city);

                    }
                }

                sb.append(area.area + ",");
                code.append(area.areaCode + ",");
                count++;
            }
        }

        // With no areas the builder stays empty, and the area view keeps its earlier text and tag.
        if (sb.toString().endsWith(",") && sb.length()>1) {
            String areaText = sb.substring(0, sb.length() - 1);
            String codeStr = code.substring(0, code.length() - 1);
            et_province.setText(areaText);
            et_province.setTag(codeStr);

            state = STATE_EDIT;
        } else {
            state = STATE_EDIT;
        }

        setState();

        ArrayList<SkillResp.SkillBean> beans = new ArrayList<>();
        if (skillinfo.serviceType != null) {
            for (ServiceType serviceType : skillinfo.serviceType) {
                // Saved skills with a photo are marked uploaded, with photoId as url and photoUrl
                // for display, so submit accepts them without a new upload; ids missing from
                // skillMap are skipped.
                SkillResp.SkillBean bean = skillMap.get(serviceType.skillId);
                if (bean != null && !TextUtils.isEmpty(serviceType.photoUrl)) {
                    bean.url = serviceType.photoId;
                    bean.cert_path = serviceType.photoUrl;
                    bean.loadState = 2;
                }
                if (bean != null) {
                    beans.add(bean);
                }
            }
            // Skipped when serviceType is null, which leaves the previous selection in place.
            showCertView(beans);
        }


    }

    /**
     * Only TYPE_INFO changes the UI; in TYPE_SKILL the inputs stay editable and the button always
     * validates. Edit state disables the fee, removes the area arrow, shows the read-only labels
     * and hides the skill picker; submit state reverses each of these.
     */
    public void setState() {

        if (type == TYPE_INFO) {
            if (state == STATE_EDIT) {
                btn_sub.setText("编  辑");
                et_price.setEnabled(false);
                et_province.setCompoundDrawables(null, null, null, null);
                tv_local.setVisibility(View.VISIBLE);
                tv_price.setVisibility(View.VISIBLE);
                tv_skill.setVisibility(View.VISIBLE);
                et_skill.setVisibility(View.GONE);

            } else {
                et_price.setEnabled(true);
                btn_sub.setText("提  交");
                // Bounds are set explicitly because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws with the bounds already on the drawable.
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_next);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                et_province.setCompoundDrawables(null, null, drawable, null);

                tv_local.setVisibility(View.GONE);
                tv_price.setVisibility(View.GONE);
                et_skill.setVisibility(View.VISIBLE);
                tv_skill.setVisibility(View.GONE);
            }
        }
    }

}
