package com.welvalix.work.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.welvalix.work.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.welvalix.work.Phone.toast;
import static com.welvalix.work.Phone.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tests' phone: the backend (TestBackend, with the app's whole key exchange) with the
 * storage the downloads need, the pickers and the toasts.
 */
final class AccountPhone {
    private AccountPhone() {
    }

    /** The backend, and the app's statics as a new process has them. */
    static Backend start() {
        grantStorage();
        return TestBackend.start();
    }

    /** A worker logged in on this phone: the requests carry the phone. */
    static Backend loggedIn(String phone) {
        grantStorage();
        return TestBackend.loggedIn(phone);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** Waits for the toast (ToastUtil shows it from a thread of its own), then forgets it. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
        ShadowToast.reset();
    }
}
