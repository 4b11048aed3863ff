package com.welvalix.work.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.Phone;
import com.welvalix.work.TestBackend;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tests' phone: the backend with the app's whole key exchange (a request answered 914,
 * then auth/startApp.do, which turns on decryption, and the key), and the taps a user makes.
 */
final class AccountPhone {
    private AccountPhone() {
    }

    /** The backend, and the app's statics as a new process has them. */
    static Backend start() throws Exception {
        RequesterUtil.isEncry = false;
        Field getKey = EncryCommonCallBack.class.getDeclaredField("getKey");
        getKey.setAccessible(true);
        getKey.setBoolean(null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestBackend.start();
    }

    /** A first request of the session: the 914 it gets starts the app's key exchange. */
    static void exchangeKeys(Backend backend) {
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
    }

    /** A worker logged in on this phone: the requests carry the phone. */
    static Backend loggedIn(String phone) throws Exception {
        Backend backend = start();
        exchangeKeys(backend);
        ACache.get(RuntimeEnvironment.getApplication()).put("login.key", phone);
        return backend;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds (at most 30 s of the phone's time). */
    static void waitFor(Check check) {
        try {
            for (int i = 0; i < 300 && !check.ok(); i++) {
                Phone.run(100);
            }
            assertTrue("waited 30 s", check.ok());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps a view of the dialog on top. */
    static void tapDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    private static long lastTap;

    /** A tap, 0.35 s after the last one at least: xUtils drops a click that comes within 0.3 s of the one before. */
    static void tap(View view) {
        while (System.currentTimeMillis() < lastTap + 350) {
            Phone.run(50);
        }
        view.performClick();
        lastTap = System.currentTimeMillis();
        Phone.run(300);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog on top, once it shows a list with row i. */
    static ListView dialogList(int list, int i) {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(list) != null
                && dialog().findViewById(list).getVisibility() == View.VISIBLE
                && ((ListView) dialog().findViewById(list)).getAdapter() != null
                && ((ListView) dialog().findViewById(list)).getAdapter().getCount() > i);
        return dialog().findViewById(list);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast (ToastUtil shows it from a thread of its own), then forgets it. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
        ShadowToast.reset();
    }

    /** A request sent past the app: {the reply's need_decrypt header, its body}. */
    static String[] post(String path, String sessionId, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RequesterUtil.httpUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (sessionId != null) c.setRequestProperty("session_id", sessionId);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String[]{c.getHeaderField("need_decrypt"), new String(readAll(c.getInputStream()), StandardCharsets.UTF_8)};
    }

    static byte[] readAll(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
