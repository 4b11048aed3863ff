/*
 * Drives order handling on the work tab and the order detail screen against the test backend.
 * Grabbing, setting out and arriving each go through a row's tv_go button and a dialog, after
 * which the order's state on the backend is checked. Setting out hands on to the Loc service,
 * which the test builds by hand from the started intent and feeds with simulated GPS fixes until a
 * track point reaches the server. The detail test covers virtual, assigned and working orders,
 * sharing, the call button, the photo viewer and the route screen. Screen supplies the list, row
 * and dialog helpers.
 */
package com.welvalix.work.orders;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.map3d.demo.route.RouteActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.ui.Insurance.InsuranceActivity;
import com.welvalix.work.ui.order.Loc;
import com.welvalix.work.ui.order.OrderDetailActivity;
import com.welvalix.work.ui.user.ChargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

import static com.welvalix.work.Phone.nextStarted;
import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.Phone.waitFor;
import static com.welvalix.work.TestBackend.WORKER;
import static com.welvalix.work.orders.Screen.*;
import static com.welvalix.work.orders.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Grabbing, setting out and arriving, and the order detail's actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {
    Backend backend;
    final Phone phone = new Phone();
    ServiceController<Loc> loc;

    @After
    public void stop() {
        if (loc != null) loc.destroy();
        if (backend != null) backend.stop();
    }

    @Test
    public void grabFromListAndDetail() {
        backend = loggedIn(WORKER);
        MainActivity main = workTab(phone, backend);
        RecyclerView tab0 = rv(list(main, 0));
        // Tab 0 lists open orders, and grabbing 朝阳北路101号 from its row shows the success dialog.
        tap(row(tab0, "朝阳北路101号").findViewById(R.id.tv_go));
        assertEquals("抢单成功", ((TextView) dialogWith("恭喜您抢单成功").findViewById(R.id.tv_title)).getText().toString());
        // After the grab the order leaves tab 0 for tab 1: the counts become 6 and 5, and the tab
        // 0 badge shows 6.
        waitFor("the order moves to tab 1", 5000, () -> dataCount(list(main, 0)) == 6 && dataCount(list(main, 1)) == 5
                && "6".equals(((TextView) main.findViewById(R.id.tv_msg0)).getText().toString()));
        assertEquals("accepted", state(backend, "DD20171108002"));

        // Grabbing from the detail screen turns its button from 抢单 to 我已出发.
        row(tab0, "东三环中路39号").performClick();
        OrderDetailActivity detail = (OrderDetailActivity) phone.follow(1000);
        TextView ok = detail.findViewById(R.id.tv_ok);
        waitFor("grab button", 5000, () -> "抢单".equals(ok.getText().toString()));
        tap(ok);
        dialogWith("恭喜您抢单成功");
        waitFor("set-out button after the grab", 5000, () -> "我已出发".equals(ok.getText().toString()));

        // a deposit is due: the deposit dialog, then the payment screen; the order stays open
        tap(row(tab0, "建国路88号").findViewById(R.id.tv_go));
        // For the order with a deposit due, the dialog shows the amount. Confirming opens
        // ChargeActivity with the order bean, and the order stays open on the server.
        View deposit = dialogWith("50.00");
        tap(deposit.findViewById(R.id.popup_bt_ok));
        Intent charge = nextActivity(ChargeActivity.class);
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertNotNull(charge.getBundleExtra("bundle").getSerializable("bean"));
        assertEquals("open", state(backend, "DD20171108001"));
    }

    @Test
    public void setOutAndArrive() {
        backend = loggedIn(WORKER);
        MainActivity main = workTab(phone, backend);
        tap(main, R.id.tab_1);
        // Tab 1 loads only once it is shown, so its list can be null until then.
        waitFor("tab 1", 5000, () -> list(main, 1) != null && dataCount(list(main, 1)) == 4);
        RecyclerView tab1 = rv(list(main, 1));
        tap(row(tab1, "团结湖路6号").findViewById(R.id.tv_go));
        // Confirming set-out opens insurance with from=order instead of reporting straight away.
        tap(dialogWith("我已出发"), "确认出发");
        Intent insurance = nextActivity(InsuranceActivity.class);
        assertEquals(InsuranceActivity.class.getName(), insurance.getComponent().getClassName());
        assertEquals("order", insurance.getBundleExtra("bundle").getString("from"));

        // after the purchase InsuranceActivity hands on to Loc's start report
        Bundle start = new Bundle();
        start.putString("tel", WORKER);
        start.putString("orderId", "DD20171101001");
        start.putString("tag", "start_off");
        // startLoc is called as InsuranceActivity does after a purchase, and the intent it started
        // is used to build the service with startId 1.
        Loc.startLoc(main, start);
        loc = Robolectric.buildService(Loc.class, nextService(Loc.class)).create().startCommand(0, 1);

        // the phone's GPS: the start report goes with the first fix, and Loc reports each fix for the order
        LocationManager gps = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Each round builds a new fix stamped with the current wall and elapsed times, posts it
        // and runs the looper for 2 s. Up to 150 s is allowed for a track point to reach the
        // server.
        waitFor("a coordinate report", 150000, () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9297);
            fix.setLongitude(116.4683);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            Phone.run(2000);
            return order(backend, "DD20171101001").has("track") && order(backend, "DD20171101001").getAsJsonArray("track").size() > 0;
        });
        String lat = order(backend, "DD20171101001").getAsJsonArray("track").get(0).getAsJsonObject().get("latitude").getAsString();
        // The fix's 39.9297 has to come back within 0.01 of 39.93.
        assertTrue(lat, Math.abs(Double.parseDouble(lat) - 39.93) < 0.01);
        waitFor("set out", 5000, () -> "setout".equals(state(backend, "DD20171101001")));
        // The start report carries the same latitude as the first track point.
        assertEquals(lat, order(backend, "DD20171101001").getAsJsonObject("startedAt").get("latitude").getAsString());
        waitFor("row shows 我已到达", 5000, () -> row(tab1, "团结湖路6号") != null
                && texts(row(tab1, "团结湖路6号")).contains("我已到达"));

        tap(row(tab1, "团结湖路6号").findViewById(R.id.tv_go));
        tap(dialogWith("我已到达"), "确认到达");
        // The arrive intent goes to the same service instance with startId 2.
        loc.withIntent(nextService(Loc.class)).startCommand(0, 2);
        waitFor("arrived", 5000, () -> "working".equals(state(backend, "DD20171101001")));
        waitFor("row shows 施工中", 5000, () -> row(tab1, "团结湖路6号") != null
                && row(tab1, "团结湖路6号").findViewById(R.id.tv_rightImg).getVisibility() == View.VISIBLE);
        // Arrival records the same latitude as setting out.
        assertEquals(lat, order(backend, "DD20171101001").getAsJsonObject("arrivedAt").get("latitude").getAsString());

        // restarted by the system after its process was killed: no intent, no order, it stops
        ServiceController<Loc> restarted = Robolectric.buildService(Loc.class).create();
        // A null intent with the retry flag makes Loc return START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
        restarted.destroy();

        // bound three times for coordinates: each earlier connection is unbound once
        List<ServiceConnection> bound = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            bound.add(new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            });
            Loc.startLoc(main, bound.get(i), WORKER);
        }
        // Only the first connection is counted: after three binds it has to appear exactly once
        // among the unbound connections.
        assertEquals(1, Collections.frequency(shadowOf(app()).getUnboundServiceConnections(), bound.get(0)));
    }

    @Test
    public void detailActions() {
        backend = loggedIn(WORKER);
        // a virtual order: want to receive it, then the button greys
        OrderDetailActivity virtual = detail(phone, "DD20171107003", "2");
        TextView want = virtual.findViewById(R.id.tv_ok);
        // The button's tag holds its state: 0 while the order can be applied for and 1 after the
        // application.
        waitFor("我要接单", 5000, () -> Integer.valueOf(0).equals(want.getTag()));
        tap(want);
        waitFor("applied", 5000, () -> Integer.valueOf(1).equals(want.getTag()));
        assertEquals("接单申请已提交，请等待客服确认", ShadowToast.getTextOfLatestToast());

        // an assigned order: confirm it; another: decline it
        OrderDetailActivity assigned = detail(phone, "DD20171107002", "2");
        // An assigned order shows the confirm and refuse pair in ll_other.
        assertEquals(View.VISIBLE, assigned.findViewById(R.id.ll_other).getVisibility());
        tap(assigned, R.id.tv_ok_ohter);
        waitFor("confirmed", 5000, () -> assigned.isFinishing());
        assertEquals("accepted", state(backend, "DD20171107002"));
        OrderDetailActivity declined = detail(phone, "DD20171107001", "2");
        tap(declined, R.id.tv_refuse_other);
        tap(dialogWith("您已拒绝接单").findViewById(R.id.popup_bt_ok));
        assertTrue(declined.isFinishing());
        // Declining stores 已拒接 under lost on the server's order.
        assertEquals("已拒接", order(backend, "DD20171107001").get("lost").getAsString());

        // working with its pictures: apply for acceptance
        OrderDetailActivity working = detail(phone, "DD20171101003", "1");
        assertEquals("申请验收", ((TextView) working.findViewById(R.id.tv_ok_ohter)).getText().toString());
        tap(working, R.id.tv_ok_ohter);
        // This dialog offers a direct application for acceptance, and confirming it moves the
        // order to checking.
        tap(dialogWith("直接申请验收"), "直接申请验收");
        waitFor("applied for acceptance", 5000, () -> working.isFinishing());
        assertEquals("checking", state(backend, "DD20171101003"));
        mainBroughtForward();

        // share, customer service, the photo viewer
        OrderDetailActivity open = detail(phone, "DD20171108001", "2");
        tap(open, R.id.base_right_img);
        waitFor("share board", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first share item starts a chooser that wraps an inner intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT).toString().length() > 0);
        tap(open, R.id.tv_kf);
        View kefu = dialogWith("(客服小周为你服务)");
        tap(kefu.findViewById(R.id.iv_call));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button dials tel:4006001234 directly with ACTION_CALL.
        assertEquals("tel:4006001234", call.getDataString());
        GridView site = open.findViewById(R.id.gv);
        assertEquals(1, site.getAdapter().getCount());
        // The grid holds a single picture; clicking its view opens the photo viewer popup, whose
        // hint shows position 1 of 1.
        site.getAdapter().getView(0, null, site).performClick();
        PopupWindow viewer = shadowOf(app()).getLatestPopupWindow();
        assertEquals("1/1", ((TextView) viewer.getContentView().findViewById(R.id.hint)).getText().toString());
        viewer.dismiss();

        // the route to a listed order's site
        MainActivity main = workTab(phone, backend);
        tap(row(rv(list(main, 0)), "建国路88号").findViewById(R.id.tv_city));
        waitFor("route", 5000, () -> shadowOf(app()).peekNextStartedActivity() != null);
        // The route screen receives the site's longitude as a string in the bundle.
        assertEquals("116.4703", nextActivity(RouteActivity.class).getBundleExtra("bundle").getSerializable("longitude"));
    }
}
