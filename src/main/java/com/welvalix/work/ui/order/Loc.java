/*
 * A service that keeps AMap location updates running once a minute, posts each successful fix with
 * the current order id, and reports an order's start or arrival with coordinates. Callers either
 * bind through startLoc(Context, ServiceConnection, String) to get the LocInfo binder holding the
 * last fix, or start it through startLoc(Context, Bundle) with tel, orderId and tag extras.
 * onStartCommand puts a one-shot listener on LocInfo. That listener fires at once if a fix is
 * already held, otherwise on the next onLocationChanged, and calls startOrArrive. With tag
 * "arrive", that next callback also stops the location client and the service.
 */
package com.welvalix.work.ui.order;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * activate and deactivate use the same mlocationClient as init, so deactivate also ends the
 * updates that init started.
 */
public class Loc extends Service implements LocationSource, AMapLocationListener {

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set from the latest bind or start intent and passed to encodeParameterNoEncrip with every
     * request this service sends.
     */
    String tel;
    /**
     * tag is sent as operationType by startOrArrive, and "arrive" also makes the next location
     * callback stop the service; orderId stays null while the service is only bound.
     */
    String tag ,orderId;
    /**
     * Every connection passed to startLoc(Context, ServiceConnection, String) is kept here until
     * the next bind unbinds it.
     */
    static ArrayList<ServiceConnection> serviceConnections = new ArrayList<>();

    /**
     * The binder returned by onBind; coordinates are the last successful fix as strings and stay
     * empty until the first one arrives.
     */
    public class LocInfo extends Binder {
        public String longitude ="";
        public String latitude="";
        /**
         * The listener is one-shot: the one set in onStartCommand clears itself after its first
         * call.
         */
        public void setOnUpdateListener(onUpdateListener listener) {
            this.listener = listener;
        }
        onUpdateListener listener;

        @Override
        public String toString() {
            return "LocInfo{" +
                    "longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    '}';
        }
    }

    /**
     * Created lazily by whichever of onBind or onStartCommand runs first, so bound clients and
     * start commands share one object.
     */
    LocInfo locInfo;
    /**
     * Only logs connect and disconnect events.
     */
    static ServiceConnection connection2 = new ServiceConnection() {

        //Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.d("LOG", "Client ->Disconnected the LocalService");
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("LOG", "Client ->Connected the Service");
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        tel = intent.getStringExtra("tel");
        // init reuses an existing client and option, so a repeat call just reapplies the listener
        // and settings and restarts location.
        init();
        if (locInfo == null)
            locInfo = new LocInfo();
        return locInfo;
    }


