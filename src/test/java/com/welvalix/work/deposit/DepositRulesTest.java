/*
 * Tests the server-side status rules behind the deposit screens and the insurance screen's row and
 * quota limits. The first test walks the worker from unpaid through paid to signing, checking that
 * refused sign and pay requests raise a toast and leave the backend record unchanged. The second
 * test opens insurance from an order detail and submits a new row with invalid ID numbers until
 * one is accepted. It then reopens the screen and finds the quota full. Each test starts its own
 * logged-in backend, and the @After method stops it.
 */
package com.welvalix.work.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.Insurance.InsuranceActivity;
import com.welvalix.work.ui.cashDeposit.PayCashDepositActivity;
import com.welvalix.work.ui.cashDeposit.SetOutSignActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.DepositApi;

import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.deposit.InsuranceTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the deposit and insurance screens rest on: which status allows paying and signing; the insurance rows and quota. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DepositRulesTest {
    private Backend backend;

    @After
    public void stop() {
        // The null check covers a test that failed before the backend was created.
        if (backend != null) backend.stop();
    }

    @Test
    public void payingAndSigningFollowTheStatus() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        Phone phone = new Phone();
        // With the default unpaid status, opening the sign screen already shows a refusal toast,
        // and the clicks that follow must not change status 1.
        SetOutSignActivity early = phone.open(SetOutSignActivity.class, null);
        Phone.waitFor(() -> "当前保证金状态为未缴纳，无需签约".equals(ShadowToast.getTextOfLatestToast()));
        early.findViewById(R.id.iv_agree).performClick();
        early.findViewById(R.id.btn_sign_on).performClick();
        // Runs the looper for a second so that any sign request would have reached the backend
        // before the status is read.
        Phone.run(1000);
        assertEquals("no contract, no signing", "1", Deposits.state(backend).get("status").getAsString());

        // Status 2 counts as paid, so choosing an amount and paying is refused without creating a
        // trade.
        DepositApi.setStatus(backend, TestBackend.WORKER, 2);
        PayCashDepositActivity pay = phone.open(PayCashDepositActivity.class, null);
        pay.findViewById(R.id.layout_cash_choice1).performClick();
        pay.findViewById(R.id.btn_pay1).performClick();
        Phone.waitFor(() -> "保证金已缴纳，无需重复缴纳".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no pay order once paid", 0, Deposits.state(backend).getAsJsonArray("trades").size());

        SetOutSignActivity sign = phone.open(SetOutSignActivity.class, null);
        Phone.waitFor(() -> ((TextView) sign.findViewById(R.id.sign_per)).getText().toString().contains("张建国"));
        // The status changes to 3 after the screen has loaded, so the refusal comes from the sign
        // request itself and not from the screen's opening check, and the screen stays open.
        DepositApi.setStatus(backend, TestBackend.WORKER, 3);
        sign.findViewById(R.id.iv_agree).performClick();
        sign.findViewById(R.id.btn_sign_on).performClick();
        Phone.waitFor(() -> "当前保证金状态为签约中，不能签约".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
    }

    @Test
    public void insuranceRowsAndQuota() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        Phone phone = new Phone();
        InsuranceActivity screen = phone.open(InsuranceActivity.class, fromDetail("DD20171101002"));
        // tv_canbao turning visible marks the end of the screen's load.
        Phone.waitFor(() -> screen.findViewById(R.id.tv_canbao).getVisibility() == View.VISIBLE);
        ListView insured = screen.findViewById(R.id.myListView_01);
        // Lets the insured list lay out its rows before getChildAt is used, because a row not yet
        // laid out is null.
        Phone.run(500);
        assertEquals("王海", ((TextView) insured.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        ListView rows = screen.findViewById(R.id.myListView);
        assertEquals("no blank row when people are insured", 0, rows.getChildCount());
        assertEquals("nothing to import into", View.GONE, screen.findViewById(R.id.base_right).getVisibility());

        // The first add creates an entry row and shows the import button. The second add hits the
        // quota, because this order had one place left out of two.
        tap(screen, R.id.iv_add);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.base_right).getVisibility());
        tap(screen, R.id.iv_add);
        assertEquals("one place left of 2", "保名额不够，请联系客服增加名额。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getChildCount());

        ((EditText) rows.getChildAt(0).findViewById(R.id.et_name)).setText("孙七");
        // With only a name filled in, validation stops at the first incomplete row and names it by
        // its number.
        tap(screen, R.id.button);
        assertEquals("请您完善第1条数据", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_iCard)).setText("11010119850707");
        tap(screen, R.id.button);
        // The 14-character ID fails the format check. The next, 18-character ID is refused because
        // that number is already insured on this order.
        Phone.waitFor(() -> "孙七的身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_iCard)).setText("110101198507074512");
        tap(screen, R.id.button);
        Phone.waitFor(() -> "孙七的身份证号码已在本单参保".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_iCard)).setText("11010119900101301x");
        tap(screen, R.id.button);
        Phone.waitFor(screen::isFinishing);
        // Opened from the detail screen without a from extra, the purchase starts no Loc report,
        // unlike the order path in InsuranceTest.
        assertNull("no start report from the detail", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // On reopening, 孙七 is the second insured person and the quota is full, so adding fails and
        // submitting with no entry rows closes the screen.
        InsuranceActivity full = phone.open(InsuranceActivity.class, fromDetail("DD20171101002"));
        Phone.waitFor(() -> full.findViewById(R.id.tv_canbao).getVisibility() == View.VISIBLE);
        tap(full, R.id.iv_add);
        assertEquals("保名额不够，请联系客服增加名额。", ShadowToast.getTextOfLatestToast());
        assertEquals("孙七", field(full.findViewById(R.id.myListView_01), 1, R.id.tv_name));
        tap(full, R.id.button);
        assertTrue("nobody to insure closes the screen", full.isFinishing());

        // An order this worker does not hold is refused with a toast.
        phone.open(InsuranceActivity.class, fromDetail("DD20171108001"));
        Phone.waitFor(() -> "这不是您承接的订单".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent of OrderDetailActivity's title button (no "from"). */
    static Intent fromDetail(String orderId) {
        // Only orderId goes into the bundle; leaving out from is what separates this path from
        // InsuranceTest.fromOrder.
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        return new Intent(RuntimeEnvironment.getApplication(), InsuranceActivity.class).putExtra("bundle", bundle);
    }
}
