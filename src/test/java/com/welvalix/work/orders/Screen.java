package com.welvalix.work.orders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.ui.fragment.main.OrderFragment;
import com.welvalix.work.ui.order.OrderDetailActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the order tests read and tap on the screens. */
final class Screen {
    private Screen() {
    }

    /**
     * The backend, and the worker logged in on a phone as a new process has it (TestBackend, with the
     * order screens' statics fresh too, and the permissions they ask for granted).
     */
    static Backend loggedIn(String phone) {
        PopupWindowUtils.mPopupWindow = null;
        try {
            Field area = OrderFragment.class.getDeclaredField("defaultArea");
            area.setAccessible(true);
            area.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestBackend.loggedIn(phone);
    }

    /** The main screen on its work tab, loaded. */
    static MainActivity workTab(Phone phone, Backend backend) {
        MainActivity main = phone.open(MainActivity.class, null);
        Phone.waitFor("tab 0 and badges", 8000, () -> main.findViewById(R.id.tv_msg0).getVisibility() == View.VISIBLE
                && list(main, 0) != null && dataCount(list(main, 0)) > 0);
        return main;
    }

    /** The main screen started again (after an acceptance request, a mailing), as Android would: the one there is, brought forward. */
    static void mainBroughtForward() {
        Intent main = nextActivity(MainActivity.class);
        assertNotNull(main);
        try {
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An order's detail, opened as the lists open it, loaded. */
    static OrderDetailActivity detail(Phone phone, String orderId, String detailType) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("orderDetailType", detailType);
        OrderDetailActivity d = phone.open(OrderDetailActivity.class, new Intent().putExtra("bundle", bundle));
        Phone.waitFor("detail " + orderId, 5000, () -> orderId.equals(((TextView) d.findViewById(R.id.tv_order)).getText().toString()));
        Phone.run(300);
        return d;
    }

    /** The showing dialog with the text (the latest such), once there is one. */
    static View dialogWith(String text) {
        Phone.waitFor("dialog with " + text, 5000, () -> shownWith(text) != null);
        return shownWith(text);
    }

    private static View shownWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && texts(v).contains(text)) return v;
        }
        return null;
    }

    /** The next activity started of that type (others started before it are passed over). */
    static Intent nextActivity(Class<?> type) {
        for (Intent i = Phone.nextStarted(); i != null; i = Phone.nextStarted()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The next service started of that type (KeepLineService, say, is passed over). */
    static Intent nextService(Class<?> type) {
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** An order of the backend's data. */
    static JsonObject order(Backend backend, String orderId) {
        synchronized (backend) {
            for (JsonElement e : backend.data().getAsJsonObject("orders").getAsJsonArray("list")) {
                if (orderId.equals(e.getAsJsonObject().get("orderId").getAsString())) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    static String state(Backend backend, String orderId) {
        synchronized (backend) {
            return order(backend, orderId).get("state").getAsString();
        }
    }

    /** The texts of all shown TextViews under root, joined by "|". */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The shown view under root whose text is exactly text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown view under root whose text is exactly text. */
    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), v);
        Phone.tap(v);
    }

    /** The OrderFragment of a list position inside the activity (or its fragments). */
    static OrderFragment list(FragmentActivity a, int pos) {
        return find(a.getSupportFragmentManager(), pos);
    }

    private static OrderFragment find(FragmentManager fm, int pos) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getInt("pos") == pos && f.getView() != null) return (OrderFragment) f;
            OrderFragment inner = find(f.getChildFragmentManager(), pos);
            if (inner != null) return inner;
        }
        return null;
    }

    static RecyclerView rv(OrderFragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.rv_list);
    }

    /** The row of a list at an adapter position, scrolled into view and bound. */
    static View rowAt(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        Phone.run(100);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The order row showing this text (an address, say); null when none does. */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rowAt(rv, i);
            if (row != null && row.findViewById(R.id.tv_locDet) != null && texts(row).contains(text)) return row;
        }
        return null;
    }

    static int dataCount(OrderFragment f) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv(f).getAdapter()).getData().size();
    }

    /** Picks a row of the latest popup list (PopupWindowUtils.showCity / showPayment). */
    static void pick(String text) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("a popup", popup);
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                AdapterView.OnItemClickListener l = list.getOnItemClickListener();
                l.onItemClick(list, null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the popup");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
