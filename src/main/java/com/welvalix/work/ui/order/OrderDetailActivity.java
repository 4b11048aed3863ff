/*
 * Shows one order's detail page, using the orderId and orderDetailType taken from the launching
 * intent's "bundle" extra. getOrderDetal posts them to the server, and setOrderInfo fills the page
 * from the reply, with setBottomButton choosing the bottom bar from orderStatus, sometimes through
 * a second request (getBJflag, getJDflag) that finishes the label later. onClick then branches on
 * the text the button currently shows, so the labels written by setBottomButton, setOtherBottom
 * and the flag requests are the state that decides which action a tap starts. A receiver
 * registered in onCreate reloads the page on "com.baiyin.refreshOrder", and grabOrder, getJDSubmit
 * and accepOrder send that broadcast themselves after success. Every request reuses the shared
 * requestParams field and shows a loading dialog that its onFinished hides.
 */
package com.welvalix.work.ui.order;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalix.work.ActivityStack;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.BadSendBack;
import com.welvalix.work.model.DepositUtilBean;
import com.welvalix.work.model.GrabOrder;
import com.welvalix.work.model.OrderDetailBean;
import com.welvalix.work.model.Person;
import com.welvalix.work.model.ShareMsg;
import com.welvalix.work.model.SimpleBean;
import com.welvalix.work.ui.Insurance.InsuranceActivity;
import com.welvalix.work.ui.adapter.NormalPagerAdapter;
import com.welvalix.work.ui.user.ChargeActivity;
import com.welvalix.work.ui.user.UserInfoActvity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.DepositUtils;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.Logger;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_orderdetail)
public class OrderDetailActivity extends MPermissionsActivity {

    public static final int ORDER_DBJ = 3;
    public static final int TYPE_GRAB_ORDER = 10;
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_PRICE = 1;
    public static final int TYPE_YS_ORDER = 2;

