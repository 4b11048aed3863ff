/*
 * Checks the SMS code rules behind registering and resetting. A code is refused for a phone that
 * doesn't fit the purpose. A wrong code and a reused code both fail without opening the next
 * screen. Registering also needs a phone check done in the same session. The test starts its own
 * backend and key exchange, and the @After hook stops it.
 */
package com.welvalix.work.account;

import android.content.Intent;

import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.ui.account.RegistActivity;
import com.welvalix.work.ui.account.RegistCommitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.Phone.type;
import static com.welvalix.work.Phone.waitFor;
import static com.welvalix.work.TestBackend.exchangeKeys;
import static com.welvalix.work.account.AccountPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: SMS codes per phone and purpose. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private static final String PHONE = "13800138000";
    private static final String NEW_PHONE = "13911113333";
    private final Phone phone = new Phone();
    private Backend backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    /**
     * Opens RegistActivity in the given mode through its "type" extra.
     */
    private static Intent mode(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class).putExtra("type", type);
    }

    /**
     * Robolectric records started activities, and none may be pending after a failed check.
     */
    private void assertNothingStarted() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void smsCodesAreCheckedPerPhoneAndPurposeAndUsedOnce() throws Exception {
        backend = start();
        exchangeKeys(backend);
        RegistActivity regist = phone.open(RegistActivity.class, mode(RegistActivity.REGIST));
        type(regist, R.id.login_et_phone, PHONE);
        tap(regist, R.id.getCode);
        // A registered phone gets no code for registering, and no code is recorded.
        waitForToast("该手机号已注册");
        assertNull(backend.lastSmsCode(PHONE));

        RegistActivity reset = phone.open(RegistActivity.class, mode(RegistActivity.RESET_PSD));
        type(reset, R.id.login_et_phone, NEW_PHONE);
        tap(reset, R.id.getCode);
        // Reset needs a registered phone.
        waitForToast("该手机号未注册");

        regist = phone.open(RegistActivity.class, mode(RegistActivity.REGIST));
        type(regist, R.id.login_et_phone, NEW_PHONE);
        tap(regist, R.id.getCode);
        waitFor(() -> backend.lastSmsCode(NEW_PHONE) != null);
        String code = backend.lastSmsCode(NEW_PHONE);
        // Types a code that is sure to differ from the issued one.
        type(regist, R.id.login_et_password, code.equals("000000") ? "000001" : "000000");
        tap(regist, R.id.login_btn_login);
        waitForToast("验证码错误或已失效");
        assertNothingStarted();
        type(regist, R.id.login_et_password, code);
        tap(regist, R.id.login_btn_login);
        assertEquals(RegistCommitActivity.class, phone.follow(15000).getClass());
        // The same code, already used once, is now refused.
        tap(regist, R.id.login_btn_login);
        waitForToast("验证码错误或已失效");
        assertNothingStarted();

        // registering needs the check in this session
        String other = "13911114444";
        // Opens the commit screen directly for a phone that was never checked. No worker may be
        // created for it.
        RegistCommitActivity commit = phone.open(RegistCommitActivity.class,
                new Intent().putExtra("type", RegistActivity.REGIST).putExtra("tel", other));
        type(commit, R.id.login_et_phone, "112233");
        type(commit, R.id.login_et_password, "112233");
        tap(commit, R.id.login_btn_login);
        waitForToast("请先验证手机号");
        assertNull(backend.worker(other));
    }
}
