/*
 * Binds order rows for a worker's order list. Each OrderBean row shows weather, address, price,
 * remarks and photos, plus a status badge or action button chosen from the order's jumpKeyword and
 * the tab index pos. Taps open the order detail, express tracking or a route map, or start network
 * calls: grabbing an order, reporting departure or arrival with coordinates, and fetching an
 * order's coordinates. Each request posts an encoded parameter map with a session header through
 * xUtils and wraps the call in the host's loading indicator, so the adapter's context must be a
 * BaseActivity. A grab that needs a deposit payment is resumed later from an EventBus event, using
 * the orderId remembered in a field.
 */
package com.welvalix.work.ui.fragment.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.map3d.demo.route.RouteActivity;
import com.welvalix.work.BaseActivity;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.R;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.ArriveData;
import com.welvalix.work.model.DepositUtilBean;
import com.welvalix.work.model.GrabOrder;
import com.welvalix.work.model.LocationInfo;
import com.welvalix.work.model.OrderBean;
import com.welvalix.work.ui.Insurance.InsuranceActivity;
import com.welvalix.work.ui.express.ExpressActivity;
import com.welvalix.work.ui.order.Loc;
import com.welvalix.work.ui.order.OrderDetailActivity;
import com.welvalix.work.ui.user.ChargeActivity;
import com.welvalix.work.ui.user.UserInfoActvity;
import com.welvalix.work.utils.DepositUtils;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * BaseQuickAdapter calls convert for each row it shows and reuses row views, which is why most
 * views below are set visible or gone in both branches rather than only one.
 */
public class OrderAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {
    /**
     * 定义Footer类型常量
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Tab index this adapter serves. convert compares it with 0 and OrderFragment.ORDER_COMPLETE,
     * and orderDetailType turns it into the detail type sent to OrderDetailActivity.
     */
    int pos;
    ArrayList<ServiceConnection> connections = new ArrayList<>();
    /**
     * Same list the base adapter shows. setNewData reassigns it so the first-row divider check in
     * convert sees the current list.
     */
    List<OrderBean> data;
    /**
     * Phone number handed to every request encoder and to the arrival location bundle.
     */
    String tel;

    public OrderAdapter(int layoutResId, List<OrderBean> data, int pos, String tel) {
        super(layoutResId, data);
        this.data = data;
        this.pos = pos;
        this.tel = tel;
        // Registers with EventBus so onPaySuccess can resume a grab after a deposit payment.
        EventBus.getDefault().register(this);
    }

    @Override
    public int addFooterView(View footer) {
        // Delegates unchanged to BaseQuickAdapter and returns its result.
        return super.addFooterView(footer);
    }

    @Override
    public void setNewData(List<OrderBean> data) {
        super.setNewData(data);
        // Keeps the local reference in step with the list the base adapter now shows.
        this.data = data;
    }