    @ViewInject(R.id.ll_person)
    private View ll_person;
    @ViewInject(R.id.myListView_01)
    private ListView myListView01;
    @ViewInject(R.id.myListView_02)
    private ListView myListView02;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    /**
     * Grid of worksite pictures from baseOrder, filled by PicAdapter in setOrderInfo and hidden
     * when there are none.
     */
    @ViewInject(R.id.gv)
    GridView gv;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    /**
     * Main bottom button: its text is the key onClick switches on, and for the "我要接单" label its
     * tag holds 0 or 1 as set by getJDflag.
     */
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.tv_locDet)
    private TextView tv_locDet;
    @ViewInject(R.id.tv_person)
    private TextView tv_person;
    @ViewInject((R.id.tv_price))
    private TextView tv_price;
    @ViewInject(R.id.ll_detail)
    private View ll_detail;
    /**
     * Receives the quoted_price of the last quote item, which setOrderInfo treats separately from
     * the rest of the list.
     */
    @ViewInject(R.id.tv_pricecall)
    private TextView tv_pricecall;
    @ViewInject(R.id.iv_call)
    private ImageView iv_call;
    @ViewInject(R.id.ll_sgq)
    private View ll_sgq;
    @ViewInject(R.id.ll_sgz)
    private View ll_sgz;
    @ViewInject(R.id.ll_sgwc)
    private View ll_sgwc;
    @ViewInject(R.id.ll_ysd)
    private View ll_ysd;
    /**
     * The four gv_empty grids hold the acceptance pictures of picType 1, 2, 3 and 4, each inside
     * the section view of the same order (ll_sgq, ll_sgz, ll_sgwc, ll_ysd).
     */
    @ViewInject(R.id.gv_empty0)
    private GridView gv_empty0;
    @ViewInject(R.id.gv_empty1)
    private GridView gv_empty1;
    @ViewInject(R.id.gv_empty2)
    private GridView gv_empty2;
    @ViewInject(R.id.gv_empty3)
    private GridView gv_empty3;
    @ViewInject(R.id.tv_empty0)
    private TextView tv_empty0;
    @ViewInject(R.id.tv_empty1)
    private TextView tv_empty1;
    @ViewInject(R.id.tv_empty2)
    private TextView tv_empty2;
    @ViewInject(R.id.tv_empty3)
    private TextView tv_empty3;

    @ViewInject(R.id.tv_kuaidiorder)
    private TextView tv_kuaidiorder;
    @ViewInject(R.id.tv_comp)
    private TextView tv_com;
    @ViewInject(R.id.ysxi)
    private View ysxi;


    @ViewInject(R.id.ll_list)
    private View ll_list;

    @ViewInject(R.id.v_topLine)
    View v_topLine;
    @ViewInject(R.id.ll_ys)
    private View ll_ys;

    @ViewInject(R.id.tv_error)
    private TextView tv_error;

    @ViewInject(R.id.ll_kuaidi)
    private View ll_kuaidi;

    @ViewInject(R.id.tv_startTime)
    private TextView tv_startTime;

    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;

    @ViewInject(R.id.tv_yj)
    private TextView tv_yj;



    @ViewInject(R.id.tv_typeName)
    private TextView tv_typeName;

    /**
     * Second bottom bar with two buttons, shown by setOtherBottom; besides its looks, its
     * visibility tells onPaySuccess whether a finished payment should accept the order or grab it.
     */
    @ViewInject(R.id.ll_other)
    private View ll_ohter;

    @ViewInject(R.id.iv_kf_ohter)
    private ImageView iv_kf_other;
    @ViewInject(R.id.ll_common)
    private View ll_common;
    @ViewInject(R.id.gv_other)
    private GridView gv_other;

    /**
     * Right and left buttons of ll_ohter; onClick compares their exact texts with the ones
     * setOtherBottom writes, so the strings must stay in step.
     */
    @ViewInject(R.id.tv_ok_ohter)
    private TextView tv_ok_ohter;

    @ViewInject(R.id.tv_refuse_other)
    private TextView tv_refuse_other;
    /**
     * 其他订单信息
     */
    @ViewInject(R.id.ll_other_order)
    LinearLayout ll_other_order;

    ImageLoader loader;

    /**
     * Holds the value cached under "login.key" when the activity is created; the flag requests use
     * it as the encoding key and "我已到达" passes it on to Loc.
     */
    String tel;
    /**
     * 参数
     */
    RequestParams requestParams;

    /**
     * CALL_PHONE is requested with code 1 before the service contact is fetched; ACCESS_WIFI_STATE
     * is requested with code 0x2123123 before sharing. permissionSuccess routes on these codes.
     */
    final String[] PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};
    final String[] PERMISSIONSShare = new String[]{Manifest.permission.ACCESS_WIFI_STATE};

    private String orderId;
    private String orderDetailType;
    /**
     * Read from the "type" extra, staying -1 when the extra is absent.
     */
    public int type = -1;
    /**
     * setOrderInfo and each request method declare a local map with the same name, which hides
     * this field inside them.
     */
    private HashMap<Integer, ArrayList<OrderDetailBean.AcceptanceInfo>> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the first request so refresh broadcasts sent by this
        // screen's own actions reach it; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.baiyin.refreshOrder");

        filter.addAction("com.welvalix.dismisDialog");
        filter.addAction("com.welvalix.showDialog");
        registerReceiver(receiver, filter);
        loader = ImageLoader.getInstance();

        // The launching intent must carry a Bundle under "bundle"; without it getBundleExtra
        // returns null and the getString calls below throw.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        orderId = bundle.getString("orderId");
        orderDetailType = bundle.getString("orderDetailType");

        setAppTitle("订单详情");
        type = bundle.getInt("type", -1);

        // Read once here; later requests that encode with tel use this snapshot, while others read
        // the cache again each time.
        tel = ACache.get(getActivity()).getAsString("login.key");

        // Sharing is not started directly: the tap only asks for the Wi-Fi permission, and
        // getShareMsg runs from permissionSuccess once it is granted.
        setRightImg(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(PERMISSIONSShare, 0x2123123);
            }
        });

        // First load of the order; later loads come from the refresh broadcast.
        getOrderDetal();


    }

    /**
     * 获取订单详情
     */
    public void getOrderDetal() {
        // Both ids go into the body, encoded with the cached login key, and the session id goes in
        // a header, the same pattern every request in this class follows.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("orderDetailType", orderDetailType);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "orderDetails/info.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // The if has no braces and covers only showLoading: the dialog appears only while
        // ActivityStack reports this class as its last entry, so a reload triggered by the
        // broadcast while another screen is on top shows no spinner here.
        if (ActivityStack.getInstance().theLast() instanceof OrderDetailActivity)

            getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // The parsed data object is itself an OrderDetailBean; a reply with no data leaves
                // the page untouched.
                OrderDetailBean bean = new Gson().fromJson(responseString, OrderDetailBean.class);
                if (bean != null && bean.data != null)
                    setOrderInfo(bean.data);
            }

            @Override
            public void onRetry() {

            }

            // A failed request changes nothing on the page; onFinished still hides the loading
            // dialog.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hiding is skipped once the activity is finishing, as happens after accepOrder or
                // askAccespt call finish.
                if (!OrderDetailActivity.this.isFinishing())
                    getActivity().hideLoading();

            }
        };

        x.http().post(requestParams, commonCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Maps three broadcast actions to behaviour: reload the order, show the loading dialog, or
     * hide it, which lets other screens drive this page's spinner.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.baiyin.refreshOrder".equals(intent.getAction())) {
                getOrderDetal();
            } else if ("com.welvalix.showDialog".equals(intent.getAction())) {//展示
                showLoading();
            } else if ("com.welvalix.dismisDialog".equals(intent.getAction())) {
                hideLoading();
            }
        }
    };

    /**
     * Five ids share this handler; tv_ok, tv_ok_ohter and tv_refuse_other branch again on their
     * displayed text, so one button can start different actions depending on what setBottomButton
     * or the flag requests last wrote to it.
     */
    @Event({R.id.tv_kf, R.id.tv_ok, R.id.iv_kf_ohter, R.id.tv_refuse_other, R.id.tv_ok_ohter})
    private void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_kf:
                // Only asks for CALL_PHONE here; getKefu runs from permissionSuccess with code 1
                // after the grant, while iv_kf_ohter below calls getKefu with no permission step.
                requestPermission(PERMISSIONS, 1);
                break;
            case R.id.iv_kf_ohter:
                getKefu();
                break;
            case R.id.tv_refuse_other:
                // "拒绝接单" is the label setOtherBottom(false) writes and declines the order; any
                // other text, in practice "上传图片", opens AcceptNewActivity in TYPE_DUP mode for
                // this order.
                if ("拒绝接单".equals(tv_refuse_other.getText())) {
                    accepOrder("decline");

                } else {
                    bundle = new Bundle();
                    bundle.putInt("type", AcceptNewActivity.TYPE_DUP);
                    bundle.putString("orderId", orderId);
                    JumpClass.page(this, AcceptNewActivity.class, bundle);

                }
                break;
            case R.id.tv_ok_ohter:
                if ("确认接单".equals(tv_ok_ohter.getText())) {

                    // Deposit check for the "zp" case: the right button sends the returned
                    // DepositUtilBean to ChargeActivity, and onPaySuccess later accepts because
                    // ll_ohter is visible; onNoPay accepts at once.
                    DepositUtils.getInstance(this).getDialogString("zp",orderId).setListener(new DepositUtils.DepositListener() {
                        @Override
                        public void onClickLeft() {

                        }

                        @Override
                        public void onClickRight(DepositUtilBean bean) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", bean);
                            JumpClass.page(getActivity(),ChargeActivity.class,bundle);
                        }

                        @Override
                        public void onNoPay() {
                            accepOrder("accept");

                        }
                    });

                } else {
                    // Any other text here, in practice "申请验收", shows a choice: the left button
                    // opens AcceptNewActivity in TYPE_DUP mode and the right one posts askAccespt.
                    DialogUtils.showAcceptOrder(getActivity(), new DialogUtils.MessageDialogListener() {
                        @Override
                        public void onCancel(DialogInterface dialog, boolean isbtn) {

                        }

                        @Override
                        public void onClickLeft(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", AcceptNewActivity.TYPE_DUP);
                            bundle.putString("orderId", orderId);
                            JumpClass.page(getActivity(), AcceptNewActivity.class, bundle);
                        }

                        @Override
                        public void onClickRight(View view) {
                            askAccespt();
                        }
                    });
                }
                break;
            case R.id.tv_ok:
                // Concatenating with "" turns the CharSequence into a String so it can be used in
                // the string switch.
                String name = "" + ((TextView) view).getText();
                if (!TextUtils.isEmpty(name)) {
                    switch (name) {
                        // "待验收" and "重新验收" open the same TYPE_DUP screen; "补充图片" adds tab 2, and
                        // "申请验收" opens the TYPE_FIRST variant.
                        case "待验收":
                            bundle = new Bundle();
                            bundle.putInt("type", AcceptNewActivity.TYPE_DUP);
                            bundle.putString("orderId", orderId);
                            JumpClass.page(this, AcceptNewActivity.class, bundle);

                            break;
                        case "重新验收":
                            bundle = new Bundle();
                            bundle.putInt("type", AcceptNewActivity.TYPE_DUP);
                            bundle.putString("orderId", orderId);
                            JumpClass.page(this, AcceptNewActivity.class, bundle);

                            break;
                        case "补充图片":
                            bundle = new Bundle();
                            bundle.putInt("type", AcceptNewActivity.TYPE_DUP);
                            bundle.putString("orderId", orderId);
                            bundle.putInt("tab", 2);
                            JumpClass.page(this, AcceptNewActivity.class, bundle);

                            break;
                        case "申请验收":

                            bundle = new Bundle();
                            bundle.putInt("type", AcceptNewActivity.TYPE_FIRST);
                            bundle.putString("orderId", orderId);
                            JumpClass.page(this, AcceptNewActivity.class, bundle);

                            break;
                        // Deliberately a no-op: this label offers no action.
                        case "待确认":
                            break;
                        case "待报价":

                                // Deposit check for the "bj" case; unlike "zp" and "qd", both the
                                // right button and onNoPay open AskPriceActivity with type 1, so
                                // no charge screen is reached from here.
                                DepositUtils.getInstance(getActivity()).getDialogString("bj",orderId)
                                        .setListener(new DepositUtils.DepositListener() {
                                            @Override
                                            public void onClickLeft() {

                                            }

                                            @Override
                                            public void onClickRight(DepositUtilBean bean) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("orderId", orderId);
                                                bundle.putInt("type", 1);
                                                JumpClass.page(getActivity(), AskPriceActivity.class, bundle);
                                            }

                                            @Override
                                            public void onNoPay() {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("orderId", orderId);
                                                bundle.putInt("type", 1);
                                                JumpClass.page(getActivity(), AskPriceActivity.class, bundle);
                                            }
                                        });
                            break;
                        case "抢单":
                            //缴纳押金
                            DepositUtils.getInstance(this).getDialogString("qd",orderId).setListener(new DepositUtils.DepositListener() {
                                @Override
                                public void onClickLeft() {

                                }

                                @Override
                                public void onClickRight(DepositUtilBean bean) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bean", bean);
                                    JumpClass.page(getActivity(),ChargeActivity.class,bundle);
                                }

                                @Override
                                public void onNoPay() {
                                    grabOrder();
                                }
                            });

                            break;
                        case "我要接单":
                            // getJDflag writes this label and the tag together, so the tag is set
                            // whenever this case is reached; tag 0 submits, tag 1 (the grey
                            // button) does nothing.
                            if ((int) tv_ok.getTag() == 0)
                                getJDSubmit();
                            break;
                        case "我已到达":
                            // Only the right "确认到达" button acts, handing tel, orderId and the tag
                            // "arrive" to Loc.startLoc.
                            DialogUtils.showMessageDialog(getActivity(), "我已到达", new DialogUtils.MessageDialogListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, boolean isbtn) {

                                }

                                @Override
                                public void onClickLeft(View view) {

                                }

                                @Override
                                public void onClickRight(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tel", tel);
                                    bundle.putString("orderId", orderId);
                                    bundle.putString("tag", "arrive");
                                    Loc.startLoc(getActivity(), bundle);

                                }
                            }, "取消", "确认到达", false).show();

                            break;
                        case "我已出发":
                            // After confirmation opens InsuranceActivity with from set to "order",
                            // unlike the title-bar entry set in setBottomButton, which passes no
                            // from.
                            DialogUtils.showMessageDialog(getActivity(), "我已出发", new DialogUtils.MessageDialogListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, boolean isbtn) {

                                }

                                @Override
                                public void onClickLeft(View view) {

                                }

                                @Override
                                public void onClickRight(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderId", orderId);
                                    bundle.putString("from", "order");
                                    JumpClass.page(getActivity(), InsuranceActivity.class, bundle);
                                }
                            }, "取消", "确认出发", false).show();
                            break;
                    }
                }
                break;
        }
    }


    /**
     * Routes granted permissions by request code: the share code fetches share data, code 1
     * fetches the service contact. Exceptions from either are caught so a failure there does not
     * crash the page.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 0x2123123:
                try {
                    getShareMsg();
                } catch (Exception e) {

                    Log.d("lucifer", "权限获取失败----");
                }
                break;
            case 1:
                try {
                    getKefu();
                } catch (Exception e) {


                }
                break;
        }


    }


    /**
     * 打电话
     */
    private void call(String tel) {
        // An empty or null number places no call.
        if (!TextUtils.isEmpty(tel)) {
            // Removes only the exact three-character run "-)(", not each of those characters:
            // "010-)(123" becomes "010123", while "010-123" stays unchanged.
            tel = tel.replace("-)(", "");
            // ACTION_CALL dials without a confirmation screen and needs CALL_PHONE, which is why
            // tv_kf asks for that permission first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 获取客服信息
     */
    private void getKefu() {
        // Fetches the contact for this order and shows a dialog with the first returned entry's
        // mobile and name; an empty list shows nothing. The dialog's right button dials that
        // mobile through call.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/getByServiceUserInfo.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Person bean = new Gson().fromJson(responseString, Person.class);
                if (bean != null && bean.data != null && bean.data.size() > 0) {
                    DialogUtils.showKefu(getActivity(), bean.data.get(0).mobile, "(客服" + bean.data.get(0).name + "为你服务)", new DialogUtils.MessageDialogListener() {
                        @Override
                        public void onCancel(DialogInterface dialog, boolean isbtn) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickLeft(View view) {

                        }

                        @Override
                        public void onClickRight(View view) {
                            // bean is the parsed reply captured by this listener, so the number
                            // dialled is the one shown in the dialog.
                            call(bean.data.get(0).mobile);

                        }
                    }).show();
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

        x.http().post(requestParams, commonCallBack);
    }


    /**
     * 抢单
     */
    private void grabOrder() {
        // Posts the grab request and reports the result in a dialog whose title comes from
        // data.flag and whose body is the server message; a reply with no flag shows no dialog.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);

        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/orderGrab.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                GrabOrder order = new Gson().fromJson(responseString, GrabOrder.class);
                String title = "";
                boolean isSucess = false;
                if (order != null && order.data != null && !TextUtils.isEmpty(order.data.flag)) {

                    switch (order.data.flag) {
                        // Flag "0" counts as success and broadcasts a refresh, so this page's
                        // receiver reloads the order and its bottom bar. Flags "1" and "2" get a
                        // failure title; any other flag keeps an empty title but still shows the
                        // dialog.
                        case "0":
                            title = "抢单成功";
                            sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                            isSucess = true;
                            break;
                        case "1":
                            title = "抢单失败";


                            break;
                        case "2":
                            title = "抢单失败";

                            break;
                    }
                    DialogUtils.showMessageDialog(getActivity(), title, order.data.message, new DialogUtils.MessageDialogListener() {
                        @Override
                        public void onCancel(DialogInterface dialog, boolean isbtn) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickLeft(View view) {

                            // Only flag "2" leads somewhere: its left button opens
                            // UserInfoActvity.
                            if ("2".equals(order.data.flag)) {
                                JumpClass.page(getActivity(), UserInfoActvity.class);
                            }


                        }

                        @Override
                        public void onClickRight(View view) {
                        }
                    }, "我知道了", "我知道了", isSucess).show();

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

        x.http().post(requestParams, commonCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to UMShareAPI so the Umeng share flow started from this page gets its
        // callbacks.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置轮播图信息
     */
    private void setViewPagerData(final ArrayList<OrderDetailBean.OrderGraph> datas) {
        // Builds one page per OrderGraph entry; each page shows a loading icon until bigUrl is
        // bound, and adds a caption in parentheses only when picName is non-empty.
        ArrayList<View> views = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            final OrderDetailBean.OrderGraph data = datas.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.pager_image, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_image);

            TextView textView = (TextView) view.findViewById(R.id.tv_name);

            if (!TextUtils.isEmpty(data.picName))
                textView.setText("(" + data.picName + ")");

            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.mipmap.icon_loading);
            x.image().bind(iv, data.bigUrl, ImageUtils.recOptions);

            // A final copy of i is needed so each page's listener opens the viewer at its own
            // index in datas.
            final int pos = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowUtils.getInstance(getActivity()).showPhotoView(datas, pos);
                }
            });

            views.add(view);
        }

        viewpager.setAdapter(new NormalPagerAdapter(views));
        // A negative margin of 100 dp makes neighbouring pages overlap by that amount instead of
        // being spaced apart.
        viewpager.setPageMargin(ScreenUtils.dipToPixel(-100));
    }


    /**
     * 设置订单信息
     */
    private void setOrderInfo(final OrderDetailBean bean) {

        // An empty orderStatus leaves the bottom bar as it was, so a reload with no status keeps
        // the previous button.
        if (!TextUtils.isEmpty(bean.orderStatus)) {

            setBottomButton(bean.orderStatus);
        }
        // The picture pager section is hidden when orderGraph is null or empty; otherwise it is
        // rebuilt from the new list.
        if (bean.orderGraph == null || bean.orderGraph.isEmpty()) {
            ll_list.setVisibility(View.GONE);
        } else {
            ll_list.setVisibility(View.VISIBLE);
            setViewPagerData(bean.orderGraph);
        }

        if (bean.baseOrder != null) {
            // String concatenation shows a missing address or area as the text "null" rather than
            // throwing.
            setImageText("" + bean.baseOrder.workAddress);
            tv_city.setText(bean.baseOrder.provinceCityArea + "");
            if (!TextUtils.isEmpty(bean.baseOrder.remarks)) {

                tv_notice.setText(bean.baseOrder.remarks + "");
                tv_notice.setVisibility(View.VISIBLE);

            }
            // The order number shown is the orderId from the intent, not a value from the reply.
            tv_order.setText(orderId + "");

            // Worksite pictures show only when the list has at least one item; otherwise the grid
            // is hidden.
            if (bean.baseOrder.orderDetailWorksitePictures != null && bean.baseOrder.orderDetailWorksitePictures.size() > 0) {//有工地图片
                gv.setAdapter(new PicAdapter(bean.baseOrder.orderDetailWorksitePictures));
                gv.setVisibility(View.VISIBLE);
            } else {
                gv.setVisibility(View.GONE);
            }
            tv_typeName.setText(bean.baseOrder.orderType);


        }
        if (bean.constructTime != null) {
            tv_startTime.setText("施工时间：" + bean.constructTime.work_start_time);//施工开始时间
            tv_yj.setText(bean.constructTime.dayOrNight);
        }
        if (bean.priceInfo != null) {
            if (!TextUtils.isEmpty(bean.priceInfo.totalPrice)) {
                tv_price.setVisibility(View.VISIBLE);
                tv_price.setText(bean.priceInfo.totalPrice);
            } else {
                tv_price.setVisibility(View.GONE);

            }

            /**
             * 报价信息
             */
            if (bean.priceInfo.orderQuotedItemDetails != null && bean.priceInfo.orderQuotedItemDetails.size() > 1) {
                ll_detail.setVisibility(View.VISIBLE);
                tv_pricecall.setText(bean.priceInfo.orderQuotedItemDetails.get(bean.priceInfo.orderQuotedItemDetails.size() - 1).quoted_price + "");
                bean.priceInfo.orderQuotedItemDetails.remove(bean.priceInfo.orderQuotedItemDetails.size() - 1);
                myListView02.setAdapter(new ListAdapter(bean.priceInfo.orderQuotedItemDetails));
            } else {
                ll_detail.setVisibility(View.GONE);
            }

        }
        if (bean.attributeOrder != null) {//订单属性

            /**
             * 项目经理
             */
            if (!TextUtils.isEmpty(bean.attributeOrder.localPrincipalName)) {
                ll_person.setVisibility(View.VISIBLE);
                tv_person.setText(bean.attributeOrder.localPrincipalName + ":" + bean.attributeOrder.localPrincipalTel);

                iv_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        call(bean.attributeOrder.localPrincipalTel);
                    }
                });
            } else {
                ll_person.setVisibility(View.GONE);

            }
            /**
             * 订单属性
             */
            if (bean.attributeOrder.orderAttribute != null && bean.attributeOrder.orderAttribute.size() > 0) {
                v_topLine.setVisibility(View.VISIBLE);
                myListView01.setAdapter(new ListAdapter(bean.attributeOrder.orderAttribute));
            }

        } else {
            v_topLine.setVisibility(View.GONE);
            ll_person.setVisibility(View.GONE);
        }
        /**
         * 不合格原因
         */
        if (bean.acceptanceInfo != null) {

            if (!TextUtils.isEmpty(bean.acceptanceInfo.notAcceptanceReason)) {
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("不合格原因：" + bean.acceptanceInfo.notAcceptanceReason);
            } else {
                tv_error.setVisibility(View.GONE);
            }

        } else {
            tv_error.setVisibility(View.GONE);
        }


        // The acceptance area follows acceptanceInfo itself; the courier block shows only with
        // expressInfoMap, and the picture sections only with acceptanceBeanInOrderDetailPages.
        if (bean.acceptanceInfo != null) {
            ll_ys.setVisibility(View.VISIBLE);

            if (bean.acceptanceInfo.expressInfoMap != null) {

                ysxi.setVisibility(View.VISIBLE);
                ll_kuaidi.setVisibility(View.VISIBLE);

                tv_kuaidiorder.setText(bean.acceptanceInfo.expressInfoMap.expressOrderId + "");
                tv_com.setText(bean.acceptanceInfo.expressInfoMap.expressCompanyName + "");

            } else {
                ll_kuaidi.setVisibility(View.GONE);
            }
            // Sorts the pictures into buckets by picType 1, 2, 3, 4 and 9; any other picType is
            // dropped and never shown.
            if (bean.acceptanceInfo.acceptanceBeanInOrderDetailPages != null) {//验收订单信息
                ysxi.setVisibility(View.VISIBLE);
                ArrayList<OrderDetailBean.AcceptanceInfo> beforePics = new ArrayList<>();
                ArrayList<OrderDetailBean.AcceptanceInfo> doingPics = new ArrayList<>();
                ArrayList<OrderDetailBean.AcceptanceInfo> completedPics = new ArrayList<>();
                ArrayList<OrderDetailBean.AcceptanceInfo> formPics = new ArrayList<>();
                ArrayList<OrderDetailBean.AcceptanceInfo> otherPics = new ArrayList<>();
                HashMap<Integer, ArrayList<OrderDetailBean.AcceptanceInfo>> map = new HashMap<>();
                for (final OrderDetailBean.AcceptanceInfo curBean : bean.acceptanceInfo.acceptanceBeanInOrderDetailPages) {

                    //施工前
                    if (1 == curBean.picType) {
                        beforePics.add(curBean);
                    } else if (2 == curBean.picType) {//施工中图片
                        doingPics.add(curBean);
                    } else if (3 == curBean.picType) {//施工完成图片
                        completedPics.add(curBean);
                    } else if (4 == curBean.picType) {//验收单
                        formPics.add(curBean);
                    } else if (9 == curBean.picType) {//其他
                        otherPics.add(curBean);
                    }


                }
                // A bucket with no pictures hides its whole section, heading included. A bucket
                // with pictures shows its section and grid, so sections never show up empty.
                if (beforePics.size() > 0) {
                    ll_sgq.setVisibility(View.VISIBLE);
                    gv_empty0.setVisibility(View.VISIBLE);
                    gv_empty0.setAdapter(new AcceptanceInfoAdapter(beforePics));
                } else {
                    ll_sgq.setVisibility(View.GONE);
                }
                if (doingPics.size() > 0) {
                    ll_sgz.setVisibility(View.VISIBLE);
                    gv_empty1.setVisibility(View.VISIBLE);
                    gv_empty1.setAdapter(new AcceptanceInfoAdapter(doingPics));
                } else {
                    ll_sgz.setVisibility(View.GONE);
                }
                if (completedPics.size() > 0) {
                    ll_sgwc.setVisibility(View.VISIBLE);
                    tv_empty2.setVisibility(View.GONE);
                    gv_empty2.setVisibility(View.VISIBLE);
                    gv_empty2.setAdapter(new AcceptanceInfoAdapter(completedPics));
                } else {
                    ll_sgwc.setVisibility(View.GONE);

                }

                if (formPics.size() > 0) {
                    ll_ysd.setVisibility(View.VISIBLE);
                    gv_empty3.setVisibility(View.VISIBLE);
                    gv_empty3.setAdapter(new AcceptanceInfoAdapter(formPics));
                } else {
                    ll_ysd.setVisibility(View.GONE);
                }

                // Type 9 pictures use ll_other_order as their section, with gv_other inside it.
                if (otherPics.size() > 0) {
                    ll_other_order.setVisibility(View.VISIBLE);
                    gv_other.setAdapter(new AcceptanceInfoAdapter(otherPics));
                } else {
                    ll_other_order.setVisibility(View.GONE);
                }

            }
        } else {
            ll_ys.setVisibility(View.GONE);
        }
    }

    /**
     * 获取分享信息
     */
    private void getShareMsg() {
        // Fetches share data for this order and passes it to share; no data means nothing is
        // shared. Both onError and onFinished hide the loading dialog.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);

        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/orderDetailShare.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ShareMsg bean = new Gson().fromJson(responseString, ShareMsg.class);
                if (bean != null && bean.data != null)
                    share(bean.data);
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getActivity().hideLoading();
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
     * Grid adapter for worksite pictures. The list passed in replaces the field's initial empty
     * list, and items are tracked by position only, as getItem returns null and getItemId 0.
     */
    class PicAdapter extends BaseAdapter {
        ArrayList<OrderDetailBean.BaseOrder.OrderDetailWorksitePictures> picInfos = new ArrayList<>();

        public PicAdapter(ArrayList datas) {
            picInfos = datas;
        }

        @Override
        public int getCount() {
            return picInfos.size();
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

            // A new view is built on every call because convertView is not reused.
            ImageView imageView = new ImageView(getActivity());
            // Three square tiles fit a row, each a third of the screen width less 10 dp: if
            // dipToPixel(10) gives 30 on a 1080-px-wide screen, each tile is 360 − 30 = 330 px
            // square.
            int wh = ScreenUtils.getScreenWidth(getActivity()) / 3 - ScreenUtils.dipToPixel(10);
            imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
            final OrderDetailBean.BaseOrder.OrderDetailWorksitePictures bean = picInfos.get(position);

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            x.image().bind(imageView, bean.smallPic, ImageUtils.recOptions);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the whole list and the tapped position, so it can page
                    // through all worksite pictures.
                    PopupWindowUtils.getInstance(getActivity()).showPhotoView(picInfos, position);
                }
            });

            return imageView;
        }
    }

    /**
     * 订单属性适配器
     */
    class ListAdapter extends BaseAdapter {
        /**
         * Shared by the attribute list and the quote list: getView checks each item's runtime
         * type, treating quote items as name plus origin_quantity and casting everything else to
         * an attribute with name plus value.
         */
        ArrayList orderAttributes = new ArrayList();

        public ListAdapter(ArrayList datas) {
            orderAttributes = datas;
        }

        @Override
        public int getCount() {
            return orderAttributes.size();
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

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_detail01, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
            View line = view.findViewById(R.id.line);
            Object bean = orderAttributes.get(position);
            if (bean instanceof OrderDetailBean.PriceInfo.OrderQuotedItemDetails) {
                OrderDetailBean.PriceInfo.OrderQuotedItemDetails curBean = (OrderDetailBean.PriceInfo.OrderQuotedItemDetails) bean;
                tv_name.setText(curBean.name + "");
                tv_value.setText(curBean.origin_quantity + "");
            } else {
                OrderDetailBean.AttributeOrder.OrderAttribute curBean = (OrderDetailBean.AttributeOrder.OrderAttribute) bean;
                tv_name.setText(curBean.name + "");
                tv_value.setText(curBean.value + "");
            }

            // The divider is hidden on the last row only; with three rows, position 2 shows none.
            if (position == orderAttributes.size() - 1)
                line.setVisibility(View.GONE);
            else line.setVisibility(View.VISIBLE);

            return view;
        }
    }


    /**
     * 验收单图片适配器
     */
    class AcceptanceInfoAdapter extends BaseAdapter {
        /**
         * Acceptance picture tile: the image uses the same square size as PicAdapter, with a "不合格"
         * label pinned to its top-right corner.
         */
        ArrayList<OrderDetailBean.AcceptanceInfo> picInfos = new ArrayList<>();

        public AcceptanceInfoAdapter(ArrayList datas) {
            picInfos = datas;
        }

        @Override
        public int getCount() {
            return picInfos.size();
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
            RelativeLayout rl = new RelativeLayout(getActivity());

            ImageView imageView = new ImageView(getActivity());
            int wh = ScreenUtils.getScreenWidth(getActivity()) / 3 - ScreenUtils.dipToPixel(10);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(wh, wh));
            final OrderDetailBean.AcceptanceInfo bean = picInfos.get(position);

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            TextView tv=new TextView(getActivity());
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            tv.setText("不合格");
            tv.setPadding(6,3,3,6);
            tv.setTextSize(13);
            tv.setTextColor(0xff333333);
            tv.setBackgroundResource(R.drawable.shape_rec_order_detail);
            rl.addView(imageView);
            rl.addView(tv,lp);
            // The label shows only when status is "2"; otherwise it is made INVISIBLE, keeping its
            // space. status must be non-null, since equals is called on it.
            if(bean.status.equals("2")){
                tv.setVisibility(View.VISIBLE);
            }else{
                tv.setVisibility(View.INVISIBLE);
            }
            // The tile loads bigPic, while worksite tiles load smallPic.
            x.image().bind(imageView, bean.bigPic, ImageUtils.recOptions);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowUtils.getInstance(getActivity()).showPhotoView(picInfos, position);
                }
            });

            return rl;
        }
    }


    /**
     * 设置 顶部图文混排
     */
    public void setImageText(String detail) {
        // The four characters of "face" are covered by an ImageSpan over 0..4, so the shop icon
        // replaces them, and the address is appended after a space. Any exception leaves tv_locDet
        // as it was.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_shop);
            ImageSpan imageSpan = new ImageSpan(OrderDetailActivity.this, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
            SpannableString spannableString = new SpannableString("face");
            spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_locDet.setText(spannableString);
            tv_locDet.append(" " + detail);
        } catch (Exception e) {

        }

    }

    /**
     * Runs on the main thread for String events posted on the EventBus; only "action_pay_sucess"
     * acts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPaySuccess(String str) {
        if ("action_pay_sucess".equals(str)) {
            Logger.d("lucifer", "支付成功---");

            //如果是抢单支付--直接调用抢单借口 否则调用接单接口
            if(ll_ohter.getVisibility() == View.VISIBLE){
                accepOrder("accept");
            }else {
                Logger.d("lucifer", "支付成功-进行抢单--");

                grabOrder();
            }

        }
    }


    /**
     * 申请验收
     */
    public void askAccespt() {
        // On success this toasts, broadcasts "com.welvalix.ChangTab" with tab 2, opens
        // MainActivity and finishes this page; a failure only hides the loading dialog.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/applyCAA_single.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        showLoading();
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {

                ToastUtil.showToast("申请验收成功~");
                Intent intent = new Intent("com.welvalix.ChangTab");
                intent.putExtra("tab", 2);
                sendBroadcast(intent);
              JumpClass.page(getActivity(), MainActivity.class);
              finish();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getActivity().hideLoading();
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
     * 设置其他类型
     */
    public void setOtherBottom(boolean isAccpet) {
        // Swaps the common bar for the two-button bar. true writes "申请验收" and "上传图片", false writes
        // "确认接单" and "拒绝接单"; onClick matches these exact strings.
        ll_ohter.setVisibility(View.VISIBLE);
        ll_common.setVisibility(View.GONE);

        if (isAccpet) {
            tv_ok_ohter.setText("申请验收");
            tv_refuse_other.setText("上传图片");
            tv_ok_ohter.setTextColor(0xff333333);
            tv_ok_ohter.setBackgroundColor(0xfffead00);
            tv_refuse_other.setTextColor(0xff333333);
            tv_refuse_other.setBackgroundColor(0xfffece00);

        } else {
            tv_ok_ohter.setText("确认接单");
            tv_refuse_other.setText("拒绝接单");
            tv_ok_ohter.setTextColor(0xffffffff);
            tv_ok_ohter.setBackgroundColor(0xffffcc00);
            tv_refuse_other.setBackgroundColor(0xffadadad);
            tv_refuse_other.setTextColor(0xffffffff);
        }
    }


    /**
     * 设置底部按钮
     */
    public void setBottomButton(String status) {
        // Resets to the common bar first, so only the statuses that call setOtherBottom end up
        // with the two-button bar. A status not listed below leaves tv_ok's text and colours as
        // they were.
        ll_ohter.setVisibility(View.GONE);
        ll_common.setVisibility(View.VISIBLE);


        switch (status) {
            case "yjd_detail":
                setOtherBottom(true);
                // For these statuses the title bar's second image opens InsuranceActivity with
                // only the orderId.
                setRightImg2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        JumpClass.page(getActivity(), InsuranceActivity.class, bundle);

                    }
                });
                break;
            case "second_ys_detail":
                setOtherBottom(true);
                setRightImg2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        JumpClass.page(getActivity(), InsuranceActivity.class, bundle);

                    }
                });
                break;
            case "djd_detail":
                setOtherBottom(false);
                // Repeats what setOtherBottom(false) already did, keeping the common bar hidden.
                ll_common.setVisibility(View.GONE);
                break;
            case "qd_detail":
                tv_ok.setTextColor(0xff524122);
                tv_ok.setBackgroundColor(0xfffec308);
                tv_ok.setText("抢单");
                break;
            case "bj_detail":
                // The label is filled later by the flag reply; until it arrives tv_ok keeps its
                // previous text.
                getBJflag();
                break;
            case "djd_detail_fake":
                //虚拟接单 判断是否待接单
                getJDflag();
                break;
            case "yjd_detail_cf":
                tv_ok.setTextColor(0xff524122);
                tv_ok.setBackgroundColor(0xfffec308);
                tv_ok.setText("我已出发");
                break;
            case "yjd_detail_dd":
                tv_ok.setTextColor(0xff524122);
                tv_ok.setBackgroundColor(0xfffec308);
                tv_ok.setText("我已到达");
                //我已到达
                setRightImg2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        JumpClass.page(getActivity(), InsuranceActivity.class, bundle);

                    }
                });
                break;
            case "dys_detail":
                tv_ok.setText("补充图片");
                tv_ok.setTextColor(0xff524122);
                tv_ok.setBackgroundColor(0xfffec308);
                break;
            case "lose_detail":
                tv_ok.setText("失效订单");
                tv_ok.setTextColor(0xffffffff);
                tv_ok.setBackgroundColor(0xff717170);
                break;
            case "over_detail":
                tv_ok.setText("已完成");
                tv_ok.setTextColor(0xffffffff);
                tv_ok.setBackgroundColor(0xff717170);
                break;


        }
    }

    /**
     * 获取标记
     */
    public void getJDflag() {
        // Reads whether this order can be taken: data "1" gives a grey button with tag 1, which
        // onClick ignores, and any other value gives the yellow button with tag 0, which submits.
        // A reply with no data leaves tv_ok unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/wantReceivingOrderFlag.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, tel));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                BadSendBack bean = new Gson().fromJson(responseString, BadSendBack.class);
                if (bean != null && bean.data != null) {
                    if ("1".equals(bean.data)) {    //接单
                        tv_ok.setText("我要接单");
                        tv_ok.setTextColor(0xffffffff);
                        tv_ok.setTag(1);
                        tv_ok.setBackgroundColor(0xff717170);
                    } else {
                        tv_ok.setText("我要接单");
                        tv_ok.setTag(0);
                        tv_ok.setTextColor(0xff524122);
                        tv_ok.setBackgroundColor(0xfffec308);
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


                getActivity().hideLoading();
            }
        };

        x.http().post(requestParams, commonCallBack);
    }

    /**
     * 获取按钮标记
     */
    public void getBJflag() {
        // data "1" gives the grey "待确定" label, for which onClick has no case, so a tap does
        // nothing; any other value gives "待报价", which starts the quote flow.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "workerQuote/workerQuoteFlag.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, tel));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                BadSendBack bean = new Gson().fromJson(responseString, BadSendBack.class);
                if (bean != null && bean.data != null) {
                    if ("1".equals(bean.data)) {
                        tv_ok.setText("待确定");
                        tv_ok.setTextColor(0xffffffff);
                        tv_ok.setBackgroundColor(0xff717170);
                    } else {
                        tv_ok.setText("待报价");
                        tv_ok.setTextColor(0xff524122);
                        tv_ok.setBackgroundColor(0xfffec308);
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


                getActivity().hideLoading();
            }
        };

        x.http().post(requestParams, commonCallBack);
    }

    /**
     * 提交接单
     */
    public void getJDSubmit() {
        // Posts the request to take the order, toasts the server's message when the reply carries
        // one, and then broadcasts a refresh so the page reloads and getJDflag runs again.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/myWantReceivingOrder.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, tel));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                //刷新接面
                if (!TextUtils.isEmpty(responseString)) {
                    SimpleBean simpleBean = new Gson().fromJson(responseString, SimpleBean.class);
                    if (!TextUtils.isEmpty(simpleBean.data))
                        ToastUtil.showToast(simpleBean.data);
                }
                sendBroadcast(new Intent("com.baiyin.refreshOrder"));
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

        x.http().post(requestParams, commonCallBack);
    }


    /**
     * Sends the worker's answer as flag, "accept" or "decline" as passed by onClick and
     * onPaySuccess, for the order on this page.
     */
    public void accepOrder(final String accept) {

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("flag", accept);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/djd_affirmResult.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(map, ACache.get(getActivity()).getAsString("login.key")));
        requestParams.setMultipart(true);

        requestParams.addHeader("session_id", BaseApplication.SESSIONID);

        showLoading();
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {

                // Accepting refreshes listeners, broadcasts "com.welvalix.ChangTab" with tab 1 and
                // closes the page right away; declining keeps the page open until either dialog
                // button refreshes and finishes it.
                if (accept.equals("accept")) {
                    sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                    Intent intent = new Intent("com.welvalix.ChangTab");
                    intent.putExtra("tab", 1);
                    sendBroadcast(intent);
                    finish();
                } else {
                    DialogUtils.showMessageDialog(getActivity(), "您已拒绝接单，客服将重新安排其他师傅进行施工！", new DialogUtils.MessageDialogListener() {
                        @Override
                        public void onCancel(DialogInterface dialog, boolean isbtn) {

                        }

                        @Override
                        public void onClickLeft(View view) {

                            sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                            finish();

                        }

                        @Override
                        public void onClickRight(View view) {

                            sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                            finish();
                        }
                    }, "我知道了", "我知道了", true).show();
                }


            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getActivity().hideLoading();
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
}
