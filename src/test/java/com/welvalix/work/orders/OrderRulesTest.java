/*
 * Tests the rules the order screens enforce: which bottom bar a detail shows for each status, how
 * the quote total adds up and when a quote is refused, the grab and deposit outcomes, the checks
 * before acceptance, and how tab 0 binds rows, pages and handles a worker with no work area.
 * Between steps the tests edit the backend's stored orders and worker under its monitor to stand
 * in for other workers, payments and profile changes, then check that the screens react. A fixed
 * screen size in @Config keeps layouts and recycled rows the same from run to run.
 */
package com.welvalix.work.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.ui.fragment.main.OrderAdapter;
import com.welvalix.work.ui.fragment.main.OrderFragment;
import com.welvalix.work.ui.order.AskPriceActivity;
import com.welvalix.work.ui.order.OrderDetailActivity;
import com.welvalix.work.ui.user.ChargeActivity;
import com.welvalix.work.ui.user.UserInfoActvity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.Phone.waitFor;
import static com.welvalix.work.TestBackend.WORKER;
import static com.welvalix.work.orders.Screen.*;
import static com.welvalix.work.orders.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules the order screens rest on: bottom bars by status, the quote total, grab and deposit branches, acceptance and list rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class OrderRulesTest {
    /**
     * Set by each test when it logs in; stop() skips it while null.
     */
    Backend backend;
    final Phone phone = new Phone();

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    @Test
    public void bottomBarByStatus() {
        backend = loggedIn(WORKER);
        synchronized (backend) {
            // Given to another worker before any screen opens, so its detail should show the
            // expired bar (the last single-button case below).
            order(backend, "DD20171108005").addProperty("state", "accepted");
            order(backend, "DD20171108005").addProperty("worker", "13900139000");
        }
        // Each case pairs an order id with the expected bar: one text for the single-button bar,
        // or "ok|refuse" for the two-button bar ll_other.
        String[][] cases = {
                {"DD20171108002", "抢单"}, {"DD20171107003", "我要接单"}, {"DD20171107004", "待报价"},
                {"DD20171101001", "我已出发"}, {"DD20171101002", "我已到达"}, {"DD20171101005", "补充图片"},
                {"DD20171020001", "已完成"}, {"DD20171025001", "失效订单"}, {"DD20171108005", "失效订单"},
                {"DD20171107002", "确认接单|拒绝接单"}, {"DD20171101003", "申请验收|上传图片"}, {"DD20171101004", "申请验收|上传图片"}};
        for (String[] c : cases) {
            OrderDetailActivity d = detail(phone, c[0], null);
            waitFor(c[0] + " shows " + c[1], 3000, () -> {
                boolean other = d.findViewById(R.id.ll_other).getVisibility() == View.VISIBLE;
                String shown = other ? ((TextView) d.findViewById(R.id.tv_ok_ohter)).getText() + "|" + ((TextView) d.findViewById(R.id.tv_refuse_other)).getText()
                        : ((TextView) d.findViewById(R.id.tv_ok)).getText().toString();
                // Besides the text, exactly one of ll_other and ll_common must be visible.
                return c[1].equals(shown) && other != (d.findViewById(R.id.ll_common).getVisibility() == View.VISIBLE);
            });
        }
        OrderDetailActivity rejected = detail(phone, "DD20171101004", "1");
        // The rejected order's detail shows the reason for the rejection.
        assertEquals("不合格原因：施工完成图片不清晰，请重新拍摄", ((TextView) rejected.findViewById(R.id.tv_error)).getText().toString());
        OrderDetailActivity mailed = detail(phone, "DD20171101005", "3");
        // The mailed order's detail shows its courier tracking number.
        assertEquals("SF1234567890", ((TextView) mailed.findViewById(R.id.tv_kuaidiorder)).getText().toString());
    }

    @Test
    public void quoteTotalAndChecks() {
        backend = loggedIn(WORKER);
        Bundle b = new Bundle();
        b.putString("orderId", "DD20171107005");
        AskPriceActivity ask = phone.open(AskPriceActivity.class, new Intent().putExtra("bundle", b));
        TextView total = ask.findViewById(R.id.tv_price);
        ((EditText) ask.findViewById(R.id.et_price)).setText("180");
        ((EditText) ask.findViewById(R.id.et_person)).setText("2");
        // Total is price × people × days plus extras; with the days field still empty it counts as
        // 0, so 180 × 2 × 0 = 0.
        assertEquals("an empty field counts 0", "0元", total.getText().toString());
        ((EditText) ask.findViewById(R.id.et_dates)).setText("2");
        // 180 × 2 × 2 = 720.
        assertEquals("720元", total.getText().toString());
        tap(ask, R.id.iv_add);
        ListView rows = ask.findViewById(R.id.myListView);
        waitFor("a row", 2000, () -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_price)).setText("60");
        // One extra cost row of 60: 720 + 60 = 780.
        assertEquals("780元", total.getText().toString());
        tap(ask, R.id.button);
        // The row has a price but no name, so sending is refused with a toast naming row 1.
        assertEquals("请您完善第1条数据", ShadowToast.getTextOfLatestToast());
        Phone.run(500);
        // Waits a little, then checks that the refused attempt stored no quote on the order.
        assertFalse("a half-filled row sends nothing", order(backend, "DD20171107005").has("quotes"));
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_name)).setText("辅材");
        tap(ask, R.id.button);
        waitFor("quoted", 5000, ask::isFinishing);
        // The accepted quote is stored under the worker's key with the total the screen showed.
        assertEquals(780, order(backend, "DD20171107005").getAsJsonObject("quotes").getAsJsonObject(WORKER).get("total").getAsInt());

        // a second quote for the order, and a quote for an order not open for quotes, are refused
        for (String id : new String[]{"DD20171107005", "DD20171108002"}) {
            // Reuses the same Bundle, changing only the order id for each round.
            b.putString("orderId", id);
            AskPriceActivity again = phone.open(AskPriceActivity.class, new Intent().putExtra("bundle", b));
            for (int field : new int[]{R.id.et_price, R.id.et_person, R.id.et_dates}) ((EditText) again.findViewById(field)).setText("1");
            tap(again, R.id.button);
            // The already-quoted order is the one ending in 5; the other was never open for quotes
            // (its bar showed 抢单).
            String refusal = id.endsWith("5") ? "您已报过价，请等待客户确认" : "该订单已不在报价中";
            waitFor(refusal, 5000, () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
            // A refused quote leaves the screen open.
            assertFalse(again.isFinishing());
        }
    }

    @Test
    public void grabAndDepositBranches() {
        backend = loggedIn(WORKER);
        // taken by another worker meanwhile
        OrderDetailActivity taken = detail(phone, "DD20171108012", "2");
        synchronized (backend) {
            order(backend, "DD20171108012").addProperty("state", "accepted");
            order(backend, "DD20171108012").addProperty("worker", "13900139000");
        }
        tap(taken, R.id.tv_ok);
        // The failed grab shows a dialog with its own title and message.
        assertEquals("抢单失败", ((TextView) dialogWith("手慢了，该订单已被其他师傅抢走").findViewById(R.id.tv_title)).getText().toString());

        // unpaid: the payment-success event (delivered to the list and the detail) without a
        // payment grabs nothing, nor confirms
        MainActivity main = workTab(phone, backend);
        tap(row(rv(list(main, 0)), "建国路88号").findViewById(R.id.tv_go));
        // The deposit dialog is dismissed without paying.
        tap(dialogWith("去缴纳").findViewById(R.id.popup_bt_cancle));
        ((OrderAdapter) rv(list(main, 0)).getAdapter()).onPaySuccess("action_pay_sucess");
        // The deposit is asked for again, and the order stays open.
        dialogWith("请先缴纳订单押金50.00元");
        assertEquals("open", state(backend, "DD20171108001"));
        OrderDetailActivity assigned = detail(phone, "DD20171107001", "2");
        tap(assigned, R.id.tv_ok_ohter);
        // Confirming the assigned order first asks for its 80.00 deposit; accepting goes to the
        // payment screen.
        tap(dialogWith("80.00").findViewById(R.id.popup_bt_ok));
        assertNotNull(nextActivity(ChargeActivity.class));
        // Hides the detail's window so the event below reaches it as it would behind the payment
        // screen.
        assigned.getWindow().getDecorView().setVisibility(View.INVISIBLE); // behind the payment screen, as Android hides it
        assigned.onPaySuccess("action_pay_sucess");
        // With no payment recorded, the event leads to a toast refusal; the order stays assigned
        // and the detail stays open.
        waitFor("refused", 5000, () -> "请先缴纳订单押金80.00元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("assigned", state(backend, "DD20171107001"));
        assertFalse(assigned.isFinishing());

        // paid (the test's own call): the grab goes through
        synchronized (backend) {
            JsonArray paid = new JsonArray();
            paid.add(WORKER);
            // Records the worker as having paid this order's deposit, which lets the grab below
            // succeed.
            order(backend, "DD20171108001").add("depositPaid", paid);
        }
        OrderDetailActivity due = detail(phone, "DD20171108001", "2");
        tap(due, R.id.tv_ok);
        dialogWith("恭喜您抢单成功");
        assertEquals("accepted", state(backend, "DD20171108001"));

        // an incomplete profile may not grab: the dialog leads to the profile
        synchronized (backend) {
            // A flag of "0" on the worker marks the profile as incomplete, which blocks grabbing.
            backend.worker(WORKER).addProperty("flag", "0");
        }
        OrderDetailActivity open = detail(phone, "DD20171108009", "2");
        tap(open, R.id.tv_ok);
        // The dialog's cancel button is the one that leads to the profile screen.
        tap(dialogWith("您的资料尚未完善").findViewById(R.id.popup_bt_cancle));
        assertNotNull(nextActivity(UserInfoActvity.class));
        // Being sent to the profile leaves the order open.
        assertEquals("open", state(backend, "DD20171108009"));
    }

    @Test
    public void acceptanceAndListRules() {
        backend = loggedIn(WORKER);
        // a rejected picture must go before applying again, and the form needs completion and form pictures
        OrderDetailActivity rejected = detail(phone, "DD20171101004", "1");
        tap(rejected, R.id.tv_ok_ohter);
        // The first refusal is for the rejected picture still on the order.
        tap(dialogWith("直接申请验收"), "直接申请验收");
        waitFor("refused", 5000, () -> "请删除不合格的图片并重新上传".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend) {
            // Drops the first acceptance picture, the rejected one, so the next try gets past that
            // check.
            order(backend, "DD20171101004").getAsJsonArray("accept").remove(0);
        }
        tap(rejected, R.id.tv_ok_ohter);
        tap(dialogWith("直接申请验收"), "直接申请验收");
        // The next refusal is for missing completion and form pictures; the order remains
        // rejected.
        waitFor("refused", 5000, () -> "请上传施工完成图片和验收单后再申请验收".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rejected", state(backend, "DD20171101004"));

        // tab 0 rows, bound into recycled rows: the assigned ones carry the marker and no button,
        // remarks show where there are some
        MainActivity main = workTab(phone, backend);
        RecyclerView tab0 = rv(list(main, 0));
        for (int i = 0; i < dataCount(list(main, 0)); i++) {
            View row = rowAt(tab0, i);
            // The two assigned rows are told apart by their addresses.
            boolean assigned = texts(row).contains("光华路15号") || texts(row).contains("广渠路36号");
            // Assigned rows show the iv_zp marker and hide the grab button; every other row shows
            // the button and no marker.
            assertEquals(assigned ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_zp).getVisibility());
            assertEquals(assigned ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_go).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.tv_rightImg).getVisibility());
            boolean remarks = texts(row).contains("建国路88号") || texts(row).contains("光华路15号");
            // Only rows whose orders have remarks show tv_notice.
            assertEquals(remarks ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_notice).getVisibility());
        }

        // paged on, then a new work tab starts at page 1
        tap(list(main, 0).getView().findViewById(R.id.tv_sheng));
        pick("北京市");
        OrderFragment paged = list(main, 0);
        waitFor("page 1", 5000, () -> dataCount(paged) == 10);
        rv(paged).smoothScrollToPosition(rv(paged).getAdapter().getItemCount() - 1);
        // Scrolling to the end loads page 2, reaching all 15 北京市 orders.
        waitFor("page 2", 8000, () -> paged.page == 2 && dataCount(paged) == 15);
        MainActivity again = workTab(phone, backend);
        // A new work tab shows the area's 7 orders from page 1 again, with no 海淀区 row carried over
        // from the paged list.
        waitFor("a new tab 0", 5000, () -> dataCount(list(again, 0)) == 7);
        assertEquals(1, list(again, 0).page);
        assertNull(row(rv(list(again, 0)), "中关村大街27号"));

        // a worker with no work area yet gets none: the row stays 省, and a picked province filters
        backend.stop();
        backend = loggedIn(WORKER);
        synchronized (backend) {
            backend.worker(WORKER).remove("workArea");
            // The work area is removed and the skill's area list emptied.
            backend.worker(WORKER).getAsJsonObject("skill").add("areas", new JsonArray());
        }
        MainActivity none = phone.open(MainActivity.class, null);
        // Reads the fragment's provinceResp field to know the province list has loaded before
        // checking the header.
        waitFor("provinces", 5000, () -> list(none, 0) != null && Phone.field(list(none, 0), "provinceResp") != null);
        assertEquals("省", Phone.text(list(none, 0).getView(), R.id.tv_sheng));
        // Without an area the list is not filtered: 16 orders in all, the first 10 shown.
        waitFor("every area's open orders", 5000, () -> list(none, 0).totalRecord == 16 && dataCount(list(none, 0)) == 10);
        tap(list(none, 0).getView().findViewById(R.id.tv_sheng));
        pick("北京市");
        // Picking 北京市 filters the list and shows its first page of 10.
        waitFor("北京市", 5000, () -> dataCount(list(none, 0)) == 10);
    }
}
