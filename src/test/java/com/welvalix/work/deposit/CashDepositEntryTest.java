/*
 * Checks that the me tab's cash-deposit entry opens a different screen for each deposit status.
 * The test changes the worker's status on the backend between visits. Each visit goes through
 * Deposits.enter, which shows the me tab again so the status label refreshes before the tap, so
 * each setStatus call has to come before its enter call. Status 2 pairs with 待签约, 3 with 签约中, 5
 * with 签约失败 and 4 with 已签约. The backend started in the test is stopped after it, whatever the
 * outcome.
 */
package com.welvalix.work.deposit;

import android.app.Activity;

import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.cashDeposit.PayCashDepositActivity;
import com.welvalix.work.ui.cashDeposit.SetOutSignActivity;
import com.welvalix.work.ui.cashDeposit.SignDetailsActivity;
import com.welvalix.work.ui.cashDeposit.SignSuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.DepositApi;

import static com.welvalix.work.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The me tab's cash-deposit entry opens the screen of each status. */
@RunWith(RobolectricTestRunner.class)
public class CashDepositEntryTest {
    private Backend backend;

    @After
    public void stop() {
        // The null check covers a test that failed before the backend existed.
        if (backend != null) backend.stop();
    }

    @Test
    public void entryOpensTheScreenOfEachStatus() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        Phone phone = new Phone();
        MainActivity main = Deposits.meTab(phone);
        assertTrue(Deposits.enter(phone, main, "未缴纳") instanceof PayCashDepositActivity);

        DepositApi.setStatus(backend, TestBackend.WORKER, 2);
        Activity sign = Deposits.enter(phone, main, "待签约");
        assertTrue(sign instanceof SetOutSignActivity);
        // The signer's name shows only after the screen's own load, so this waits instead of
        // reading the text at once.
        Phone.waitFor(() -> text(sign, R.id.sign_per).contains("张建国"));

        DepositApi.setStatus(backend, TestBackend.WORKER, 3);
        Activity signing = Deposits.enter(phone, main, "签约中");
        assertTrue(signing instanceof SignDetailsActivity);
        assertEquals("签约中", text(signing, R.id.tv_sign_status));
        // The signing screen shows the deposit amount with two decimals, as the backend serves it.
        assertEquals("2500.00", text(signing, R.id.tv_cash_deposit_amount));
        assertEquals("客服电话:400-860-1717", text(signing, R.id.tv_customer_service_phone));

        DepositApi.setStatus(backend, TestBackend.WORKER, 5);
        Activity failed = Deposits.enter(phone, main, "签约失败");
        assertTrue(failed instanceof SignDetailsActivity);
        assertEquals("身份证信息与实名认证不一致，请核对后重新签约", text(failed, R.id.sign_status_description));

        DepositApi.setStatus(backend, TestBackend.WORKER, 4);
        Activity signed = Deposits.enter(phone, main, "已签约");
        assertTrue(signed instanceof SignSuccessActivity);
        // The apply_no extra handed to the success screen has to match the worker's record on the
        // server, read through Deposits.state.
        assertEquals(Deposits.state(backend).get("apply_no").getAsString(), signed.getIntent().getStringExtra("apply_no"));
    }
}
