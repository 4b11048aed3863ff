/*
 * Robolectric tests that drive the work tab and the order list screens against a test backend,
 * checking counts, tab switching, area filters, paging, pull-to-refresh, row buttons and badges.
 * Each test logs the worker in through main(), which stores the backend in a field so the @After
 * method can stop it whether or not the test got through. List data arrives asynchronously, so the
 * tests poll with waitFor instead of asserting at once, and use Phone.run to let posted work and
 * layout finish.
 */
package com.welvalix.work.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.ui.fragment.main.OrderFragment;
import com.welvalix.work.ui.order.OrderListActivity;
import com.welvalix.work.view.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

import static com.welvalix.work.Phone.nextStarted;
import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.Phone.waitFor;
import static com.welvalix.work.TestBackend.WORKER;
import static com.welvalix.work.orders.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The work tab and the order lists. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    /**
     * Set only by main(); stays null if the test fails before logging in, which is why stop()
     * checks it.
     */
    Backend backend;
    final Phone phone = new Phone();

    @After
    public void stop() {
        // Stops the backend each test started, so it does not keep running into the next test.
        if (backend != null) backend.stop();
    }

    MainActivity main() {
        // Assigned before the work tab opens, so a failure while opening still leaves stop() a
        // backend to stop.
        backend = loggedIn(WORKER);
        return workTab(phone, backend);
    }

    @Test
    public void workTabCountsAndTabs() {
        MainActivity main = main();
        // 朝阳区 (the worker's area): 4 open, 2 assigned, 1 virtual; on hand 4; awaiting acceptance 1
        assertEquals("7", ((TextView) main.findViewById(R.id.tv_msg0)).getText().toString());
        // The worker's orders on hand, per the comment above.
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_msg1)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg2)).getText().toString());
        // The banner becomes visible only once its data has come in, so it is waited for; its
        // pager then holds a single page.
        waitFor("ad banner", 3000, () -> main.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        ViewPager banner = ((AdView) main.findViewById(R.id.adView)).findViewById(R.id.viewpager);
        assertEquals(1, banner.getAdapter().getCount());

        // list() is null until the tab's fragment is attached, hence the null check before
        // counting; seven rows match the total shown in tv_msg0.
        waitFor("tab 0 rows", 5000, () -> list(main, 0) != null && dataCount(list(main, 0)) == 7);
        tap(main, R.id.tab_1);
        ViewPager pager = main.findViewById(R.id.order_pager);
        assertEquals(1, pager.getCurrentItem());
        // The selected tab is the disabled one; the other tabs stay enabled.
        assertTrue("tab 1 is the selected one", !main.findViewById(R.id.tab_1).isEnabled() && main.findViewById(R.id.tab_0).isEnabled());
        waitFor("tab 1 rows", 5000, () -> list(main, 1) != null && dataCount(list(main, 1)) == 4);
        tap(main, R.id.tab_2);
        waitFor("tab 2 rows", 5000, () -> list(main, 2) != null && dataCount(list(main, 2)) == 1);

        tap(main, R.id.tv_menu);
        // Gives the menu opened by tv_menu time to show before its tv_bj entry is tapped.
        Phone.run(1000);
        tap(main, R.id.tv_bj);
        Intent quotes = nextStarted();
        assertEquals(OrderListActivity.class.getName(), quotes.getComponent().getClassName());
        // The quote list is opened as type 3, carried in the "bundle" extra.
        assertEquals(3, quotes.getBundleExtra("bundle").getInt("type"));
        tap(main, R.id.tv_grab);
        // The grab list is type 10; myOrderLists expects its rows to end in 去抢单.
        assertEquals(10, nextStarted().getBundleExtra("bundle").getInt("type"));
    }

    @Test
    public void openOrdersByAreaPagingRefresh() {
        MainActivity main = main();
        waitFor("朝阳区", 5000, () -> list(main, 0) != null && dataCount(list(main, 0)) == 7);
        OrderFragment tab0 = list(main, 0);
        View header = tab0.getView();
        assertEquals("朝阳区", ((TextView) header.findViewById(R.id.tv_qu)).getText().toString());

        tap(header.findViewById(R.id.tv_sheng));
        pick("北京市");
        // 15 orders in 北京市: a page of 10, the next page when the list is scrolled to its end
        waitFor("page 1", 5000, () -> dataCount(tab0) == 10);
        RecyclerView rv = rv(tab0);
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("page 2", 8000, () -> dataCount(tab0) == 15);
        assertEquals(2, tab0.page);

        tap(header.findViewById(R.id.tv_shi));
        pick("北京市");
        // Picking a city reloads from the first page, so the count drops back to 10 and page to 1.
        waitFor("city", 5000, () -> dataCount(tab0) == 10 && tab0.page == 1);
        tap(header.findViewById(R.id.tv_qu));
        pick("海淀区");
        waitFor("海淀区", 5000, () -> dataCount(tab0) == 4);
        assertNotNull(row(rv, "中关村大街27号"));

        // another worker grabs one; pulling to refresh shows the list without it
        synchronized (backend) {
            // Changed while holding the backend's monitor, as every edit of backend data in these
            // tests is.
            order(backend, "DD20171108004").addProperty("state", "accepted");
            order(backend, "DD20171108004").addProperty("worker", "13900139000");
        }
        // Back at the top before the refresh is called directly through the fragment's
        // OnRefreshListener.
        rv.scrollToPosition(0);
        Phone.run(100);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) tab0).onRefresh();
        rv.scrollBy(0, 1500); // scrolled while the refresh is on its way
        // Four 海淀区 orders less the one just taken leaves 3.
        waitFor("refreshed", 5000, () -> dataCount(tab0) == 3);
        Phone.run(500);
        assertTrue(row(rv, "中关村大街27号") == null);
    }

    @Test
    public void myOrderLists() {
        MainActivity main = main();
        tap(main, R.id.tab_1);
        waitFor("accepted", 5000, () -> list(main, 1) != null && dataCount(list(main, 1)) == 4);
        RecyclerView accepted = rv(list(main, 1));
        // The row button's text follows each order's progress.
        assertEquals("我已出发", ((TextView) row(accepted, "团结湖路6号").findViewById(R.id.tv_go)).getText().toString());
        assertEquals("我已到达", ((TextView) row(accepted, "工体北路8号").findViewById(R.id.tv_go)).getText().toString());
        // These rows carry the badge instead of an action button.
        badge(row(accepted, "知春路76号"));
        badge(row(accepted, "东大桥路9号"));
        tap(main, R.id.tab_2);
        waitFor("awaiting acceptance", 5000, () -> list(main, 2) != null && dataCount(list(main, 2)) == 1);
        Phone.run(500);
        View checking = row(rv(list(main, 2)), "亮马桥路40号");
        badge(checking);
        // The awaiting-acceptance row also shows tv_wuliu, which OrderWorkTest taps for express
        // tracking.
        assertEquals(View.VISIBLE, checking.findViewById(R.id.tv_wuliu).getVisibility());

        // The completed-orders screen takes no intent and hosts its list at position 4.
        assertEquals(2, hosted(phone.open(com.welvalix.work.ui.user.CompletOrderListActivity.class, null), 4));
        assertEquals(2, hosted(listScreen(5), 5));
        assertEquals(2, hosted(listScreen(3), 3));
        OrderListActivity grab = listScreen(10);
        assertEquals(13, hosted(grab, 10));
        // Grab-list rows are checked by their text instead of by badge, since hosted() skips the
        // badge check for position 10.
        for (int i = 0; i < 13; i++) assertTrue(texts(rowAt(rv(list(grab, 10)), i)).endsWith("|去抢单|"));
        // the area that the main screen posted reaches each list opened later without a failure
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("EventBus")) assertFalse(l.msg, l.msg.startsWith("Could not dispatch"));
    }

    /**
     * Opens the list screen for one type, packed into a Bundle under the "bundle" extra in the
     * same way the work tab's menu launches it.
     */
    OrderListActivity listScreen(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return phone.open(OrderListActivity.class, new Intent().putExtra("bundle", bundle));
    }

    /** The rows of a hosted list, each with its badge for keywords that have one. */
    int hosted(android.support.v4.app.FragmentActivity screen, int pos) {
        waitFor("list " + pos, 5000, () -> list(screen, pos) != null && dataCount(list(screen, pos)) > 0);
        Phone.run(500);
        RecyclerView rv = rv(list(screen, pos));
        for (int i = 0; pos != 10 && i < dataCount(list(screen, pos)); i++) badge(rowAt(rv, i));
        return dataCount(list(screen, pos));
    }

    /**
     * A badged row shows tv_rightImg and hides its tv_go action button.
     */
    static void badge(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_rightImg).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_go).getVisibility());
    }
}
