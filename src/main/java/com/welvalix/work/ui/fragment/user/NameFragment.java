/*
 * Drives an identity-card verification screen: on view creation it asks the server for the current
 * certification record and shows either the submitted photos with their audit status or the
 * editing area. In the editing area the user picks a photo by camera or gallery through a dialog.
 * onActivityResult shows it in the slot chosen by the field type, caches it to a file and uploads
 * it. The returned file_id goes into frontPic or backPic, and submit sends both ids. getType
 * recomputes type from which photo slots are visible, and the state flag blocks submit while an
 * upload is still running.
 */
package com.welvalix.work.ui.fragment.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.common.InfoDialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.CertInfo;
import com.welvalix.work.model.PicResp;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 身份认证fragment
 */
public class NameFragment extends BaseFragment {
    /**
     * STATE_UPLOAD is set when an upload request starts and reset to STATE_IDE in that request's
     * onFinished; submit refuses to send while it is STATE_UPLOAD.
     */
    public static final int STATE_IDE = 0;
    public static final int STATE_UPLOAD = 1;

    /**
     * TYPE_ZM and TYPE_FM say which slot the next picked photo fills; TYPE_ZF means both slots are
     * filled, so adding is refused until one is deleted.
     */
    public static final int TYPE_ZM = 0;
    public static final int TYPE_FM = 1;
    public static final int TYPE_ZF = 2;//正反