    /**
     * Weather dates arrive as year-month-day and are shown as month-day; both formatters are
     * shared by every bind.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat curSdf = new SimpleDateFormat("MM-dd");

    @Override
    protected void convert(BaseViewHolder helper, OrderBean item) {
        //加载天气
        OrderBean.Weather weather = item.weather;
        // The weather block shows only when there is a weather object with a non-empty
        // temperature; otherwise the whole block is hidden.
        if (null != weather && !TextUtils.isEmpty(weather.temperature)) {
            helper.getView(R.id.ll_weather).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.tv_local)).setText(weather.cityName);
            ((TextView) helper.getView(R.id.tv_weather)).setText(weather.info);
            if (!TextUtils.isEmpty(weather.searchDate)) {
                try {
                    // The reformatted text is written back into the bean. On a later bind of the
                    // same item, parse then throws on the month-day text and the catch leaves it
                    // as is; any other unparsable date is likewise shown raw.
                    Date date = sdf.parse(weather.searchDate);
                    String cur = curSdf.format(date);
                    weather.searchDate = cur;
                } catch (Exception e) {

                }
            }
            ((TextView) helper.getView(R.id.tv_time)).setText(weather.searchDate);

            if (!TextUtils.isEmpty(weather.iconUrl)) {
                // The icon is loaded only when a URL exists.
                x.image().bind((ImageView) helper.getView(R.id.iv_weather), weather.iconUrl, ImageUtils.recOptions);
            }
            ((TextView) helper.getView(R.id.tv_temp)).setText(weather.temperature);
        } else {
            helper.getView(R.id.ll_weather).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(item.expressId)) {
            helper.getView(R.id.tv_wuliu).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_wuliu).setVisibility(View.VISIBLE);
            // The express link appears only for orders with an expressId, and opens tracking with
            // both expressId and orderId.
            helper.getView(R.id.tv_wuliu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expressId", item.expressId);
                    bundle.putString("orderId", item.orderId);
                    JumpClass.page(mContext, ExpressActivity.class, bundle);
                }
            });
        }

        // Price text is hidden when workerTotalPrice is empty and shown with the value otherwise,
        // so each bind decides it afresh.
        if (TextUtils.isEmpty(item.workerTotalPrice)) {
            helper.getView(R.id.tv_price).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_price).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.tv_price)).setText(item.workerTotalPrice);
        }

        ((TextView) helper.getView(R.id.tv_city)).setText(item.areaDesc);
        // Tapping the city fetches the order's coordinates from the server and, on success, opens
        // the route map.
        helper.getView(R.id.tv_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation(item.orderId);
            }
        });
        ((TextView) helper.getView(R.id.tv_locDet)).setText(item.workAddress + "  " + item.storeName);
        //加载订单备注
        if (TextUtils.isEmpty(item.remarks)) {
            // The remarks line follows the same rule: hidden when empty, otherwise shown with the
            // text.
            helper.getView(R.id.tv_notice).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_notice).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.tv_notice)).setText(item.remarks);
        }
        ((TextView) helper.getView(R.id.tv_startTime)).setText("施工时间：" + item.workStartTime);
        ((TextView) helper.getView(R.id.tv_yj)).setText(item.dayOrNight);

        // The divider shows only on the first item of a non-empty list, and only when pos is not
        // 0. The item is compared by reference with getItem(0), so an equal but different bean
        // does not count as first.
        if (data != null && data.size() > 0 && item == getItem(0)) {
            if (pos == 0) {
                helper.getView(R.id.v_line).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.v_line).setVisibility(View.VISIBLE);
            }
        } else {
            helper.getView(R.id.v_line).setVisibility(View.GONE);
        }


        //已完成处理
        if (pos == OrderFragment.ORDER_COMPLETE) {
            // Completed tab: the action button is hidden and the completed badge is always shown,
            // whatever jumpKeyword holds.
            helper.getView(R.id.tv_go).setVisibility(View.GONE);
            helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_ywc);
            helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
        } else {
            if (pos == 0) {
                // Only in tab 0 does an orderFlag of 1 show the iv_zp marker. In other tabs this
                // code does not change the marker, so the check below reads the visibility the
                // view already has.
                if (1 == item.orderFlag) {
                    helper.getView(R.id.iv_zp).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.iv_zp).setVisibility(View.GONE);
                }

            }
            // The action button is set up only when the order has a keyword and the "zp" marker is
            // not set visible on this row.
            if (!TextUtils.isEmpty(item.jumpKeyword) && helper.getView(R.id.iv_zp).getVisibility() != View.VISIBLE) {
                // The button is made visible first. Each listed status keyword below hides it
                // again and shows a badge instead; only an unlisted keyword keeps it as a text
                // button.
                helper.getView(R.id.tv_go).setVisibility(View.VISIBLE);
                if ("验收不合格".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_order_bhg);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("抢单失败".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_lose);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("已拒接".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_order_refuse);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("未完成".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_uncom);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("未选中".equals(item.jumpKeyword) || "报价未选中".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_unselected);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("待确认".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_dqr);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("施工中".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_order_sgz);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("待报价".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_order_dbj);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else if ("待验收".equals(item.jumpKeyword)) {
                    helper.getView(R.id.tv_go).setVisibility(View.GONE);
                    helper.getView(R.id.tv_rightImg).setBackgroundResource(R.mipmap.icon_order_dys);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.VISIBLE);
                } else {
                    // Unlisted keyword, such as "我已出发", "我已到达" or "去抢单": the button shows the
                    // keyword itself in dark grey on the order shape, and the badge is hidden.
                    helper.getView(R.id.tv_go).setBackgroundResource(R.drawable.shape_rec_order);
                    ((TextView) helper.getView(R.id.tv_go)).setTextColor(0xff333333);
                    ((TextView) helper.getView(R.id.tv_go)).setText(item.jumpKeyword);
                    helper.getView(R.id.tv_rightImg).setVisibility(View.GONE);
                }
                // The listener is attached for every keyword, but only the four cases below act. A
                // tap with any other keyword builds a Bundle and does nothing else.
                helper.getView(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The enclosing emptiness check means jumpKeyword is non-null here, so the
                        // string switch cannot throw.
                        switch (item.jumpKeyword) {
                            case "待报价":
                                bundle.putString("orderId", item.orderId);
                                bundle.putString("orderDetailType", orderDetailType(pos));
                                bundle.putInt("type", 1);
                                JumpClass.page(mContext, OrderDetailActivity.class, bundle);
                                break;
                            case "我已出发":
                                // Departure is confirmed in a dialog. The right button opens
                                // InsuranceActivity with from set to order; cancel and the left
                                // button do nothing.
                                DialogUtils.showMessageDialog((Activity) mContext, "我已出发",
                                        new DialogUtils.MessageDialogListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog, boolean isbtn) {

                                            }

                                            @Override
                                            public void onClickLeft(View view) {

                                            }

                                            @Override
                                            public void onClickRight(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("orderId", item.orderId);
                                                bundle.putString("from", "order");
                                                JumpClass.page(mContext, InsuranceActivity.class, bundle);
                                            }
                                        }, "取消", "确认出发", false).show();
                                break;
                            case "我已到达":
                                // Arrival is confirmed in a dialog. The right button starts a
                                // location lookup through Loc.startLoc with tel, orderId and the
                                // tag arrive.
                                DialogUtils.showMessageDialog((Activity) mContext, "我已到达",
                                        new DialogUtils.MessageDialogListener() {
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
                                                bundle.putString("orderId", item.orderId);
                                                bundle.putString("tag", "arrive");
                                                Loc.startLoc(mContext, bundle);
                                            }
                                        }, "取消", "确认到达", false).show();
                                break;
                            case "去抢单":
                                // Remembered so onPaySuccess can grab the same order after a
                                // deposit is paid through ChargeActivity.
                                orderId = item.orderId;
                                // Deposit check before grabbing. onClickRight sends the user to
                                // top up with the returned bean, onNoPay grabs at once, and the
                                // left button does nothing.
                                DepositUtils.getInstance(mContext).getDialogString("qd", item.orderId).setListener(new DepositUtils.DepositListener() {
                                    @Override
                                    public void onClickLeft() {

                                    }

                                    @Override
                                    public void onClickRight(DepositUtilBean bean) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("bean", bean);
                                        JumpClass.page(mContext, ChargeActivity.class, bundle);
                                    }

                                    @Override
                                    public void onNoPay() {
                                        grabOrder(item.orderId);

                                    }
                                });
                                break;
                        }
                    }
                });
            } else {
                // With no keyword, or with the iv_zp marker showing, neither the button nor the
                // badge is shown.
                helper.getView(R.id.tv_go).setVisibility(View.GONE);
                helper.getView(R.id.tv_rightImg).setVisibility(View.GONE);
            }
        }

        ((TextView) helper.getView(R.id.tv_typeName)).setText(item.typeName);
        // The photo grid gets a new PicAdapter on every bind, with one cell per picture.
        if (item.picList != null && item.picList.size() > 0) {
            helper.getView(R.id.gv).setVisibility(View.VISIBLE);
            ((GridView) helper.getView(R.id.gv)).setAdapter(new PicAdapter(item.picList));
        } else {
            helper.getView(R.id.gv).setVisibility(View.GONE);
        }


        // A tap on the whole row always opens OrderDetailActivity, and the keyword picks the
        // extras. A null keyword is mapped to empty text, so the switch does not throw and falls
        // to default.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转之前判断跳哪一个
                switch (item.jumpKeyword == null ? "" : item.jumpKeyword) {
                    // The departure and arrival states send orderId, detail type and keyword but
                    // no type extra.
                    case "我已到达":
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", item.orderId);
                        bundle.putString("orderDetailType", orderDetailType(pos));
                        bundle.putString("keyword", item.jumpKeyword);
                        JumpClass.page(mContext, OrderDetailActivity.class, bundle);
                        break;
                    case "我已出发":
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("orderId", item.orderId);
                        bundle2.putString("orderDetailType", orderDetailType(pos));
                        bundle2.putString("keyword", item.jumpKeyword);
                        JumpClass.page(mContext, OrderDetailActivity.class, bundle2);
                        break;
                    case "施工中":
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("orderId", item.orderId);
                        bundle3.putString("orderDetailType", orderDetailType(pos));
                        bundle3.putString("keyword", item.jumpKeyword);
                        // The under-construction and grab states both pass type 10; the to-quote
                        // state below passes 3 and no keyword.
                        bundle3.putInt("type", 10);
                        JumpClass.page(mContext, OrderDetailActivity.class, bundle3);
                        break;
                    case "待报价":
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("orderId", item.orderId);
                        bundle5.putString("orderDetailType", orderDetailType(pos));
                        bundle5.putInt("type", 3);
                        JumpClass.page(mContext, OrderDetailActivity.class, bundle5);
                        break;
                    case "去抢单":
                        Bundle bundle6 = new Bundle();
                        bundle6.putString("orderId", item.orderId);
                        bundle6.putString("orderDetailType", orderDetailType(pos));
                        bundle6.putInt("type", 10);
                        bundle6.putString("keyword", item.jumpKeyword);
                        JumpClass.page(mContext, OrderDetailActivity.class, bundle6);
                        break;
                    default:
                        // Any other keyword, including empty, passes pos itself as type, together
                        // with the keyword, which may be null.
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("orderId", item.orderId);
                        bundle4.putString("orderDetailType", orderDetailType(pos));
                        bundle4.putInt("type", pos);
                        bundle4.putString("keyword", item.jumpKeyword);
                        JumpClass.page(mContext, OrderDetailActivity.class, bundle4);
                        break;
                }
            }
        });
    }

    /**
     * Maps the tab index to a detail type string: 0 gives "2", 1 gives "1", 2 gives "3", 4 gives
     * "4" and 10 gives "10". Any other index, for example 3, falls through the switch and returns
     * the empty string.
     */
    public String orderDetailType(int pos) {
        String tyep = "";
        switch (pos) {
            case 0:
                tyep = "2";
                break;
            case 1:
                tyep = "1";
                break;
            case 2:
                tyep = "3";
                break;
            case 4:
                tyep = "4";
                break;
            case 10:
                tyep = "10";
                break;
        }
        return tyep;
    }

