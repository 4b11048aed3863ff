/*
 * Robolectric tests that open the main screen's user tab against a logged-in test backend, check
 * the worker's figures, and tap each entry to see which activity it starts. The second test runs
 * the head-picture flow twice, once through Me's camera and once through its gallery, each
 * followed by Me's crop, and checks that the backend stores a new photo id each time. meTab runs
 * first in each test and clears the started-activity record, so later nextStarted calls see only
 * what the test's own taps start. The backend field is shared with stop, which stops it after each
 * test.
 */
package com.welvalix.work.user;

import android.content.Intent;
import android.view.View;

import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.order.OrderListActivity;
import com.welvalix.work.ui.skillup.SkillUpActivity;
import com.welvalix.work.ui.user.AcountInfoActivity;
import com.welvalix.work.ui.user.CompletOrderListActivity;
import com.welvalix.work.ui.user.CropImgActvity;
import com.welvalix.work.ui.user.DepositActivity;
import com.welvalix.work.ui.user.SettingActivity;
import com.welvalix.work.ui.user.UserInfoActvity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The me tab and its entries; the head picture from the camera and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private Backend backend;

    @After
    public void stop() {
        // The field is still null when a test fails before logging in, so stop checks it first.
        if (backend != null) backend.stop();
    }

    private MainActivity meTab(Phone phone) throws Exception {
        MainActivity main = phone.open(MainActivity.class, null);
        Phone.tap(main, R.id.tab_user);
        // The wait needs the order count to read "2单", a non-empty deposit type and an income
        // other than "0.00", so the later assertions read loaded figures; clearing the started
        // list afterwards keeps activities started while the tab opened out of nextStarted.
        Phone.waitFor(() -> "2单".equals(Phone.text(main, R.id.tv_order_count)) && !Phone.text(main, R.id.tv_cash_deposit_type).isEmpty()
                && !"0.00".equals(Phone.text(main, R.id.tv_getMoney)));
        Phone.clearStarted();
        return main;
    }

    @Test
    public void meTabShowsTheWorkerAndOpensEachEntry() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        MainActivity main = meTab(new Phone());
        assertEquals("张建国", Phone.text(main, R.id.tv_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_sm).getVisibility());
        assertEquals("好评度：4.8", Phone.text(main, R.id.tv_score));
        assertEquals("1810.00", Phone.text(main, R.id.tv_hasMoney));
        assertEquals("760.00", Phone.text(main, R.id.tv_getMoney));

        // entries and screens are parallel arrays: tapping entries[i] must start screens[i], so a
        // new entry needs its screen at the same index.
        int[] entries = {R.id.rl_top, R.id.tv_srmx, R.id.dingdan, R.id.tv_refuse, R.id.deposit, R.id.update, R.id.setting};
        Class<?>[] screens = {UserInfoActvity.class, AcountInfoActivity.class, CompletOrderListActivity.class,
                OrderListActivity.class, DepositActivity.class, SkillUpActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Phone.tap(main, entries[i]);
            Intent started = Phone.nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the refuse entry has its extras checked: its OrderListActivity must get type 5
            // inside the "bundle" extra.
            if (entries[i] == R.id.tv_refuse) assertEquals(5, started.getBundleExtra("bundle").getInt("type"));
        }
        Phone.tap(main, R.id.layout_cash_deposit);
        assertNotNull("the cash-deposit entry starts its screen", Phone.nextStarted());
    }

    @Test
    public void headPictureFromTheCameraAndTheGallery() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        MainActivity main = meTab(new Phone());

        // The order is fixed: tap the head, pick list item 0, let Me.camera write the photo to the
        // screen's output Uri and answer RESULT_OK, run so the screen can ask for the crop, then
        // let Me.crop answer with a square of that file.
        Phone.tap(main, R.id.rl_head);
        Me.pick(R.id.listView, 0);
        File taken = Me.camera(main, 0xff3366cc);
        Phone.run(300);
        Me.crop(main, taken);
        Phone.waitFor(() -> !Me.worker(backend).get("photoId").getAsString().isEmpty());
        // The first photo id is kept so the gallery round can wait until the stored id differs
        // from it.
        String first = Me.worker(backend).get("photoId").getAsString();
        assertTrue(backend.file(first).length > 0);

        Phone.tap(main, R.id.rl_head);
        // List item 1 takes the gallery path; Me.gallery answers with a file of its own, which the
        // crop must then receive.
        Me.pick(R.id.listView, 1);
        File picked = Me.gallery(main, 0xffcc6633);
        Phone.run(300);
        Me.crop(main, picked);
        Phone.waitFor(() -> !first.equals(Me.worker(backend).get("photoId").getAsString()));
        assertEquals("头像上传成功！", Phone.toast());
        // The plain myInfo request must give a photoUrl ending in "/files/" plus the photo id the
        // backend holds now.
        assertTrue(Me.post("worker/myInfo.do").getAsJsonObject("data").get("photoUrl").getAsString().endsWith("/files/" + Me.worker(backend).get("photoId").getAsString()));

        // nothing in the app starts the crop screen: it opens with its layout
        CropImgActvity crop = new Phone().open(CropImgActvity.class, null);
        // The screen counts as opened when base_content has children and the activity is not
        // finishing.
        assertNotEquals(0, ((android.view.ViewGroup) crop.findViewById(R.id.base_content)).getChildCount());
        assertFalse(crop.isFinishing());
    }
}
