package com.welvalix.work;

import android.net.Uri;

import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.AESkeyUtils;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** The backend replacement for a test, in-process, where the app's own setting points. */
public final class TestBackend {
    private TestBackend() {
    }

    /** Starts the backend at the port of the app's setting (R.string.http_url), from its seed. */
    public static Backend start() {
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.http_url));
        return Backend.start(url.getPort());
    }

    /** The key exchange that the app runs after a 914 reply, finished before a screen's first request. */
    public static void exchangeKeys(Backend backend) {
        AESkeyUtils.getAESkeyUtils().getPublicKey();
        for (int i = 0; i < 200 && !backend.keyed(BaseApplication.SESSIONID); i++) {
            Phone.run(50);
        }
        assertTrue("key exchange", backend.keyed(BaseApplication.SESSIONID));
    }

    /** A worker logged in on this phone, as LoginActivity leaves it: the requests carry the phone. */
    public static Backend loggedIn(String phone) {
        Backend backend = start();
        exchangeKeys(backend);
        ACache.get(RuntimeEnvironment.getApplication()).put("login.key", phone);
        return backend;
    }
}