    boolean isbind = false;
    boolean isStart = false;
    OrderServiceConn conn = null;

    /**
     * Reports that the worker has started off or arrived, posting orderId, operationType and the
     * longitude and latitude from info. The loading indicator is shown before the post and hidden
     * when the call ends.
     */
    public void startOrArrive(final String orderId, final String operationType, Loc.LocInfo info) {
        HashMap<String, String> parameter = new HashMap<>();
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "order/workerStartOrArrive.do");
        parameter.put("orderId", orderId);
        parameter.put("operationType", operationType);
        parameter.put("longitude", info.longitude);
        parameter.put("latitude", info.latitude);
        // Parameters are encoded together with tel into the request body, and the session_id
        // header carries the session held by BaseApplication.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        ((BaseActivity) mContext).showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // Only a start_off response with non-empty data opens InsuranceActivity for the
                // order; arrival responses skip this.
                if ("start_off".equals(operationType)) {
                    ArriveData success = new Gson().fromJson(responseString, ArriveData.class);
                    if (success != null && !TextUtils.isEmpty(success.data)) {
                        Integer.parseInt(success.data);
                        //跳转到保险页面
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        JumpClass.page(mContext, InsuranceActivity.class, bundle);
                    }

                }
                // Every successful response, for either operation, sends the
                // com.baiyin.refreshOrder broadcast.
                mContext.sendBroadcast(new Intent("com.baiyin.refreshOrder"));
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ((BaseActivity) mContext).hideLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Hides the loading indicator when the request ends, whatever its outcome.
            @Override
            public void onFinished() {
                ((BaseActivity) mContext).hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Binds to the location service. The binder is cast to Loc.LocInfo, and operationType is passed on
     * to startOrArrive.
     */
    class OrderServiceConn implements ServiceConnection {
        /**
         * The operation sent to the server, such as start_off, and the order whose id is reported.
         */
        public String operationType;
        public OrderBean item;

        public OrderServiceConn(String operationType, OrderBean item) {
            this.operationType = operationType;
            this.item = item;
        }

        /**
         * 建立连接时调用的方法
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //在这我们就可以操作服务了
            Loc.LocInfo info = (Loc.LocInfo) service;
            // The listener stays in place until the first location update. That update sends one
            // startOrArrive request and then removes itself, so later updates send nothing.
            info.setOnUpdateListener(new Loc.onUpdateListener() {
                @Override
                public void onUpdate(Loc.LocInfo info) {
                    startOrArrive(item.orderId, operationType, info);
                    info.setOnUpdateListener(null);
                    if ("arrive".equals(operationType)) {
                    }
                }
            });

        }

        /*
         * 断开连接时调用的方法
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * The order awaiting a grab after payment. It is set when the grab button is tapped and read
     * by onPaySuccess.
     */
    String orderId;
    /**
     * Holds the most recent grab request; each grabOrder call replaces it.
     */
    RequestParams requestParams;
    //抢单请求
    private void grabOrder(final String orderId) {
        // Posts a grab for orderId and reports the outcome in a dialog.
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/orderGrab.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        ((BaseActivity) mContext).showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                GrabOrder order = new Gson().fromJson(responseString, GrabOrder.class);
                String title = "";
                boolean isSucess = false;
                // A dialog appears only when the response parses and carries a non-empty flag.
                // Flag "0" is success and broadcasts a refresh; "1" and "2" are failures; any
                // other flag still shows the dialog, with an empty title.
                if (null != order && null != order.data && !TextUtils.isEmpty(order.data.flag)) {
                    switch (order.data.flag) {
                        case "0":
                            title = "抢单成功";
                            mContext.sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                            isSucess = true;
                            break;
                        case "1":
                            title = "抢单失败";
                            break;
                        case "2":
                            title = "抢单失败";
                            break;
                    }
                    // Both buttons carry the same label, and the success flag is passed as the
                    // dialog's last argument. With flag "2" the left button opens UserInfoActvity;
                    // the right button does nothing.
                    DialogUtils.showMessageDialog((BaseActivity) mContext, title, order.data.message,
                            new DialogUtils.MessageDialogListener() {
                                @Override
                                public void onCancel(DialogInterface dialog, boolean isbtn) {
                                    // Cancelling only dismisses the dialog.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onClickLeft(View view) {
                                    if ("2".equals(order.data.flag)) {
                                        JumpClass.page(mContext, UserInfoActvity.class);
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

            // The loading indicator is hidden here once the request ends.
            @Override
            public void onFinished() {
                ((BaseActivity) mContext).hideLoading();

            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    //获取订单地址经纬度
    public void getLocation(final String orderId) {
        HashMap<String, String> parameter = new HashMap<>();
        // Asks the server for the order's coordinates, with searchType 1.
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "constants/getCoordinatesInfo.do");
        parameter.put("orderId", orderId);
        parameter.put("searchType", "1");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        ((BaseActivity) mContext).showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                LocationInfo info = new Gson().fromJson(responseString, LocationInfo.class);
                Bundle bundle = new Bundle();
                // Only the first coordinate pair is used, and only when the list is non-empty;
                // otherwise nothing opens. Both values go into the bundle as Serializable extras
                // for RouteActivity.
                if (info != null && info.data != null && info.data.size() > 0) {
                    bundle.putSerializable("longitude", info.data.get(0).longitude);
                    bundle.putSerializable("latitude", info.data.get(0).latitude);
                    JumpClass.page(mContext, RouteActivity.class, bundle);
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ((BaseActivity) mContext).hideLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ((BaseActivity) mContext).hideLoading();

            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Grid adapter for one order's photos. Tapping a cell opens a photo popup over the whole list
     * at the tapped index.
     */
    class PicAdapter extends BaseAdapter {
        ArrayList<OrderBean.PicInfo> picInfos;

        /**
         * Takes a raw ArrayList and stores it as a PicInfo list. Its elements must be PicInfo, or
         * getView fails when it reads one.
         */
        public PicAdapter(ArrayList picInfos) {
            this.picInfos = picInfos;
        }

        @Override
        public int getCount() {
            return picInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // No item or id is exposed; getView reads picInfos directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            // Each cell's side is a third of the screen width minus 10 dp. For a 1080 px screen
            // where 10 dp converts to 30 px, each cell is 360 - 30 = 330 px square.
            int wh = ScreenUtils.getScreenWidth(mContext) / 3 - ScreenUtils.dipToPixel(10);
            imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
            final OrderBean.PicInfo bean = picInfos.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The small picture URL is loaded with the rounded options declared below, while the
            // view itself centers the image inside the cell.
            x.image().bind(imageView, bean.smallPicUrl, options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("lucifer", "---显示图片----");
                    // Passes the whole picture list and the tapped position to the photo popup.
                    PopupWindowUtils.getInstance(mContext).showPhotoView((ArrayList) picInfos, position);
                }
            });
            return imageView;
        }
    }

    /**
     * Image options for the grid thumbnails: the same placeholder while loading and on failure, a
     * 2.5 dp corner radius, memory cache on, and images stretched to fit.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.icon_loading)
            .setFailureDrawableId(R.mipmap.icon_loading)
            .setRadius(ScreenUtils.dipToPixel(2.5))
            .setUseMemCache(true)
            .setCircular(false)
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setIgnoreGif(false)
            .build();

    /**
     * Runs on the main thread for any String posted to EventBus. Only action_pay_sucess, with a
     * remembered orderId, triggers a grab for that order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(String action) {
        Log.d("lucifer", "----qiangdan----");
        if ("action_pay_sucess".equals(action)) {
            if (!TextUtils.isEmpty(orderId)) {
                grabOrder(orderId);
            }
        }
    }

    ImageLoader loader = ImageLoader.getInstance();
}
