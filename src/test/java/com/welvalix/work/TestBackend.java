package com.welvalix.work;

import android.net.Uri;

import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/**
 * The backend replacement for a test, in-process, where the app's own setting points, with the app's
 * whole key exchange: a request answered 914, then auth/startApp.do, which turns on decryption, and the key.
 */
public final class TestBackend {
    /** The seed's worker (password 123456). */
    public static final String WORKER = "13800138000";

    private TestBackend() {
    }

    /**
     * Starts the backend at the port of the app's setting (R.string.http_url), from its seed, and puts
     * the app's statics as a new process has them: no decryption yet, no key exchange running, a
     * new EventBus (no subscribers, no sticky events).
     */
    public static Backend start() {
        RequesterUtil.isEncry = false;
        try {
            Field getKey = EncryCommonCallBack.class.getDeclaredField("getKey");
            getKey.setAccessible(true);
            getKey.setBoolean(null, false);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.http_url));
        return Backend.start(url.getPort());
    }

    /** A first request of the session: the 914 it gets starts the app's own key exchange, finished here. */
    public static void exchangeKeys(Backend backend) {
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
        Phone.waitFor("key exchange", 30000, () -> backend.keyed(BaseApplication.SESSIONID));
        assertTrue("replies are decrypted", RequesterUtil.isEncry);
    }

    /** The backend, and a worker logged in on this phone, as LoginActivity leaves it: the requests carry the phone. */
    public static Backend loggedIn(String phone) {
        Backend backend = start();
        exchangeKeys(backend);
        ACache.get(RuntimeEnvironment.getApplication()).put("login.key", phone);
        return backend;
    }

    /** A reply of the server: its headers in a case-insensitive map (the JDK server sends Need_decrypt), its body. */
    public static class Reply {
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public String body;
    }

    /** A map of the pairs (key, value, key, value, ...): request headers, or parameters. */
    public static Map<String, String> headers(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A request sent past the app: POST to the app's server, with these headers (null: none). */
    public static Reply post(String path, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RequesterUtil.httpUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
        if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        Reply r = new Reply();
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            if (h.getKey() != null) r.headers.put(h.getKey(), h.getValue().get(0));
        }
        r.body = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
        return r;
    }

    /** All the bytes of the stream, which is closed then. */
    public static byte[] readAll(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
