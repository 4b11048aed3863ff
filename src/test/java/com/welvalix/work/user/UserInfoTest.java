/*
 * Each test opens the profile activity under Robolectric against a backend logged in as the
 * worker. It reaches one tab's page through `tab`, fills that page in and checks both the screen
 * and what the backend then holds. `tab` taps one of the four tab ids and returns the root view of
 * the attached fragment of the requested class. `lockTab` and `popup` are also used by
 * UserRulesTest. Tests that seed data change the backend before the activity opens, so the page
 * loads the seeded state, and `stop` ends the backend after each test.
 */
package com.welvalix.work.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.model.SkillResp;
import com.welvalix.work.ui.fragment.user.CommonInfoFragment;
import com.welvalix.work.ui.fragment.user.LockFragment;
import com.welvalix.work.ui.fragment.user.NameFragment;
import com.welvalix.work.ui.fragment.user.Skillfragment;
import com.welvalix.work.ui.user.UserInfoActvity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile screen's four tabs: name and ID number, skills, ID-card photos, payout account. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Set by each test as its first step; it stays null if a test fails before that, which is why
     * `stop` checks it.
     */
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    /** The profile screen on a tab, as the me tab's header opens it; returns that tab's page. */
    static View tab(UserInfoActvity info, int tab, Class<?> fragment) {
        // The index selects from the four tab ids in order, so 2 taps R.id.tab_2; an index outside
        // 0..3 throws before anything is tapped.
        Phone.tap(info, new int[]{R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3}[tab]);
        // Callers search and poll this view, since the page's data arrives after the tap.
        return fragment(info, fragment).getView();
    }

    /**
     * The first attached fragment that is an instance of the class wins, so a subclass also
     * matches; with no match the test fails with an AssertionError naming the class instead of
     * getting null.
     */
    static Fragment fragment(UserInfoActvity info, Class<?> type) {
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void nameAndIdNumberSavedThenShownReadOnlyAndMasked() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // Seed data is changed while holding the backend's monitor, as in every test here that
        // edits it.
        synchronized (backend) {
            // With the name and ID number blanked, the first tab is expected to open in its edit
            // layout, which the wait below relies on.
            backend.worker(TestBackend.WORKER).addProperty("workerName", "");
            backend.worker(TestBackend.WORKER).addProperty("idCard", "");
        }
        UserInfoActvity info = new Phone().open(UserInfoActvity.class, null);
        View page = tab(info, 0, CommonInfoFragment.class);
        // The fields are filled only once the edit layout shows; before that the page's loaded
        // state could still replace them.
        Phone.waitFor(() -> page.findViewById(R.id.ll_edit).getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.et_name)).setText("李建军");
        ((EditText) page.findViewById(R.id.et_card)).setText("11010519900307152X");
        Phone.tap(page.findViewById(R.id.btn_save));
        // Saving switches the page to its done layout and hides the edit one.
        Phone.waitFor(() -> page.findViewById(R.id.ll_done).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.ll_edit).getVisibility());
        assertEquals("李建军", Phone.text(page, R.id.tv_name));
        // An 18-character number keeps its first 4 and last 6 characters, and the 8 between become
        // asterisks set off by spaces.
        assertEquals("1101 ******** 07152X", Phone.text(page, R.id.tv_card));
        // The backend keeps the full number, so the masking is only on the screen.
        assertEquals("11010519900307152X", Me.worker(backend).get("idCard").getAsString());
    }

    @Test
    public void skillsDayFeeServiceAreaAndCertificates() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        UserInfoActvity info = new Phone().open(UserInfoActvity.class, null);
        View page = tab(info, 1, Skillfragment.class);
        // The spaced label is the read-only state; once it shows, the seeded fee of 150 and the
        // two saved districts are on the page and the price field is disabled.
        Phone.waitFor(() -> "编  辑".equals(Phone.text(page, R.id.button)));
        assertEquals("150", Phone.text(page, R.id.et_price));
        assertEquals("北京市朝阳区,海淀区", Phone.text(page, R.id.et_province));
        assertFalse(page.findViewById(R.id.et_price).isEnabled());

        // The same button toggles the page to edit mode, and its label becomes the spaced submit
        // text.
        Phone.tap(page.findViewById(R.id.button));
        assertEquals("提  交", Phone.text(page, R.id.button));
        ((EditText) page.findViewById(R.id.et_price)).setText("180");
        // area: the province and city come preselected from the text; then the districts
        Phone.tap(page.findViewById(R.id.et_province));
        // OK is tapped only after the right-hand list has an adapter, meaning the area data has
        // loaded.
        Phone.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewR)).getAdapter() != null);
        Phone.tapDialog(R.id.tv_ok);
        // The first OK confirms the preselected province and city; the right list then goes away
        // and the two-column district grid takes over.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listViewR).getVisibility() == View.GONE);
        grid(0, "ll_l");  // 东城区 on
        grid(1, "ll_r");  // 海淀区 off
        Phone.tapDialog(R.id.tv_ok);
        // The text keeps the province and city prefix, then lists the districts now on.
        assertEquals("北京市东城区,朝阳区", Phone.text(page, R.id.et_province));
        // skills: 空调安装 keeps its saved certificate, 水电安装 needs one
        Phone.tap(page.findViewById(R.id.et_skill));
        // Toggling the first two rows' left halves leaves two skills picked, hence two certificate
        // rows below.
        grid(0, "ll_l");
        grid(1, "ll_l");
        Phone.tapDialog(R.id.tv_ok);
        ListView certs = page.findViewById(R.id.myListView);
        assertEquals(2, certs.getAdapter().getCount());
        Phone.tap(page.findViewById(R.id.button));
        // Time is run forward for the toast; submission is refused because the second skill still
        // has no certificate photo.
        Phone.run(600);
        assertEquals("请上传电工证", Phone.toast());

        // Row 1 is built from the adapter and its pick button clicked, starting the picture choice
        // for the skill that lacks one.
        certs.getAdapter().getView(1, null, certs).findViewById(R.id.tv_pick).performClick();
        Me.pick(R.id.listView, 0);
        Me.camera(info, 0xff2e7d32);
        Skillfragment skills = (Skillfragment) fragment(info, Skillfragment.class);
        // The fragment's certBean list is read directly; loadState 2 on entry 1 is taken as that
        // certificate's upload having finished.
        Phone.waitFor(() -> ((java.util.List<SkillResp.SkillBean>) Phone.field(skills, "certBean")).get(1).loadState == 2);
        Phone.tap(page.findViewById(R.id.button));
        Phone.waitFor(() -> "编  辑".equals(Phone.text(page, R.id.button)));
        JsonObject skill = Me.worker(backend).getAsJsonObject("skill");
        // The stored fee always has two decimals, so 180 is kept as "180.00".
        assertEquals("180.00", skill.get("dayFee").getAsString());
        // The stored areas are district codes in the order of the text shown.
        assertEquals("[\"110101\",\"110105\"]", skill.get("areas").toString());
        // The first skill keeps the certificate already on file.
        assertEquals("cert-1.png", skill.getAsJsonArray("serviceType").get(0).getAsJsonObject().get("photoId").getAsString());
        String photo = skill.getAsJsonArray("serviceType").get(1).getAsJsonObject().get("photoId").getAsString();
        byte[] stored = backend.file(photo);
        Bitmap picture = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Decoding the stored bytes to 40x30 checks that the picked picture itself reached the
        // backend.
        assertEquals("the picked picture's size", "40x30", picture.getWidth() + "x" + picture.getHeight());
    }

    /** Taps a half of a row of the two-column pick list on top. */
    private static void grid(int row, String half) {
        // The pick list is taken from the most recently shown dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        View view = list.getAdapter().getView(row, null, list);
        // Any half name other than "ll_l" clicks the right half.
        view.findViewById("ll_l".equals(half) ? R.id.ll_l : R.id.ll_r).performClick();
    }

    @Test
    public void idCardPhotosSubmittedThenAudited() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        synchronized (backend) {
            // Deleting the worker's certificate record puts the tab back at no ID photos, so it
            // opens in its edit layout.
            backend.data().getAsJsonObject("user").getAsJsonObject("workers").getAsJsonObject(TestBackend.WORKER).remove("certificate");
        }
        UserInfoActvity info = new Phone().open(UserInfoActvity.class, null);
        View page = tab(info, 2, NameFragment.class);
        Phone.waitFor(() -> page.findViewById(R.id.ll_edit).getVisibility() == View.VISIBLE);
        Phone.tap(page.findViewById(R.id.rl_add));
        Me.pick(R.id.listView, 0);
        Me.camera(info, 0xff1565c0);
        // rl_zm showing means the front photo is in place; the same add button then takes the back
        // photo from the second source.
        Phone.waitFor(() -> page.findViewById(R.id.rl_zm).getVisibility() == View.VISIBLE);
        Phone.tap(page.findViewById(R.id.rl_add));
        Me.pick(R.id.listView, 1);
        Me.gallery(info, 0xffef6c00);
        NameFragment name = (NameFragment) fragment(info, NameFragment.class);
        // A non-null backPic and the fragment back in STATE_IDE together mark the second upload as
        // finished, so the submit has both pictures.
        Phone.waitFor(() -> Phone.field(name, "backPic") != null && (int) Phone.field(name, "state") == NameFragment.STATE_IDE);
        Phone.tap(page.findViewById(R.id.button));
        Phone.waitFor(() -> Me.mine(backend).has("certificate"));
        JsonObject cert = Me.mine(backend).getAsJsonObject("certificate");
        // A new submission waits with audit status 0, and both named files hold bytes.
        assertEquals(0, cert.get("auditStatus").getAsInt());
        assertTrue(backend.file(cert.get("frontPic").getAsString()).length > 0);
        assertTrue(backend.file(cert.get("backPic").getAsString()).length > 0);

        // A fresh activity reads the pending record, showing the done layout with the tv_loading
        // notice.
        View pending = tab(new Phone().open(UserInfoActvity.class, null), 2, NameFragment.class);
        Phone.waitFor(() -> pending.findViewById(R.id.ll_done).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_loading).getVisibility());

        // Passing the audit hides that notice on the next visit and sets the worker's flag to "1".
        UserApi.audit(backend, TestBackend.WORKER, true);
        View passed = tab(new Phone().open(UserInfoActvity.class, null), 2, NameFragment.class);
        Phone.waitFor(() -> passed.findViewById(R.id.ll_done).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, passed.findViewById(R.id.tv_loading).getVisibility());
        assertEquals("1", Me.worker(backend).get("flag").getAsString());
    }

    @Test
    public void payoutAccountSavedShownMaskedAndEditedAgain() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        UserInfoActvity info = new Phone().open(UserInfoActvity.class, null);
        View page = lockTab(info);
        // The seeded 11-digit account shows its first 3 and last 4 digits with 4 asterisks
        // between.
        Phone.waitFor(() -> "138****8000".equals(Phone.text(page, R.id.tv_account)));
        assertEquals("支付宝", Phone.text(page, R.id.tv_bankMode));

        Phone.tap(page.findViewById(R.id.button));
        // Edit mode shows the account in full.
        assertEquals("13800138000", Phone.text(page, R.id.et_account));
        Phone.tap(page.findViewById(R.id.tv_Mode));
        // Row 2 of the payment types reveals the bank fields.
        popup(2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bank).getVisibility());
        Phone.tap(page.findViewById(R.id.tv_chooseBanck));
        popup(4);
        ((EditText) page.findViewById(R.id.et_bankCard)).setText("6225880112345678");
        ((EditText) page.findViewById(R.id.et_bankBranch)).setText("招商银行北京望京支行");
        ((EditText) page.findViewById(R.id.et_name)).setText("张建国");
        Phone.tap(page.findViewById(R.id.button));
        // A 16-digit card shows its first and last four digits, with three groups of asterisks
        // between.
        Phone.waitFor(() -> "6225 **** **** 5678".equals(Phone.text(page, R.id.tv_bankCard)));
        assertEquals("招商银行", Phone.text(page, R.id.tv_bank));
        // The holder's name shows with its first character masked.
        assertEquals("*建国", Phone.text(page, R.id.tv_name));

        // edited again on a new visit, keeping the saved bank
        View again = lockTab(new Phone().open(UserInfoActvity.class, null));
        Phone.waitFor(() -> "招商银行".equals(Phone.text(again, R.id.tv_bank)));
        Phone.tap(again.findViewById(R.id.button));
        // Editing again preselects the bank already saved, so only the branch needs changing.
        assertEquals("招商银行", Phone.text(again, R.id.tv_chooseBanck));
        ((EditText) again.findViewById(R.id.et_bankBranch)).setText("招商银行北京酒仙桥支行");
        Phone.tap(again.findViewById(R.id.button));
        Phone.waitFor(() -> "招商银行北京酒仙桥支行".equals(Phone.text(again, R.id.tv_bankBranch)));
        // The bank picked at row 4 is stored by its id, and the branch-only edit keeps that id.
        assertEquals("308", Me.mine(backend).getAsJsonObject("payment").get("bankId").getAsString());
    }

    /** The payout tab, once its lists of payment types and banks have come. */
    static View lockTab(UserInfoActvity info) throws Exception {
        View page = tab(info, 3, LockFragment.class);
        Fragment lock = fragment(info, LockFragment.class);
        // Both lists are read from the fragment's fields; picking from a drop-down before they
        // arrive would find nothing to pick.
        Phone.waitFor(() -> Phone.field(lock, "paymentType") != null && Phone.field(lock, "bankBeens") != null);
        // a screen's drop-downs share one static window; one left open by an earlier test is closed
        if (PopupWindowUtils.mPopupWindow != null) PopupWindowUtils.mPopupWindow.dismiss();
        return page;
    }

    /** Picks a row of the drop-down list on top. */
    static void popup(int position) {
        // The shared window's content is the list itself; performItemClick passes the position as
        // the id too.
        ListView list = (ListView) PopupWindowUtils.mPopupWindow.getContentView();
        list.performItemClick(null, position, position);
        // Running on for 300 lets the pick take effect before the caller checks the page.
        Phone.run(300);
    }
}
