/*
 * Robolectric tests for the circle tab on MainActivity, the CircleRankActivity ranking screens and
 * the promotion dialog, each run against a TestBackend that the test starts with a logged-in
 * worker. The helpers circleTab and rank open a screen and then advance time with Phone.run, so
 * the screen's requests have finished before anything is checked. The helpers rows, texts and text
 * turn views into pipe-joined strings, so one string comparison checks a whole row. Clicks are
 * checked through the intents read back with Phone.nextStarted and through the visits the backend
 * records in its data. The backend field holds whichever backend a test started, and stop shuts it
 * down after each test.
 */
package com.welvalix.work.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.WebActivity;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.model.AdBean;
import com.welvalix.work.ui.circle.CircleRankActivity;
import com.welvalix.work.ui.skillup.SkillUpActivity;
import com.welvalix.work.utils.VisitUtils;
import com.welvalix.work.view.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle tab, the ranking detail, the promotion dialog and visit statistics. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    static final String PHONE = "13800138000";
    /**
     * Assigned by each test, either directly or through circleTab; stays null if a test fails
     * before starting one.
     */
    Backend backend;
    final Phone phone = new Phone();

    @After
    public void stop() {
        // Without the null check, a test that threw before assigning the backend would also throw
        // here, on top of its own failure.
        if (backend != null) backend.stop();
    }

    /** The main screen with its circle tab opened, after the tab's requests. */
    MainActivity circleTab() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        MainActivity main = phone.open(MainActivity.class, null);
        Phone.run(5000); // the main screen settles (its first loads) before the user turns to the circle tab
        // The tab's requests get their own 3000 ms after the tap, so the returned screen already
        // shows their results.
        Phone.tap(main, R.id.tab_work);
        Phone.run(3000);
        return main;
    }

    /** The rows as the list makes them (the banner header first), each as its texts. */
    static List<String> rows(ListView list) {
        // The ListView's adapter counts its header views, so position 0 is the banner header and
        // positions are those the user sees. A null convertView builds each row fresh, so no
        // recycled view leaks text from another row.
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) out.add(texts(a.getView(i, null, list)));
        return out;
    }

    static String texts(View v) {
        // TextView is checked before ViewGroup, so buttons, which are TextViews, give their own
        // text. A hidden text gives "", which the caller drops, so a row showing "A", a hidden
        // badge and "B" reads "A|B".
        if (v instanceof TextView) return ((TextView) v).getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
        StringBuilder s = new StringBuilder();
        // A GridView's children are skipped, so a row's picture grid adds nothing to its string;
        // the grid is checked through its own adapter instead.
        if (v instanceof ViewGroup && !(v instanceof GridView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // A separator is added only between non-empty parts, so empty or hidden children
                // leave no doubled bars.
                if (!t.isEmpty()) s.append(s.length() > 0 ? "|" : "").append(t);
            }
        }
        return s.toString();
    }

    @Test
    public void circleTabShowsBannerRankingsAndNews() throws Exception {
        MainActivity main = circleTab();
        ListView list = main.findViewById(R.id.listView);
        List<String> rows = rows(list);
        // 13 rows: the banner at 0 and three sections, each a title (at 1, 5 and 9) followed by
        // three entries, so 1 + 3 × 4 = 13.
        assertEquals(13, rows.size());
        assertEquals("总排行", rows.get(1));
        assertEquals("李明|120单 | 好评率99%", rows.get(2));
        assertEquals("张建国|86单 | 好评率98%", rows.get(3));
        assertEquals("月排行", rows.get(5));
        assertEquals("陈志强|本月接单：15单", rows.get(6));
        assertEquals("最新施工动态", rows.get(9));
        // A news row joins the worker's name and counts with the news text and its address.
        assertEquals("张建国|86单 | 好评率98%|门店标志|北京市朝阳区建国路93号", rows.get(10));

        // the banner: a web ad (counted, then the page) and a screen ad
        ViewPager pager = list.getAdapter().getView(0, null, list).findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Any intent the tab started while loading is read and dropped here, so the next read
        // returns the one started by the click.
        Phone.nextStarted();
        pager.getChildAt(0).performClick();
        Intent web = Phone.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:"));
        // Gives the visit request time to finish; its reply must not start a second screen.
        Phone.run(1500);
        assertNull("an ad visit opens no second page", Phone.nextStarted());
        // The first recorded visit is the ad click. Type "10" marks a web ad, and its content is
        // the same URL the page was opened with.
        JsonObject visit = backend.data().getAsJsonObject("circle").getAsJsonArray("visits").get(0).getAsJsonObject();
        assertEquals("10", visit.get("bus_type").getAsString());
        assertEquals(web.getStringExtra("url"), visit.get("bus_content").getAsString());
        pager.getChildAt(1).performClick();
        assertEquals(SkillUpActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

        // the ranking titles open their rankings; the news title, even in a recycled title row, opens nothing
        View title = list.getAdapter().getView(5, null, list);
        title.performClick();
        assertEquals(1, Phone.nextStarted().getBundleExtra("bundle").getInt("type"));
        // The month title view is handed back as convertView for the news title at row 9. A
        // recycled title must lose the ranking click it had before.
        list.getAdapter().getView(9, title, list).performClick();
        assertNull(Phone.nextStarted());

        // a news picture opens the photo viewer at that picture
        GridView grid = list.getAdapter().getView(11, null, list).findViewById(R.id.gv);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertTrue(main.isShow);
    }

    @Test
    public void theTabKeepsOneBannerThatScrollsOnlyWhileShown() throws Exception {
        MainActivity main = circleTab();
        ListView list = main.findViewById(R.id.listView);
        // the tab's view made again (its fragment detached and attached): still one banner
        FragmentManager fm = main.getSupportFragmentManager();
        // After circleTab, the circle tab's fragment is the one in frame_content.
        Fragment circle = fm.findFragmentById(R.id.frame_content);
        // commitNow runs the detach and the attach at once, so the fragment's view is torn down
        // and built again before the checks below.
        fm.beginTransaction().detach(circle).commitNow();
        fm.beginTransaction().attach(circle).commitNow();
        Phone.run(3000);
        // The list found before the detach still has a single header and the same 13 rows, so
        // rebuilding the view did not add a second banner.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(13, list.getAdapter().getCount());
        AdView banner = (AdView) list.getAdapter().getView(0, null, list);
        ViewPager pager = banner.findViewById(R.id.viewpager);
        int first = pager.getCurrentItem();
        // Waits until the banner scrolls by itself, which shows the scrolling is running before
        // the tab is left.
        Phone.waitFor(() -> pager.getCurrentItem() != first);

        // another tab: the banner off the window stands still; with no ads it neither scrolls nor fails
        Phone.tap(main, R.id.tab_main);
        // The page shown when the tab is left must stay the same through six one-second steps.
        int shown = pager.getCurrentItem();
        for (int i = 0; i < 6; i++) {
            Phone.run(1000);
            assertEquals("off the window", shown, pager.getCurrentItem());
        }
        // An empty ad list must leave the pager with zero pages, and six more seconds of scrolling
        // time must pass without a failure.
        banner.setData(new ArrayList<AdBean>());
        Phone.run(6000);
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** A ranking screen as the circle tab's title starts it. */
    CircleRankActivity rank(int type) {
        // The bundle has the same shape as the one the circle tab's title starts, checked at row 5
        // above. Phone.run then lets the ranking request finish.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        CircleRankActivity screen = phone.open(CircleRankActivity.class, new Intent().putExtra("bundle", bundle));
        Phone.run(2000);
        return screen;
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // A hidden view reads as "", so a missing location shows up as a trailing empty part in
        // the joined header. The view is assumed to be a TextView.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void rankingDetailShowsTheWholeRankingAndMyPlace() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        CircleRankActivity total = rank(CircleRankActivity.TYPE_ALL);
        assertEquals("总排行", text(total, R.id.base_title));
        // The header shows the logged-in worker's name, total orders, place and city.
        assertEquals("张建国|总接单：86单|当前排名：2名|北京市", text(total, R.id.tv_name) + "|" + text(total, R.id.tv_subName)
                + "|" + text(total, R.id.tv_rank) + "|" + text(total, R.id.tv_loc));
        List<String> rows = rows((ListView) total.findViewById(R.id.listView));
        // The first three rows carry no place number as text, while rows four and five begin with
        // theirs. A row without a city simply ends early, because texts drops empty parts.
        assertEquals("[李明|总接单：120单|上海市, 张建国|总接单：86单|北京市, 赵海洋|总接单：57单|上海市, "
                + "4|陈志强|总接单：41单, 5|王立新|总接单：23单|北京市]", rows.toString());

        CircleRankActivity month = rank(CircleRankActivity.TYPE_MONTH);
        assertEquals("月排行", text(month, R.id.base_title));
        // In the month ranking the same worker has 6 orders and is in third place.
        assertEquals("本月接单：6单|当前排名：3名", text(month, R.id.tv_subName) + "|" + text(month, R.id.tv_rank));
        assertEquals("[陈志强|本月接单：15单, 赵海洋|本月接单：11单|上海市, 张建国|本月接单：6单|北京市, "
                + "4|李明|本月接单：4单|上海市, 5|王立新|本月接单：3单|北京市]", rows((ListView) month.findViewById(R.id.listView)).toString());
    }

    @Test
    public void aWorkerOutsideTheRankingComesAfterItsLastPlace() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // The backend's data is changed while holding the backend's monitor.
        synchronized (backend) {
            // deepCopy gives the new worker its own JSON, so editing the phone and name leaves the
            // original worker unchanged.
            JsonObject w = backend.worker(TestBackend.WORKER).deepCopy();
            w.addProperty("telephone", "13900139000");
            w.addProperty("workerName", "新师傅");
            backend.data().getAsJsonArray("workers").add(w);
        }
        // The cached login key is switched to the new worker's phone, so the ranking screen is
        // opened for that worker.
        com.welvalix.work.utils.ACache.get(RuntimeEnvironment.getApplication()).put("login.key", "13900139000");
        CircleRankActivity total = rank(CircleRankActivity.TYPE_ALL);
        // With no orders the worker is not in the five-row list, gets place 6 (one after its last
        // place) and shows an empty city.
        assertEquals("新师傅|总接单：0单|当前排名：6名|", text(total, R.id.tv_name) + "|" + text(total, R.id.tv_subName)
                + "|" + text(total, R.id.tv_rank) + "|" + text(total, R.id.tv_loc));
        assertEquals(5, ((ListView) total.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void promotionDialogIsOffTodayAndItsButtonOpensTheCampaign() throws Exception {
        MainActivity main = circleTab();
        // No dialog shown by the tab contains the promotion's cancel icon.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull("no promotion today", d.findViewById(R.id.iv_cancel));
        Phone.nextStarted();
        // the dialog's right button, as MainActivity joins it on its dates
        Dialog dialog = DialogUtils.show11HuoDong(main, new DialogUtils.MessageDialogListener() {
            public void onCancel(android.content.DialogInterface d, boolean isbtn) {
            }

            public void onClickLeft(View view) {
            }

            public void onClickRight(View view) {
                // The right button posts a visit of type "11" with content "1111" and the worker's
                // phone.
                VisitUtils.getInstanc(main.getActivity()).sendRequset("11", "1111", main.tel);
            }
        });
        dialog.findViewById(R.id.button).performClick();
        // Clicking the button must also dismiss the dialog.
        assertFalse(dialog.isShowing());
        // Gives the visit request and the page start time to finish.
        Phone.run(1500);
        Intent web = Phone.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("双十一活动", web.getStringExtra("title"));
        assertTrue(web.getBooleanExtra("show", false));
        JsonArray visits = backend.data().getAsJsonObject("circle").getAsJsonArray("visits");
        // The last visit is read, so any visits recorded earlier by the tab do not affect the
        // check.
        JsonObject visit = visits.get(visits.size() - 1).getAsJsonObject();
        assertEquals("11|1111|" + TestBackend.WORKER, visit.get("bus_type").getAsString() + "|" + visit.get("bus_content").getAsString()
                + "|" + visit.get("telephone").getAsString());
        WebActivity page = (WebActivity) phone.open(WebActivity.class, web);
        // The opened page loads the intent's "url" into its base_web WebView.
        assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.base_web)).getLastLoadedUrl());
    }
}
