/*
 * Walks one insurance purchase for an order the worker is setting out on, filling three rows from
 * three sources. The first row is the worker's own data, prefilled by the screen. The second is a
 * past linkman chosen on the history screen, and the third is a contact picked through the test
 * Contacts provider. The history and contact-pick results are fed back to the screen by hand with
 * receiveResult. After the purchase the test checks the backend's insured list for the order and
 * reads the Loc start report from the started services.
 */
package com.welvalix.work.deposit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.Insurance.InsuranceActivity;
import com.welvalix.work.ui.Insurance.InsuranceHostoryActivity;
import com.welvalix.work.ui.order.Loc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.welvalix.work.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Insurance for an order on setting out: the worker, a past linkman, a phone contact, then the start report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class InsuranceTest {
    /**
     * This order id is used both for the opening intent and for the backend lookup after the
     * purchase.
     */
    static final String ORDER = "DD20171101001";
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    @Test
    public void buyForThreeThenTheStartReport() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // Registers the fake contacts provider under both authorities and grants READ_CONTACTS, so
        // that the picked Uri can be queried.
        Contacts.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Phone phone = new Phone();
        InsuranceActivity insurance = phone.open(InsuranceActivity.class, fromOrder(ORDER));
        ListView rows = insurance.findViewById(R.id.myListView);
        // The screen loads asynchronously; a single row holding the worker's name marks the load
        // as done.
        Phone.waitFor(() -> rows.getChildCount() == 1 && "张建国".equals(field(rows, 0, R.id.et_name)));
        assertEquals("13800138000", field(rows, 0, R.id.et_tel));
        assertEquals("110105198808081237", field(rows, 0, R.id.et_iCard));
        assertEquals("每单可为3名施工人员投保意外险，当日生效。", ((TextView) insurance.findViewById(R.id.tv_remarks)).getText().toString());

        tap(insurance, R.id.iv_add);
        // The new second row's history button opens the linkman list. Its second entry is chosen,
        // and that name lands in row 1.
        rows.getChildAt(1).findViewById(R.id.tv_history).performClick();
        Activity history = phone.follow(1000);
        assertTrue(history instanceof InsuranceHostoryActivity);
        ListView past = history.findViewById(R.id.myListView);
        Phone.waitFor(() -> past.getChildCount() == 2);
        assertEquals("李强", ((TextView) past.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        past.getChildAt(1).performClick();
        tap(history, R.id.tv_ok);
        assertTrue(history.isFinishing());
        // The history screen's result code and intent are passed back to the insurance screen by
        // hand.
        shadowOf(insurance).receiveResult(new Intent(insurance, InsuranceHostoryActivity.class),
                shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        Phone.run(500);
        assertEquals("王海", field(rows, 1, R.id.et_name));

        tap(insurance, R.id.iv_add);
        insurance.findViewById(R.id.base_right).performClick();
        Intent pick = shadowOf(insurance).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // a pick that no contacts app answers fills nothing
        shadowOf(insurance).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody/people/7")));
        assertEquals("", field(rows, 2, R.id.et_name));
        // With the Contacts Uri, the screen reads the name from the contact row and the number
        // from the phones query for contact_id=7.
        shadowOf(insurance).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Contacts.PICKED));
        Phone.run(500);
        assertEquals("赵刚", field(rows, 2, R.id.et_name));
        assertEquals("13655556666", field(rows, 2, R.id.et_tel));
        ((EditText) rows.getChildAt(2).findViewById(R.id.et_iCard)).setText("110102198611112716");

        tap(insurance, R.id.iv_add);
        // A fourth add is refused, matching the three people per order named in the remarks.
        assertEquals("保名额不够，请联系客服增加名额。", ShadowToast.getTextOfLatestToast());
        tap(insurance, R.id.button);
        Phone.waitFor(insurance::isFinishing);
        assertEquals("已成功购买保险！", ShadowToast.getTextOfLatestToast());
        JsonArray insured;
        // Reads under the backend's monitor and deep-copies, so the asserts work on a snapshot.
        synchronized (backend) {
            insured = backend.data().getAsJsonObject("insurance").getAsJsonObject("orders").getAsJsonObject(ORDER).getAsJsonArray("insured").deepCopy();
        }
        assertEquals(3, insured.size());
        assertEquals("赵刚", insured.get(2).getAsJsonObject().get("applicantName").getAsString());

        // A purchase opened with from=order starts Loc with the order id, the start_off tag and
        // the worker's phone.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Loc.class.getName(), report.getComponent().getClassName());
        assertEquals(ORDER, report.getStringExtra("orderId"));
        assertEquals("start_off", report.getStringExtra("tag"));
        assertEquals(TestBackend.WORKER, report.getStringExtra("tel"));
    }

    /** The intent OrderAdapter and OrderDetailActivity start on "确认出发". */
    static Intent fromOrder(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("from", "order");
        return new Intent(RuntimeEnvironment.getApplication(), InsuranceActivity.class).putExtra("bundle", bundle);
    }

    /**
     * Returns a row's text field, or null while the ListView has no child at that position.
     */
    static String field(ListView rows, int row, int id) {
        View v = rows.getChildAt(row);
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }
}
