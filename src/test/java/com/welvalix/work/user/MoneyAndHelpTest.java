/*
 * Robolectric tests for the money and help screens, each opened straight through a Phone against a
 * backend that TestBackend logs in. Bills are read per status tab through page, bills and rows,
 * and months are chosen with pickMonth, which works the screen's own picker dialog. Deposits,
 * paying an order deposit and help topics are checked both on screen and, where it matters, in the
 * backend's data under its lock. rows counts adapter data, so it also counts rows that paging
 * loaded but that are not laid out. The backend field is shared with stop, which stops it after
 * each test.
 */
package com.welvalix.work.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.model.DepositUtilBean;
import com.welvalix.work.ui.fragment.user.AccountFragment;
import com.welvalix.work.ui.order.OrderDetailActivity;
import com.welvalix.work.ui.user.AcountInfoActivity;
import com.welvalix.work.ui.user.ChargeActivity;
import com.welvalix.work.ui.user.DepositActivity;
import com.welvalix.work.ui.user.DepositDetailActivity;
import com.welvalix.work.ui.user.HelpActivity;
import com.welvalix.work.ui.user.HelpDetailActivity;
import com.welvalix.work.ui.user.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Income bills, order deposits and withdrawal, paying an order deposit, help. */
@RunWith(RobolectricTestRunner.class)
public class MoneyAndHelpTest {
    /**
     * Set by each test; stop skips a null one.
     */
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    /** The bill page of a status tab (0 all, 1 paid, 2 pending, 3 rejected). */
    static AccountFragment page(AcountInfoActivity screen, int tab) {
        // Only the activity's top-level fragments are searched, matched by their "pos" argument; a
        // missing tab throws AssertionError rather than returning null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment && f.getArguments().getInt("pos") == tab) return (AccountFragment) f;
        }
        throw new AssertionError("no tab " + tab);
    }

    static RecyclerView bills(AcountInfoActivity screen, int tab) {
        return page(screen, tab).getView().findViewById(R.id.rv_list);
    }

    /**
     * Counts the adapter's data list, not laid-out children; an adapter that is not a
     * BaseQuickAdapter fails with a ClassCastException.
     */
    static int rows(RecyclerView list) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /** Picks a month in the screen's year-month picker. */
    static void pickMonth(AcountInfoActivity screen, int year, int month) {
        // month is 1-based here, while DatePicker.updateDate takes 0-based months, hence month -
        // 1; the day is always 1. For example, pickMonth(screen, 2017, 10) sets month index 9,
        // confirms with the positive button and then runs 300 ms.
        Phone.tap(screen, R.id.ll_date);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.run(300);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void billsByMonthAndStatusWithPagingAndTotal() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        AcountInfoActivity screen = new Phone().open(AcountInfoActivity.class, null);
        // Before any month is picked, the screen must show a total of "0.00" and no rows on the
        // all tab.
        Phone.waitFor(() -> "0.00".equals(Phone.text(screen, R.id.tv_total)));
        assertEquals(0, rows(bills(screen, 0)));

        pickMonth(screen, 2017, 10);
        assertEquals("10月", Phone.text(screen, R.id.tv_month));
        RecyclerView all = bills(screen, 0);
        // October 2017 loads 10 rows at first with a total of "2090.00"; scrolling to position 10,
        // one past the last loaded index 9, must load 2 more, giving 12.
        Phone.waitFor(() -> rows(all) == 10);
        assertEquals("2090.00", Phone.text(screen, R.id.tv_total));
        all.scrollToPosition(10);
        Phone.waitFor(() -> rows(all) == 12);

        // The rejected tab must hold one row whose notice is shown and whose tv_sk text is colored
        // 0xFFFF474B.
        Phone.tap(screen, R.id.tab_3);
        RecyclerView rejected = bills(screen, 3);
        Phone.waitFor(() -> rows(rejected) == 1);
        View row = rejected.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_notice).getVisibility());
        assertEquals("验收图片与订单地址不符，请补充现场照片", Phone.text(row, R.id.tv_notice));
        assertEquals(0xFFFF474B, ((TextView) row.findViewById(R.id.tv_sk)).getCurrentTextColor());

        // Under the backend's lock, bill 4 is deep-copied, redated 2017-10-30 and appended, so the
        // new entry does not share objects with the original. The count rising from 1 to 2 relies
        // on the copied bill being one the rejected tab shows.
        synchronized (backend) {
            JsonObject bill = backend.data().getAsJsonObject("user").getAsJsonObject("workers").getAsJsonObject(TestBackend.WORKER)
                    .getAsJsonArray("bills").get(4).getAsJsonObject().deepCopy();
            bill.addProperty("billDate", "2017-10-30");
            backend.data().getAsJsonObject("user").getAsJsonObject("workers").getAsJsonObject(TestBackend.WORKER).getAsJsonArray("bills").add(bill);
        }
        // onRefresh is called directly in place of the gesture; the rejected tab must then reload
        // from the backend.
        page(screen, 3).onRefresh();  // the pull-to-refresh
        Phone.waitFor(() -> rows(rejected) == 2);
    }

    @Test
    public void depositsWithdrawnOnceAndShownInTheDetails() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        DepositActivity deposits = new Phone().open(DepositActivity.class, null);
        RecyclerView list = deposits.findViewById(R.id.rv_list);
        // Three deposits totalling "110.00元" are expected; row 0's button must be disabled and row
        // 1's must offer withdrawal.
        Phone.waitFor(() -> rows(list) == 3);
        assertEquals("110.00元", Phone.text(deposits, R.id.tv_allNum));
        View locked = list.getLayoutManager().findViewByPosition(0), done = list.getLayoutManager().findViewByPosition(1);
        assertFalse(locked.findViewById(R.id.bt_ok).isEnabled());
        assertEquals("申请提现", Phone.text(done, R.id.bt_ok));

        Phone.tap(done.findViewById(R.id.bt_ok));
        Phone.tapDialog(R.id.popup_bt_ok);
        // Confirming the withdrawal must drop the total by 50, from "110.00元" to "60.00元", and
        // change row 1's button text.
        Phone.waitFor(() -> "60.00元".equals(Phone.text(deposits, R.id.tv_allNum)));
        assertEquals("提现中", Phone.text(list.getLayoutManager().findViewByPosition(1), R.id.bt_ok));
        // The withdrawal also starts DepositDetailActivity, and that same intent is used to open
        // the details screen.
        Intent started = Phone.nextStarted();
        assertEquals(DepositDetailActivity.class.getName(), started.getComponent().getClassName());

        DepositDetailActivity details = new Phone().open(DepositDetailActivity.class, started);
        RecyclerView records = details.findViewById(R.id.rv_list);
        Phone.waitFor(() -> rows(records) == 2);
        View mine = records.getLayoutManager().findViewByPosition(0);
        assertEquals("审核中", Phone.text(mine, R.id.tv_state));
        assertEquals("50.00", Phone.text(mine, R.id.wddAmount));
        // Tapping the first record must open OrderDetailActivity with the order id in the "bundle"
        // extra.
        Phone.tapRow(records, 0);
        Intent order = Phone.nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("DD20171020001", order.getBundleExtra("bundle").getString("orderId"));
    }

    @Test
    public void orderDepositByAlipayAndWechatEndsUnpaid() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // ChargeActivity reads the order from a Serializable DepositUtilBean stored under "bean"
        // inside the "bundle" extra.
        DepositUtilBean bean = new DepositUtilBean();
        bean.isPay = "1";
        bean.busType = "qd";
        bean.orderId = "DD20171108001";
        bean.orderType = "空调安装";
        bean.storeName = "国美电器(建国路店)";
        bean.orderAmount = "380.00";
        bean.depositAmount = "50.00";
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        ChargeActivity charge = new Phone().open(ChargeActivity.class, new Intent().putExtra("bundle", bundle));
        assertEquals("50.00", Phone.text(charge, R.id.deposit));

        Phone.tap(charge, R.id.btn_pay);
        // The first pay, made without tapping a channel, may take up to 100 s before the failure
        // toast appears.
        Phone.waitFor("waited 100 s", 100000, () -> "支付失败".equals(Phone.toast()));
        assertEquals("支付失败", Phone.toast());

        Phone.tap(charge, R.id.tv_wx);
        Phone.tap(charge, R.id.btn_pay);
        // Two trades in the backend mark both attempts; the screen must stay open, the second
        // trade must be on the "wechat" channel, neither may be paid, and the deposit count must
        // stay at 3.
        Phone.waitFor(() -> Me.mine(backend).getAsJsonArray("trades").size() == 2);
        Phone.run(2000);
        assertFalse("nothing paid, the screen stays", charge.isFinishing());
        JsonArray trades = Me.mine(backend).getAsJsonArray("trades");
        assertEquals("wechat", trades.get(1).getAsJsonObject().get("channel").getAsString());
        for (int i = 0; i < 2; i++) assertFalse(trades.get(i).getAsJsonObject().get("paid").getAsBoolean());
        assertTrue(Me.mine(backend).getAsJsonArray("deposits").size() == 3);
    }

    @Test
    public void helpTopicsAndDetailWithItsPicture() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        Phone phone = new Phone();
        SettingActivity setting = phone.open(SettingActivity.class, null);
        // Cleared after opening settings, so follow sees the activity started by the help tap.
        Phone.clearStarted();
        Phone.tap(setting, R.id.tv_help);
        Activity help = phone.follow(1000);
        assertTrue(help instanceof HelpActivity);
        RecyclerView topics = help.findViewById(R.id.rv_list);
        // Four rows are expected; row 0 must start nothing, and row 1 must open the detail.
        Phone.waitFor(() -> rows(topics) == 4);
        Phone.tapRow(topics, 0);
        assertEquals("the header row opens nothing", null, Phone.nextStarted());
        Phone.tapRow(topics, 1);
        Activity detail = phone.follow(1000);
        assertTrue(detail instanceof HelpDetailActivity);
        Phone.waitFor(() -> "如何抢单？".equals(Phone.text(detail, R.id.tv_title)));
        assertTrue(Phone.text(detail, R.id.tv_subName).startsWith("在“工作”页的待接单列表中"));
        // The image's tag must end in the file path, and a tap on it must show PopupWindowUtils'
        // static popup with the hint "1/1".
        assertTrue(String.valueOf(detail.findViewById(R.id.iv_image).getTag()).endsWith("/files/help-grab.png"));
        Phone.tap(detail, R.id.iv_image);
        assertTrue(PopupWindowUtils.mPopupWindow.isShowing());
        assertEquals("1/1", Phone.text(PopupWindowUtils.mPopupWindow.getContentView(), R.id.hint));
        PopupWindowUtils.mPopupWindow.getContentView().performClick();
        assertFalse("a tap closes the viewer", PopupWindowUtils.mPopupWindow.isShowing());
    }
}
