/*
 * Re-runs the stored login eight hours after each start of the service. onStartCommand reads the
 * cached UserModel for phone and password and, when both are non-empty, posts one delayed
 * LoginUtil.login call on the xUtils task handler.
 */
package com.welvalix.work;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.utils.ACache;

import org.xutils.x;

//设置服务保持握手
public class KeepLineService extends Service {
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms, which is eight hours.
     */
    public static final int INTERVEL=8*60*60*1000;
    /**
     * These fields keep their values between starts, so a start that finds no cached UserModel
     * reuses the credentials read by an earlier start.
     */
    String tel="";
    String psd="";
    public KeepLineService() {
    }
    public static final void startAline(Context context){
        Intent service=new Intent(context,KeepLineService.class);
        context.startService(service);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserModel model= (UserModel) ACache.get(this).getAsObject("UserModel.key");
        if (model!=null){
            tel=model.telephone;
            psd=model.userPsd;
        }
        if (!TextUtils.isEmpty(tel)&&!TextUtils.isEmpty(psd)){
            // Each start posts one more task, and earlier pending tasks stay queued.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("lucifer","keep---aline---");
                    LoginUtil.getInstance(KeepLineService.this).login(tel,psd);
                }
            }, INTERVEL);
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which schedules the login again.
        return START_REDELIVER_INTENT;
    }
}
