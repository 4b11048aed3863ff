/*
 * Runs the signing flow three times through the me tab entry: a first signing, a failed review
 * followed by re-signing, and finally the signed view. The sign helper checks the screen's grouped
 * signer details and that the sign button waits for the agreement tick. It also checks that
 * confirming the success dialog closes the screen with the backend status at 3. Between steps the
 * test sets the status directly, so each enter call lands on the screen for that status. The
 * signed contract page is read from the backend's file store and checked for the apply number and
 * the signer.
 */
package com.welvalix.work.deposit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.cashDeposit.ContractSearchLinkActivity;
import com.welvalix.work.ui.cashDeposit.SetOutSignActivity;
import com.welvalix.work.ui.cashDeposit.SignDetailsActivity;
import com.welvalix.work.ui.cashDeposit.SignSuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.DepositApi;

import static com.welvalix.work.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign the contract, re-sign after a failed review, and read the signed contract. */
@RunWith(RobolectricTestRunner.class)
public class SignContractTest {
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    @Test
    public void signResignAndReadTheContract() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        DepositApi.setStatus(backend, TestBackend.WORKER, 2);
        Phone phone = new Phone();
        MainActivity main = Deposits.meTab(phone);
        // Status 2 is set before the me tab opens, so the first enter call finds 待签约.
        sign((SetOutSignActivity) Deposits.enter(phone, main, "待签约"));

        DepositApi.setStatus(backend, TestBackend.WORKER, 5);
        Activity failed = Deposits.enter(phone, main, "签约失败");
        assertTrue(failed instanceof SignDetailsActivity);
        // The re-sign button closes the failed-details screen and opens the sign screen, which
        // follow picks up.
        failed.findViewById(R.id.btn_reSign).performClick();
        assertTrue(failed.isFinishing());
        sign((SetOutSignActivity) phone.follow(1000));

        DepositApi.setStatus(backend, TestBackend.WORKER, 4);
        Activity signed = Deposits.enter(phone, main, "已签约");
        assertTrue(signed instanceof SignSuccessActivity);
        assertEquals("客服电话: 400-860-1717", text(signed, R.id.tv_customer_service_phone1));
        signed.findViewById(R.id.btn_reSign).performClick();
        Activity contract = phone.follow(1000);
        assertTrue(contract instanceof ContractSearchLinkActivity);
        WebView web = contract.findViewById(R.id.contract_search_webView);
        Phone.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The last path segment of the loaded URL names the backend file that holds the contract
        // page.
        String page = new String(backend.file(url.substring(url.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(Deposits.state(backend).get("apply_no").getAsString()) && page.contains("张建国"));
    }

    /** The contract page, signer and ID, the tick, signing and the success dialog; the review then has it. */
    private void sign(SetOutSignActivity screen) throws Exception {
        Phone.waitFor(() -> text(screen, R.id.sign_per).contains("张建国"));
        // The phone and ID numbers are shown in groups of four digits.
        assertEquals("签约人: 张建国 1380 0138 000", text(screen, R.id.sign_per));
        assertEquals("身份证: 1101 0519 8808 0812 37", text(screen, R.id.tv_idCard));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.sign_webView)).getLastLoadedUrl().endsWith(".html"));
        View signOn = screen.findViewById(R.id.btn_sign_on);
        assertFalse("signing waits for the tick", signOn.isEnabled());
        screen.findViewById(R.id.iv_agree).performClick();
        assertTrue(signOn.isEnabled());
        // Kept so that the wait below can tell the new success dialog from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        signOn.performClick();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_confirm).performClick();
        assertTrue(screen.isFinishing());
        // Signing moves the server status to 3, 签约中.
        assertEquals("3", Deposits.state(backend).get("status").getAsString());
        // The dialog is dismissed before the helper returns, so it is not left showing on the
        // screen.
        done.dismiss();
    }
}
