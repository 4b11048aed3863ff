/*
 * Backs the user tab of the main screen: when its view is created it reads the login key from
 * ACache into tel, binds the annotated views, and starts requests for the profile, the income
 * figures and the finished-order count, while onResume refreshes the deposit signing status each
 * time the fragment returns. Each request posts a body built from a parameter map and tel with the
 * session id header, and its callback writes straight into the bound views, so tel and view
 * injection must come before any request starts. The requestParams and parameter fields are shared
 * and overwritten by every request, and statusMap is filled by the status reply and read by the
 * click handler to pick the deposit screen. Changing the avatar runs through onActivityResult:
 * codes 0 and 1 yield an image Uri that crop sends on with code 2, and the returned bitmap is
 * cached, uploaded and then registered as the head image.
 */
package com.welvalix.work.ui.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.common.InfoDialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.ChareCome;
import com.welvalix.work.model.PicResp;
import com.welvalix.work.model.SimpleBean;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.ui.cashDeposit.PayCashDepositActivity;
import com.welvalix.work.ui.cashDeposit.SetOutSignActivity;
import com.welvalix.work.ui.cashDeposit.SignDetailsActivity;
import com.welvalix.work.ui.cashDeposit.SignSuccessActivity;
import com.welvalix.work.ui.order.OrderListActivity;
import com.welvalix.work.ui.skillup.SkillUpActivity;
import com.welvalix.work.ui.user.AcountInfoActivity;
import com.welvalix.work.ui.user.CompletOrderListActivity;
import com.welvalix.work.ui.user.DepositActivity;
import com.welvalix.work.ui.user.SettingActivity;
import com.welvalix.work.ui.user.UserInfoActvity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JsonUtil;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserFragment extends BaseFragment {

    private TextView tvStatus;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    /**
     * A plain View, shown when the profile flag is "1" and made INVISIBLE otherwise, so its space
     * in the layout is kept either way.
     */
    @ViewInject(R.id.tv_sm)
    private View tv_sm;
    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.tv_hasMoney)
    private TextView tv_hasMoney;
    @ViewInject(R.id.tv_getMoney)
    private TextView tv_getMoney;
    @ViewInject(R.id.tv_cash_deposit_type)
    TextView tvCashDepositStatus;
    @ViewInject(R.id.tv_order_count)
    TextView tv_order_count;
    @ViewInject(R.id.layout_cash_deposit)
    LinearLayout cash_deposit_layout;


    /**
     * Rebuilt by each request method; the retry callback re-posts whatever request was built last,
     * so a later request replaces what a retry would send.
     */
    RequestParams requestParams;
    HashMap<String, String> parameter;
    /**
     * Login key read in onCreateView; every plaintext body is encoded with it, and it is shown as
     * the name when the profile has none.
     */
    String tel;
    ImageLoader loader;

    /**
     * Starts empty so onClick can test status_code before the first reply arrives; each successful
     * status reply replaces it whole with the map JsonUtil builds from the data object.
     */
    private Map<String, Object> statusMap = new HashMap<>();


    /**
     * Stores the tab position under "pos" in the arguments; nothing in this class reads it back.
     */
    public static final UserFragment newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        UserFragment mainTabFragment = new UserFragment();
        mainTabFragment.setArguments(bundle);
        return mainTabFragment;
    }

    /**
     * Kept across onCreateView calls so the layout is inflated once and reused whenever the
     * fragment's view is recreated.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_user, null);
        }
        // A reused root may still be attached to its previous container; detaching it first lets
        // the caller attach it again, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        // Must be read before initData and getFinishCount, because every request built there
        // encodes its body with tel.
        tel = ACache.get(getActivity()).getAsString("login.key");
        // Binds the @ViewInject fields and the @Event click handler to the root; the callbacks
        // started below write into these fields.
        x.view().inject(this, root);
        initData();
        this.getFinishCount();
        return root;
    }

    /**
     * 查询用户保证金签约状态
     */
    private void getSignStatus() {
        // Posts an empty parameter set; the data object of the reply supplies status_code and,
        // depending on the code, status_desc, contract_amount, service_tel, apply_no and
        // sign_error_desc, which onClick reads.
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerDeposit/cashDepositFlag.do");
        parameter = new HashMap<>();
        // 头部session_id
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // 生成明文参数串
        String plaintext = RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel);
        requestParams.setBodyContent(plaintext);
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Log.i("res===========", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject result = jsonObject.optJSONObject("result");
                    // Only a result code of 0 together with the exact message "操作成功" counts as
                    // success; any other reply leaves statusMap and the label unchanged.
                    if (result.optInt("code") == 0 && result.opt("message").equals("操作成功")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null){
                            statusMap =JsonUtil.getMap(data);
                            if (statusMap.containsKey("status_desc") && statusMap.get("status_desc") != null){
                                // The label changes only when status_desc is present and non-null,
                                // so a reply without it keeps the previous text.
                                tvCashDepositStatus.setText(statusMap.get("status_desc").toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a reply without a result object, ends here with
                    // a long toast instead of a crash.
                    Toast.makeText(getActivity(), "获取保证金信息失败", Toast.LENGTH_LONG).show();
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

    @Override
    public void onResume() {
            // Runs on every resume, so the status is fetched again after returning from any
            // deposit screen opened by onClick.
            getSignStatus();
        super.onResume();
    }

    @Event({2131690034, 2131690033, 2131690038, 2131690040, 2131690041, 2131690042, 2131690043, 2131689674, 2131690029,
            2131690039, 2131689652})
    private void onClick(View view) {
        // Dispatches on the clicked view's id; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.deposit:
                JumpClass.page(getActivity(), DepositActivity.class);
                break;
            case R.id.rl_head:
                InfoDialogUtils.getInstance(getActivity()).showPic(UserFragment.this);
                break;
            case R.id.rl_top:
                JumpClass.page(getActivity(), UserInfoActvity.class);
                break;
            case R.id.tv_srmx:
                JumpClass.page(getActivity(), AcountInfoActivity.class);
                break;
            case R.id.layout_cash_deposit://保证金签约
                // 签约状态尚未获取到时不处理
                if (statusMap.get("status_code") == null) {
                    break;
                }
                // Parses the string form of status_code; codes 1 to 5 each open a screen, and any
                // other value does nothing.
                switch (Integer.parseInt(statusMap.get("status_code").toString())) {
                    case 1:
                        // Code 1 opens the payment screen with no extras.
                        Intent payCashActivity = new Intent(getActivity(), PayCashDepositActivity.class);
                        startActivity(payCashActivity);
                        break;
                    case 2:
                        Intent setOutSignActivity = new Intent(getActivity(), SetOutSignActivity.class);
                        startActivity(setOutSignActivity);
                        break;
                    case 3://签约中
                        // Codes 3 and 5 both open SignDetailsActivity; the deposit extra tells it
                        // which of the two states to show, and code 5 adds sign_error_desc.
                        Intent signingActivity = new Intent(getActivity(), SignDetailsActivity.class);
                        signingActivity.putExtra("contract_amount",statusMap.get("contract_amount").toString());
                        signingActivity.putExtra("service_tel",statusMap.get("service_tel").toString());
                        signingActivity.putExtra("deposit","签约中");
                        startActivity(signingActivity);
                        break;
                    case 4://签约成功
                        // Requires contract_amount, apply_no and service_tel to be present in
                        // statusMap for this code.
                        Intent signSuccessActivity = new Intent(getActivity(), SignSuccessActivity.class);
                        signSuccessActivity.putExtra("contract_amount", statusMap.get("contract_amount").toString());
                        signSuccessActivity.putExtra("apply_no", statusMap.get("apply_no").toString());
                        signSuccessActivity.putExtra("service_tel", statusMap.get("service_tel").toString());
                        startActivity(signSuccessActivity);
                        break;
                    case 5://签约失败
                        Intent signReturn = new Intent(getActivity(), SignDetailsActivity.class);
                        signReturn.putExtra("contract_amount",statusMap.get("contract_amount").toString());
                        signReturn.putExtra("sign_error_desc",statusMap.get("sign_error_desc").toString());
                        signReturn.putExtra("service_tel", statusMap.get("service_tel").toString());
                        signReturn.putExtra("deposit","签约失败");
                        startActivity(signReturn);
                        break;
                }
                break;
            case R.id.dingdan:
                JumpClass.page(getActivity(), CompletOrderListActivity.class);
                break;
            case R.id.tv_refuse:
                Bundle bundle = new Bundle();
                // Opens the order list with the "type" extra set to OrderFragment.ORDER_REFUSE.
                bundle.putInt("type", OrderFragment.ORDER_REFUSE);
                JumpClass.page(getActivity(), OrderListActivity.class, bundle);
                break;
            case R.id.update:
                JumpClass.page(getActivity(), SkillUpActivity.class);
                break;
            case R.id.setting:
                JumpClass.page(getActivity(), SettingActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled result at any step leaves the avatar as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            // Code 0 carries no image in its intent; the image is at the Uri from getFileUri, so
            // that Uri is cropped instead.
            if (requestCode == 0) {
                if (getFileUri() != null) {
                    crop(getFileUri());
                }
            } else if (requestCode == 1) {
                // Code 1 returns the image Uri in the result intent's data.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        //进行照片剪切
                        crop(uri);
                    }
                }
            } else {
                // Any other code, in practice 2 from crop, carries the cropped bitmap under "data"
                // because crop asks for return-data.
                if (data != null) {
                    if (data.getExtras() != null) {
                        Bitmap photo = data.getExtras().getParcelable("data");
                        // Writes the bitmap to the cache under baiyin.jpg and takes its File so
                        // upLoad can send it as a multipart part; the same key is used for every
                        // crop.
                        ACache.get(getActivity()).put("baiyin.jpg", photo);
                        File file = ACache.get(getActivity()).file("baiyin.jpg");
                        upLoad(file);

                    }
                }
            }
        }
    }


    /**
     * Asks a crop activity for a 1:1 crop of 220 by 220 pixels returned as a bitmap in the result
     * extras; it comes back with request code 2 and reaches the last branch of onActivityResult.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 220);
        intent.putExtra("outputY", 220);
        intent.putExtra("scale", false);
        intent.putExtra("circleCrop", "true");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    private void initData() {
        // Loader must be set before setInfo, whose callback uses it to show the photo.
        loader = ImageLoader.getInstance();
        setInfo();
        getIncome();


    }

    private DisplayImageOptions getWholeOptions() {
        // Head photo options: memory cache only, RGB_565 at two bytes per pixel instead of four,
        // and corners rounded with a radius of 70 dp converted to pixels; an empty Uri shows the
        // camera icon.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.camera)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtils.dipToPixel(70.0))) //圆角显示
                .build();

    }

    public void setInfo() {
        // Fetches the profile through LoginUtil and fills the header; each field is applied on its
        // own, so a partial reply still updates what it contains.
        LoginUtil.getInstance(getActivity()).userInfo(new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                UserModel userModel = new Gson().fromJson(responseString, UserModel.class);
                if (userModel != null && userModel.data != null) {
                    // An empty photo URL skips loading, leaving whatever the view already shows.
                    if (!TextUtils.isEmpty(userModel.data.photoUrl)) {
                        loader.displayImage(userModel.data.photoUrl, iv_head, getWholeOptions());
                    }
                    if (TextUtils.isEmpty(userModel.data.workerName)) {
                        // Falls back to the login key, so a profile with an empty workerName shows
                        // tel as the name.
                        userModel.data.workerName = tel;
                    }
                    tv_name.setText(userModel.data.workerName);
                    if ("1".equals(userModel.data.flag)) {
                        tv_sm.setVisibility(View.VISIBLE);
                    } else {
                        tv_sm.setVisibility(View.INVISIBLE);
                    }

                    // The literal "暂无评分" is shown as is; any other rate value, null included, is
                    // shown after the "好评度：" prefix.
                    if (!"暂无评分".equals(userModel.data.rate)) {
                        tv_score.setText("好评度：" + userModel.data.rate);
                    } else {
                        tv_score.setText("暂无评分");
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
            }
        });
    }

    public void getIncome() {
        // Fills the two income labels from chargeIncome and waitIncome.
        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/income.do");
        parameter = new HashMap<>();
        // 头部session_id
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // 生成明文参数串
        String plaintext = RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel);
        requestParams.setBodyContent(plaintext);
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ChareCome chareCome = new Gson().fromJson(responseString, ChareCome.class);
                // A reply without data, or an empty income field, leaves the text already on
                // screen.
                if (chareCome.data == null) return;
                if (!TextUtils.isEmpty(chareCome.data.chargeIncome)) {
                    tv_hasMoney.setText(chareCome.data.chargeIncome);
                }
                if (!TextUtils.isEmpty(chareCome.data.waitIncome)) {
                    tv_getMoney.setText(chareCome.data.waitIncome);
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

    public void upLoad(File file) {
        // Sends the file as a multipart part named pic, without the session header or tel
        // encoding; on success it shows the returned pic_url at once and then calls changeHeadImg
        // with the returned file_id, so the view updates before the server records the new head
        // image.
        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUpload.do");
        requestParams.addBodyParameter("pic", file);
        requestParams.setMultipart(true);// 有上传文件时使用multipart表单, 否则上传原始文件流.

        x.http().post(requestParams, new EncryCommonCallBack() {

            @Override
            public void encrySuccess(String responseString) {
                PicResp picResp = new Gson().fromJson(responseString, PicResp.class);
                if (picResp != null && picResp.data != null) {
                    // Shows the new picture with the circular options from ImageUtils rather than
                    // getWholeOptions.
                    x.image().bind(iv_head, picResp.data.pic_url, ImageUtils.circleOptions);

                    String phtoId = picResp.data.file_id;

                    // Overwrites the shared requestParams inside the callback; from here on the
                    // retry callback would resend this request rather than the upload.
                    requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/changeHeadImg.do");
                    parameter = new HashMap<>();
                    // 头部session_id
                    requestParams.addHeader("session_id", BaseApplication.SESSIONID);
                    parameter.put("headImg", phtoId);
                    // 生成明文参数串
                    String plaintext = RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel);
                    requestParams.setBodyContent(plaintext);
                    x.http().post(requestParams, new EncryCommonCallBack() {
                        @Override
                        public void encrySuccess(String responseString) {
                            // Only success of the second request shows a toast; errors in either
                            // step produce no message here.
                            ToastUtil.showToast("头像上传成功！");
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

    public void getFinishCount() {
        // Posts for the finished-order count and shows it with a 单 suffix, so data "12" becomes
        // "12单"; empty data leaves the label unchanged.
        requestParams = new RequestParams(RequesterUtil.httpUrl + "worker/finishOrder.do");
        parameter = new HashMap<>();
        // 头部session_id
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // 生成明文参数串
        String plaintext = RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel);
        requestParams.setBodyContent(plaintext);
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // An empty body is skipped before parsing, since Gson returns null for empty input
                // and bean would then be null.
                if (!TextUtils.isEmpty(responseString)) {
                    SimpleBean bean = new Gson().fromJson(responseString, SimpleBean.class);
                    if (!TextUtils.isEmpty(bean.data)) {
                        tv_order_count.setText(bean.data + "单");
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
            }
        });

    }

    /**
     * Its success handler does nothing, and onRetry re-posts the current requestParams with this
     * same callback, so a retry goes to whichever request was built last and can repeat.
     */
    private Callback.CommonCallback<String> callback = new EncryCommonCallBack() {
        @Override
        public void encrySuccess(String result) {

        }

        /**
         * 出错后的重试方法
         */
        @Override
        public void onRetry() {
            x.http().post(requestParams, this);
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
    };

}