    /**
     * Kept across view recreation so the inflated layout and its state are reused rather than
     * inflated again.
     */
    private View root;
    @ViewInject(R.id.rl_fm)
    private View rl_fm;
    @ViewInject(R.id.rl_zm)
    private View rl_zm;
    @ViewInject(R.id.iv_zm)
    private ImageView iv_zm;
    @ViewInject(R.id.iv_fm)
    private ImageView iv_fm;
    @ViewInject(R.id.ll_add)
    private View ll_add;
    @ViewInject(R.id.ll_done)
    private View ll_done;
    @ViewInject(R.id.ll_edit)
    private View ll_edit;
    @ViewInject(R.id.tv_loading)
    private TextView tv_loading;
    @ViewInject(R.id.tv_error)
    private TextView tv_error;
    @ViewInject(R.id.iv_shZm)
    private ImageView iv_shZm;
    @ViewInject(R.id.iv_shFm)
    private ImageView iv_shFm;
    /**
     * Server file ids of the uploaded photos; null until an upload for that side succeeds, and
     * cleared again when that side is deleted.
     */
    private String frontPic;
    private String backPic;
    private int state = STATE_IDE;
    /**
     * Decides both the ImageView that getIv returns and which of frontPic/backPic an upload fills;
     * recomputed by getType after every slot visibility change.
     */
    int type = TYPE_ZM;
    ImageLoader loader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.frament_name, null);
        }
        // A reused root may still be attached to the previous container; Android throws when a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        loader = ImageLoader.getInstance();

        // Injection must run before getType, which reads rl_zm and rl_fm through isShown.
        x.view().inject(this, root);
        getType();
        queryCertificate();//请求身份证信息
        return root;
    }

    //获取身份证信息
    public void queryCertificate() {
        RequestParams requestParams = null;
        HashMap<String, String> parameter = new HashMap<>();
        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/queryCertificate.do");
        // The query sends an empty parameter map encoded with the cached login key, plus the
        // session id header below.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));

        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        ((BaseActivity) getActivity()).showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {

            @Override
            public void encrySuccess(String responseString) {
                Gson gson = new Gson();
                CertInfo certInfo = gson.fromJson(responseString, CertInfo.class);
                // The layout is only switched when the response parses and carries data; otherwise
                // the views stay as inflated.
                if (certInfo != null && certInfo.data != null) {
                    showStausView(certInfo.data);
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

            // onFinished runs after success, error or cancel, so the loading indicator shown above
            // is hidden while the fragment is still attached.
            @Override
            public void onFinished() {
                if (getActivity() == null) return;
                ((BaseActivity) (getActivity())).hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    @Event({R.id.button, R.id.rl_add, R.id.iv_delet_fm, R.id.iv_delet_zm})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delet_zm://删除正面照片
                // INVISIBLE keeps the slot's space in the layout while making isShown false, so
                // getType treats the front slot as empty; e.g. deleting the front while the back
                // stays shown gives TYPE_ZM, and the next pick refills the front.
                rl_zm.setVisibility(View.INVISIBLE);
                frontPic = null;
                // The add area is hidden only when the other photo is also gone.
                if (!rl_fm.isShown())
                    ll_add.setVisibility(View.GONE);
                getType();
                break;
            case R.id.iv_delet_fm://删除反面照片
                rl_fm.setVisibility(View.INVISIBLE);
                backPic = null;
                if (!rl_zm.isShown())
                    ll_add.setVisibility(View.GONE);
                getType();
                break;
            case R.id.rl_add://添加照片
                // With both slots filled the picker is not opened; the toast asks the user to
                // delete one photo first.
                if (type == TYPE_ZF) {
                    ToastUtil.showToast("请您删除正面或者反面身份证图片在试...");
                } else {
                    InfoDialogUtils.getInstance(getActivity()).showPic(NameFragment.this);
                }

                break;
            case R.id.button://提交数据
                // submit runs 500 ms after the tap and reads state at that moment, so an upload
                // still in flight then makes it show the wait toast instead of sending.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submit();
                    }
                }, 500);

                break;
        }


    }

    //获取图片，上传
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the camera result, whose image is read from getFileUri rather than the
        // returned intent; any other request code is treated as a gallery pick whose URI is in the
        // intent data.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 0) {//拍照

                if (getFileUri() != null) {
                    // The target view is fixed by getIv when loading starts; after the bitmap
                    // loads it is written to the cache file, uploaded for the current type, its
                    // slot is made visible and getType advances the slot, e.g. TYPE_ZM with only
                    // the front shown becomes TYPE_FM.
                    loader.displayImage(getFileUri().toString(), getIv(), ImageUtils.getRecOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Every pick writes the same cache key, so each new photo overwrites
                            // the file used by the previous upload.
                            ACache.get(getActivity()).put("baiyin.jpg", loadedImage);
                            File file = ACache.get(getActivity()).file("baiyin.jpg");
                            upLoad(file, type);
                            ll_add.setVisibility(View.VISIBLE);
                            if (type == TYPE_ZM) {
                                rl_zm.setVisibility(View.VISIBLE);
                            } else if (type == TYPE_FM) {
                                rl_fm.setVisibility(View.VISIBLE);
                            }
                            getType();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            } else {//从相册返回

                if (data != null) {
                    // Nothing happens when the gallery returns no data or no URI.
                    Uri uri = data.getData();
                    if (uri != null)
                        loader.displayImage(uri.toString(), getIv(), ImageUtils.getRecOptions(),
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                        ACache.get(getActivity()).put("baiyin.jpg", loadedImage);
                                        File file = ACache.get(getActivity()).file("baiyin.jpg");
                                        upLoad(file, type);
                                        ll_add.setVisibility(View.VISIBLE);
                                        if (type == TYPE_ZM) {
                                            rl_zm.setVisibility(View.VISIBLE);
                                        } else if (type == TYPE_FM) {
                                            rl_fm.setVisibility(View.VISIBLE);
                                        }
                                        getType();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });

                }
            }
        }
    }

    //判断正反面
    public void getType() {
        // Front shown and back hidden gives TYPE_FM; both shown gives TYPE_ZF; every other case,
        // including back shown alone, gives TYPE_ZM so the front is filled next.
        if (rl_zm.isShown() && !rl_fm.isShown()) {
            type = TYPE_FM;
        } else if (rl_zm.isShown() && rl_fm.isShown()) {
            type = TYPE_ZF;
        } else {
            type = TYPE_ZM;
        }
    }

    //获取图片展示区域
    public ImageView getIv() {
        // Any type other than TYPE_ZM, including TYPE_ZF, targets the back image view.
        return type == TYPE_ZM ? iv_zm : iv_fm;
    }

    //上传图片
    public void upLoad(File file, final int type) {
        // The flag is raised before the request is posted so that a submit in between is refused;
        // this request sends only the multipart file, without the session header or encoded body.
        state = STATE_UPLOAD;
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUpload.do");
        requestParams.addBodyParameter("pic", file);
        requestParams.setMultipart(true);
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Gson gson = new Gson();

                PicResp picResp = gson.fromJson(responseString, PicResp.class);
                if (picResp != null && picResp.data != null) {
                    Logger.d("appdebug", "url----->" + picResp.data.file_id);
                    // This checks the final parameter captured when the upload started, not the
                    // field, so the id lands on the side that was picked even though getType has
                    // already changed the field.
                    if (type == TYPE_ZM) {
                        frontPic = picResp.data.file_id;
                    } else if (type == TYPE_FM) {
                        backPic = picResp.data.file_id;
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
                // Reset whatever the outcome; a failed upload leaves that side's id null, so
                // submit then reports it as missing.
                state = STATE_IDE;
            }
        });
    }

    //提交数据
    public void submit() {
        // Checks run in order: upload in progress, then front id, then back id; only the first
        // failing check is reported.
        if (state == STATE_UPLOAD) {
            ToastUtil.showToast("图片正在上传中，请稍后再试...");
        } else {
            if (TextUtils.isEmpty(frontPic)) {
                ToastUtil.showToast("请您上传身份证正面");
                return;
            } else if (TextUtils.isEmpty(backPic)) {
                ToastUtil.showToast("请您上传身份证反面");
                return;
            }
            Logger.d("appdebug", "-----获取用户信息----");
            RequestParams requestParams = null;
            HashMap<String, String> parameter = new HashMap<>();
            requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/certificate.do");
            parameter.put("frontPic", frontPic);
            parameter.put("backPic", backPic);

            // Both file ids are encoded with the cached login key, as in queryCertificate.
            requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
            requestParams.setMultipart(true);
            requestParams.addHeader("session_id", BaseApplication.SESSIONID);
            ((BaseActivity) getActivity()).showLoading();
            EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {

                @Override
                public void encrySuccess(String responseString) {
                    // Success only shows a toast; the status view is not re-queried.
                    ToastUtil.showToast("提交成功！");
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
                    if (getActivity() == null) return;
                    ((BaseActivity) (getActivity())).hideLoading();
                }
            };
            x.http().post(requestParams, commonCallBack);
        }
    }

    //根据状态显示不同布局
    private void showStausView(CertInfo certInfo) {
        tv_error.setVisibility(View.GONE);
        tv_loading.setVisibility(View.GONE);
        // Statuses -1 and 2 show the editing area, and 2 also shows the error text; 0 and 1 show
        // the submitted photos, and 0 also shows the pending text. Any other value only hides both
        // texts and leaves ll_edit and ll_done as they were.
        switch (certInfo.auditStatus) {
            case -1://拒绝
                ll_edit.setVisibility(View.VISIBLE);
                ll_done.setVisibility(View.GONE);
                break;
            case 0://未审核
                ll_edit.setVisibility(View.GONE);
                ll_done.setVisibility(View.VISIBLE);
                tv_loading.setVisibility(View.VISIBLE);
                showImagView(certInfo);
                break;
            case 1://通过
                ll_edit.setVisibility(View.GONE);
                ll_done.setVisibility(View.VISIBLE);
                showImagView(certInfo);
                break;
            case 2://失败
                ll_edit.setVisibility(View.VISIBLE);
                ll_done.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                break;
        }
    }

    //加载图片
    public void showImagView(CertInfo certInfo) {
        // Photos are shown only when the list has exactly two entries. A photoType of "2" on the
        // first entry puts it in iv_shZm and the second in iv_shFm; any other value swaps them.
        if (certInfo.certList != null && certInfo.certList.size() == 2) {
            CertInfo firstCert = certInfo.certList.get(0);
            if ("2".equals(firstCert.photoType)) {
                loader.displayImage(firstCert.photoUrl, iv_shZm, ImageUtils.getRecOptions());
                loader.displayImage(certInfo.certList.get(1).photoUrl, iv_shFm, ImageUtils.getRecOptions());
            } else {
                loader.displayImage(firstCert.photoUrl, iv_shFm, ImageUtils.getRecOptions());
                loader.displayImage(certInfo.certList.get(1).photoUrl, iv_shZm, ImageUtils.getRecOptions());
            }

        }
    }
}
