package com.welvalix.work.circle;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.Phone;
import com.welvalix.work.TestBackend;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;

import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** The phone of these tests: the backend, and the worker logged in after the app's whole key exchange. */
final class Circles {
    static final String WORKER = "13800138000";

    private Circles() {
    }

    /**
     * The first request of a new session gets the 914 that starts the app's own exchange
     * (auth/startApp.do turns on decryption, then the key), as in a new process.
     */
    static Backend loggedIn() throws Exception {
        RequesterUtil.isEncry = false;
        Field getKey = EncryCommonCallBack.class.getDeclaredField("getKey");
        getKey.setAccessible(true);
        getKey.setBoolean(null, false);
        final Backend backend = TestBackend.start();
        RequestParams first = new RequestParams(RequesterUtil.httpUrl + "workerCircle/getWorkerCircleInfo.do");
        first.addHeader("session_id", BaseApplication.SESSIONID);
        first.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(null, WORKER));
        x.http().post(first, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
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
        waitFor(() -> backend.keyed(BaseApplication.SESSIONID) && RequesterUtil.isEncry);
        ACache.get(RuntimeEnvironment.getApplication()).put("login.key", WORKER);
        return backend;
    }

    /** Runs the main looper until the check holds (at most 10 s). */
    static void waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100 && !check.call(); i++) Phone.run(100);
        assertTrue("waited 10 s", check.call());
    }

    /** A user's pause between taps: xUtils drops an @Event click within 300 ms (real time) of the last one. */
    static void pause() {
        Phone.run(3500);
    }
}