    /***
     * 上报出发或到达，并附带当前坐标
     */
    public   void startOrArrive(final String orderId,final String operationType, LocInfo locInfo) {
        // Coordinates come from locInfo, which may still hold empty strings when the first
        // callback after a fresh start was an error.
        final String url = RequesterUtil.httpUrl + "order/workerStartOrArrive.do";
        HashMap<String, String> parameter = new HashMap<String, String>();
        RequestParams params = new RequestParams(url);
        parameter.put("orderId", orderId);
        parameter.put("operationType", operationType);
        parameter.put("longitude", locInfo.longitude);
        parameter.put("latitude", locInfo.latitude);
        // The map is encoded with tel into a multipart body; the server session travels in the
        // session_id header.
        params.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,tel));
        params.setMultipart(true);
        params.addHeader("session_id", BaseApplication.SESSIONID);

        final EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {

            @Override
            public void encrySuccess(String result) {
                if ("start_off".equals(operationType)){
                }
                // Tells receivers to refresh the order once the report succeeds.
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

            // onFinished runs once the request ends, whether it succeeded or failed, so the dialog
            // opened by onStartCommand's showDialog broadcast is closed either way.
            @Override
            public void onFinished() {
                sendBroadcast(new Intent("com.welvalix.dismisDialog"));
            }
        };
        x.http().post(params, commonCallBack);
    }
    public interface onUpdateListener{
        void onUpdate(LocInfo info);
    }
    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart after the process was killed brings no intent, and so no order to report.
        if (intent == null) {
            stopSelf(startId);
            // START_NOT_STICKY keeps the system from recreating the service again for this
            // command.
            return START_NOT_STICKY;
        }
        tel = intent.getStringExtra("tel");
        orderId = intent.getStringExtra("orderId");
        tag = intent.getStringExtra("tag");
        if (locInfo == null)
            locInfo = new LocInfo();
        // Paired with the dismisDialog broadcast sent when startOrArrive's request finishes.
        sendBroadcast(new Intent("com.welvalix.showDialog"));
        // Each start command replaces the listener, so only the newest tag is reported; orderId
        // and tag are read from the fields when the listener fires.
        locInfo.setOnUpdateListener(new onUpdateListener() {
            @Override
            public void onUpdate(LocInfo locInfo) {
                startOrArrive(orderId,tag,locInfo);
                // Clearing the listener keeps later minute-by-minute fixes from reporting start or
                // arrival again.
                locInfo.setOnUpdateListener(null);
            }
        });
        // With a fix already held, the listener fires at once and the report carries that last
        // fix. A fresh service has none, so its report waits for the first location callback.
        if (locInfo.listener != null && !TextUtils.isEmpty(locInfo.latitude))
            locInfo.listener.onUpdate(locInfo);
        // init runs after the listener is set, so the first callback finds the pending report.
        init();
        // The default return asks the system to restart the service, which is why a null intent is
        // handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化
     */
    public void init() {
        // Any exception from creating or starting the client is caught and ignored, leaving
        // location simply not running.
        try {
            if (mlocationClient == null)
                mlocationClient = new AMapLocationClient(this);
            if (mLocationOption == null) mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位参数
            mLocationOption.setOnceLocation(false);
            // 60000 ms, so with setOnceLocation(false) a fix arrives about once a minute.
            mLocationOption.setInterval(60000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } catch (Exception e) {
        }
    }


    /**
     * Service has no onPause callback; when called directly this discards the location client
     * through deactivate.
     */
    protected void onPause() {
        deactivate();
    }

    /**
     * 释放声明周期的onDestroy的cpu资源
     */
    @Override
    public void onDestroy() {
        if (null != mlocationClient) {
            // The field is not nulled here, unlike in deactivate.
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 获取当前定位信息
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null callback is ignored entirely: no pending report is sent and an "arrive" command
        // does not stop the service.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                locInfo.latitude = amapLocation.getLatitude() + "";
                locInfo.longitude = amapLocation.getLongitude() + "";
                // Every successful fix is also posted through updateLoc using the orderId field.
                updateLoc(tel, amapLocation);
            } else {
                //记录错误信息，ErrCode是错误码，errInfo是错误信息
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();

                Log.e("lucifer", errText);
            }
            // A report still waiting since the start command goes out now, with what locInfo
            // holds after this callback.
            if (locInfo.listener != null)
                locInfo.listener.onUpdate(locInfo);
            // For example, a start command with tag "arrive" reports the arrival on the next
            // callback, then destroys the client and calls stopSelf; a still-bound service keeps
            // running until it is unbound.
            if ("arrive".equals(tag)) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
                Loc.this.stopSelf();
            }
        }
    }

    /**
     * 激活啊地图
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // A client is built here only if none exists; when init has already run, the existing
        // client keeps the one-minute settings and no high-accuracy mode is applied.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        // Nulling the client lets a later init or activate build a fresh one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * The static list is shared by all callers, so each bind first unbinds every connection kept
     * from earlier calls; only the newest connection stays bound.
     */
    public static final void startLoc(Context context, ServiceConnection connection, String tel) {
        Intent intent = new Intent(context, Loc.class);
        intent.putExtra("tel", tel);
        for (ServiceConnection conn : serviceConnections) {
            context.unbindService(conn);
        }
        serviceConnections.clear();
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        serviceConnections.add(connection);
    }

    /**
     * Each call delivers a new onStartCommand, which queues a fresh start or arrive report for the
     * given order.
     */
    public static final void startLoc(Context context, Bundle bundle) {
        Intent intent = new Intent(context, Loc.class);
        intent.putExtra("tel", bundle.getString("tel"));
        intent.putExtra("orderId", bundle.getString("orderId"));
        intent.putExtra("tag", bundle.getString("tag"));
        context.startService(intent);
    }

    /**
     * The extras are not read by the service; stopService only names the component to stop.
     */
    public static final void stopLoc(Context context, Bundle bundle) {
        Intent intent = new Intent(context, Loc.class);
        intent.putExtra("tel", bundle.getString("tel"));
        intent.putExtra("orderId", bundle.getString("orderId"));
        intent.putExtra("tag", bundle.getString("tag"));
        context.stopService(intent);
    }

    /**
     * Response callbacks are all empty, so a failed coordinate post is dropped and the next fix
     * simply posts again.
     */
    public void updateLoc(String tel, AMapLocation amapLocation) {

        final String url = RequesterUtil.httpUrl + "worker/addWorkerCoordinate.do";
        HashMap<String, String> parameter = new HashMap<String, String>();
        RequestParams params = new RequestParams(url);
        // orderId is the field set by the last start command and is null if the service was only
        // bound.
        parameter.put("orderId", orderId);
        parameter.put("longitude", "" + amapLocation.getLongitude());
        parameter.put("latitude", "" + amapLocation.getLatitude());
        params.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        params.setMultipart(true);
        params.addHeader("session_id", BaseApplication.SESSIONID);

        final EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {

            @Override
            public void encrySuccess(String result) {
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
        };
        x.http().post(params, commonCallBack);
    }
}
