/*
 * Drives the deposit payment screen against the test backend, where payment never completes, then
 * its Q&A and contract template screens. Each pay attempt records a trade on the server, read back
 * through Deposits.state, so the trade count and channel show what the screen sent. The Q&A screen
 * is reached from the pay screen's right icon, and the template from the Q&A screen's right
 * button; each is picked up with phone.follow.
 */
package com.welvalix.work.deposit;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.cashDeposit.CashDepositAdvisoryActivity;
import com.welvalix.work.ui.cashDeposit.ContractTemplateActivity;
import com.welvalix.work.ui.cashDeposit.PayCashDepositActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay the cash deposit (it ends unpaid), its Q&A and the contract template. */
@RunWith(RobolectricTestRunner.class)
public class PayCashDepositTest {
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    @Test
    public void payEndsUnpaidThenQAndAAndTemplate() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        Phone phone = new Phone();
        PayCashDepositActivity pay = phone.open(PayCashDepositActivity.class, null);
        // Paying before an amount is chosen is caught on the screen with a toast, before any
        // request goes out.
        pay.findViewById(R.id.btn_pay1).performClick();
        assertEquals("您尚未选择保证金金额", ShadowToast.getTextOfLatestToast());

        // The second choice is the 5000.00 amount, as the recorded trade shows.
        pay.findViewById(R.id.layout_cash_choice2).performClick();
        pay.findViewById(R.id.btn_pay1).performClick();
        // The Alipay step can take a long time to fail here, so the wait is raised to 60 s.
        Phone.waitFor("waited 60 s", 60000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the screen stays", pay.isFinishing());
        JsonObject trade = trades().get(0).getAsJsonObject();
        assertEquals("5000.00", trade.get("amount").getAsString());
        assertEquals("alipay", trade.get("channel").getAsString());
        // an Alipay order reply without data lets the screen go
        backend.route("workerDeposit/alipayBjzAppToken.do", r -> null);
        pay.findViewById(R.id.btn_pay1).performClick();
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Switching to WeChat sends a second order. The trade count reaching 2 marks it as sent,
        // while the status stays at 1.
        pay.findViewById(R.id.tv_wx).performClick();
        pay.findViewById(R.id.btn_pay1).performClick();
        Phone.waitFor(() -> trades().size() == 2);
        assertEquals("wechat", trades().get(1).getAsJsonObject().get("channel").getAsString());
        assertEquals("still unpaid", "1", Deposits.state(backend).get("status").getAsString());

        pay.findViewById(R.id.base_right_img3).performClick();
        Activity qa = phone.follow(1000);
        assertTrue(qa instanceof CashDepositAdvisoryActivity);
        ExpandableListView list = qa.findViewById(R.id.exListView_advisory);
        Phone.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        Phone.run(500);
        // Clicking group 1 after layout expands it, and its child then sits at list position 2.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Phone.run(500);
        assertTrue(list.isGroupExpanded(1));
        TextView answer = list.getChildAt(2).findViewById(R.id.tv_child);
        assertTrue(answer.getText().toString().contains("2500元"));

        qa.findViewById(R.id.base_right).performClick();
        Activity template = phone.follow(1000);
        assertTrue(template instanceof ContractTemplateActivity);
        String url = template.getIntent().getStringExtra("pdfUrl");
        // The template URL points at the local test backend, and the web view loads exactly that
        // URL.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        WebView web = template.findViewById(R.id.wv_contract);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("合同模板", ((TextView) template.findViewById(R.id.base_title)).getText().toString());
    }

    private com.google.gson.JsonArray trades() {
        return Deposits.state(backend).getAsJsonArray("trades");
    }
}
