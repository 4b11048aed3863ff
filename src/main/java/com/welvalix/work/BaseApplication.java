package com.welvalix.work;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.PhoneInfo;
import com.cylalix.interfaces.entity.RequestMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.Key;
import java.security.interfaces.RSAPublicKey;

import org.xutils.x;

public class BaseApplication extends Application {

    private static BaseApplication baseApplication;

    /** Session id sent with every request; a key exchange replaces it. */
    public static String SESSIONID;
    /** AES key of the last key exchange, for encrypted replies. */
    public static Key AES_KEY;
    public static RSAPublicKey PUBLICKEY;
    public static RequestMessage keyMessage;
    /** When the splash screen opened. */
    public static long lucherTime;

    /** The version check already ran in this process. */
    public boolean hasShow;

    public static BaseApplication getBaseApplication() {
        return baseApplication;
    }

    @Override
    public void onCreate() {
        baseApplication = this;
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        RequesterUtil.swichEnv();
        // the saved session id (made once and kept in the preferences)
        SESSIONID = new PhoneInfo().getSession_id();
        init();
    }

    /** Resets the per-run state, e.g. after all screens were closed on exit. */
    public void init() {
        hasShow = false;
    }
}
