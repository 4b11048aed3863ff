package com.welvalix.work.deposit;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.Phone;
import com.welvalix.work.TestBackend;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;

import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deposit tests' phone: the seeded worker logged in after the app's whole key exchange. */
final class Deposits {
    static final String WORKER = "13800138000";

    private Deposits() {
    }

    /**
     * The backend and the worker logged in. The session's first request gets the 914 that starts
     * the app's own exchange (auth/startApp.do turns on decryption, then the key), as in a new process.
     */
    static Backend loggedIn() throws Exception {
        RequesterUtil.isEncry = false;
        Field getKey = EncryCommonCallBack.class.getDeclaredField("getKey");
        getKey.setAccessible(true);
        getKey.setBoolean(null, false);
        final Backend backend = TestBackend.start();
        LoginUtil.getInstance(RuntimeEnvironment.getApplication()).userInfo(new EncryCommonCallBack() {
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
        waitFor(() -> backend.keyed(BaseApplication.SESSIONID));
        assertTrue("replies are decrypted", RequesterUtil.isEncry);
        ACache.get(RuntimeEnvironment.getApplication()).put("login.key", WORKER);
        return backend;
    }

    /** The main screen on its me tab, as the worker has it after logging in. */
    static MainActivity meTab(Phone phone) {
        MainActivity main = phone.open(MainActivity.class, null);
        main.findViewById(R.id.tab_user).performClick();
        Phone.run(500);
        return main;
    }

    /**
     * Shows the me tab afresh (its status query), waits for the status text and taps the cash-deposit
     * entry. xUtils drops a click within 300 ms (real time) of the one before: each Phone.run(3500) sleeps that.
     */
    static Activity enter(Phone phone, MainActivity main, String statusText) throws Exception {
        final View before = main.findViewById(R.id.layout_cash_deposit);
        Phone.run(3500);
        main.findViewById(R.id.tab_user).performClick();
        waitFor(() -> {
            TextView status = main.findViewById(R.id.tv_cash_deposit_type);
            return main.findViewById(R.id.layout_cash_deposit) != before && statusText.equals(status.getText().toString());
        });
        Phone.run(3500);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        main.findViewById(R.id.layout_cash_deposit).performClick();
        return phone.follow(1000);
    }

    /** The worker's cash-deposit record on the server. */
    static JsonObject state(Backend backend) {
        synchronized (backend) {
            return backend.data().getAsJsonObject("deposit").getAsJsonObject("workers").getAsJsonObject(WORKER).deepCopy();
        }
    }

    /** Runs the main looper until the check holds, for at most 20 s of real time (the machine may be busy). */
    static void waitFor(Callable<Boolean> check) throws Exception {
        waitFor(20, check);
    }

    static void waitFor(int seconds, Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.call() && System.currentTimeMillis() < end) Phone.run(100);
        assertTrue("waited " + seconds + " s", check.call());
    }
}
