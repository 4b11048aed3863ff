/*
 * Tests whole order workflows on screen: quoting from the quote list through the detail, adding
 * and deleting acceptance pictures, express tracking, the older acceptance form with camera
 * photos, and mailing with a scanned tracking number. Gallery stands in for the media store,
 * serving PNG files written to the cache directory as one album, and photo() plays the camera by
 * writing a PNG to the capture intent's EXTRA_OUTPUT path before handing back RESULT_OK. Results
 * between activities are passed by hand with shadowOf(...).receiveResult, and changes are checked
 * both in the backend's stored order and on the screens that stay open.
 */
package com.welvalix.work.orders;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.liang.scancode.CommonScanActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.model.ImageBean;
import com.welvalix.work.ui.express.ExpressActivity;
import com.welvalix.work.ui.order.AcceptActivity;
import com.welvalix.work.ui.order.AcceptNewActivity;
import com.welvalix.work.ui.order.AskPriceActivity;
import com.welvalix.work.ui.order.HandinPicActivity;
import com.welvalix.work.ui.order.MailActivity;
import com.welvalix.work.ui.order.OrderDetailActivity;
import com.welvalix.work.ui.order.OrderListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Backend;

import static com.welvalix.work.Phone.field;
import static com.welvalix.work.Phone.nextStarted;
import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.Phone.type;
import static com.welvalix.work.Phone.waitFor;
import static com.welvalix.work.TestBackend.WORKER;
import static com.welvalix.work.orders.Screen.*;
import static com.welvalix.work.orders.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quoting, acceptance pictures, express tracking, the older acceptance form and mailing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class OrderWorkTest {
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
    public void quote() {
        backend = loggedIn(WORKER);
        Bundle type = new Bundle();
        type.putInt("type", 3);
        OrderListActivity quotes = phone.open(OrderListActivity.class, new Intent().putExtra("bundle", type));
        // Two orders await a quote in the type 3 list.
        waitFor("quote list", 5000, () -> list(quotes, 3) != null && dataCount(list(quotes, 3)) == 2);
        row(rv(list(quotes, 3)), "三里屯路19号").performClick();
        OrderDetailActivity detail = (OrderDetailActivity) phone.follow(1000);
        TextView ok = detail.findViewById(R.id.tv_ok);
        waitFor("待报价", 5000, () -> "待报价".equals(ok.getText().toString()));
        tap(ok);
        // The quote must include all transport and installation costs; accepting that notice opens
        // the quote screen.
        tap(dialogWith("报价须包含运输及安装全部费用").findViewById(R.id.popup_bt_ok));
        AskPriceActivity ask = (AskPriceActivity) phone.follow(1000);
        type(ask, R.id.et_price, "200");
        type(ask, R.id.et_person, "3");
        type(ask, R.id.et_dates, "5");
        type(ask, R.id.et_priceAll, "400");
        tap(ask, R.id.iv_add);
        ListView rows = ask.findViewById(R.id.myListView);
        waitFor("a cost row", 2000, () -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_name)).setText("运输费");
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_price)).setText("150");
        // 200 × 3 × 5 = 3000, plus the 400 total field and the 150 cost row, gives 3550.
        assertEquals("3550元", ((TextView) ask.findViewById(R.id.tv_price)).getText().toString());
        tap(ask, R.id.button);
        waitFor("quoted", 5000, ask::isFinishing);
        assertEquals(3550, order(backend, "DD20171107004").getAsJsonObject("quotes").getAsJsonObject(WORKER).get("total").getAsInt());
        // The detail that stayed open updates to 待确定 and shows the price with two decimals.
        waitFor("detail shows the quote", 5000, () -> "待确定".equals(ok.getText().toString())
                && "3550.00".equals(((TextView) detail.findViewById(R.id.tv_pricecall)).getText().toString()));
        // The quote list row also picks up the new price.
        waitFor("the quote list row", 5000, () -> row(rv(list(quotes, 3)), "¥3550.00") != null);
        assertTrue(texts(row(rv(list(quotes, 3)), "三里屯路19号")).contains("待确定"));
    }

    @Test
    public void acceptancePictures() throws IOException {
        backend = loggedIn(WORKER);
        // Two pictures for the fake gallery, set before the provider is registered.
        Gallery.files = new String[]{picture("a.png"), picture("b.png")};
        // Registers Gallery under the media store authority, so picture queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        OrderDetailActivity detail = detail(phone, "DD20171101003", "1");
        // The completion section stays hidden until pictures have been sent.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_sgz).getVisibility());
        tap(detail, R.id.tv_refuse_other);
        AcceptNewActivity upload = (AcceptNewActivity) phone.follow(1000);
        GridView during = upload.findViewById(R.id.gv_do);
        // The order's two saved pictures are loaded into gv_after.
        waitFor("the saved pictures", 5000, () -> ((GridView) upload.findViewById(R.id.gv_after)).getAdapter().getCount() == 2);
        // The grid's only tile at first is the add tile, whose first child opens the picker.
        tile(during, 0).getChildAt(0).performClick();
        HandinPicActivity picker = (HandinPicActivity) phone.follow(1000);
        GridView gallery = picker.findViewById(R.id.gridview);
        // Position 0 is the camera tile, followed by the two gallery pictures.
        assertEquals(3, gallery.getAdapter().getCount());
        // Picks the first gallery picture.
        gallery.performItemClick(null, 1, 1);
        // all pictures loaded again from the album list: the pick still shows
        tap(picker.findViewById(R.id.album_select));
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Reloading from the album list keeps the picture picked before marked.
        assertTrue(((ImageBean) gallery.getAdapter().getItem(1)).isStatus());
        gallery.performItemClick(null, 2, 2);
        tap(picker.findViewById(R.id.ok));
        assertTrue(picker.isFinishing());
        // The two picked pictures plus the add tile.
        assertEquals(3, during.getAdapter().getCount());
        tap(upload, R.id.button);
        waitFor("submitted", 10000, upload::isFinishing);
        assertEquals(5, order(backend, "DD20171101003").getAsJsonArray("accept").size());
        // The detail still open updates to show the new section with its two pictures.
        waitFor("the detail shows the new section", 5000, () -> detail.findViewById(R.id.ll_sgz).getVisibility() == View.VISIBLE
                && ((GridView) detail.findViewById(R.id.gv_empty1)).getAdapter().getCount() == 2);

        // a rejected order: its rejected picture can be deleted
        OrderDetailActivity rejected = detail(phone, "DD20171101004", "1");
        tap(rejected, R.id.tv_refuse_other);
        AcceptNewActivity again = (AcceptNewActivity) phone.follow(1000);
        GridView done = again.findViewById(R.id.gv_after);
        // The rejected order holds two pictures, the first marked 不合格 with a 删除 button.
        waitFor("the rejected picture", 5000, () -> done.getAdapter().getCount() == 2);
        View bad = tile(done, 0);
        assertNotNull(withText(bad, "不合格"));
        tap(withText(bad, "删除"));
        // Deleting removes the picture from the backend's order and leaves one.
        waitFor("deleted", 5000, () -> order(backend, "DD20171101004").getAsJsonArray("accept").size() == 1);
        assertFalse(order(backend, "DD20171101004").toString().contains("order-bad.png"));

        // a picked picture whose file is gone by the time of sending is passed over, the rest is sent
        tile(done, done.getAdapter().getCount() - 1).getChildAt(0).performClick();
        Activity gone = phone.follow(1000);
        ((GridView) gone.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        tap(gone.findViewById(R.id.ok));
        assertTrue(new File(Gallery.files[0]).delete());
        tap(again, R.id.button);
        waitFor("sent without it", 10000, again::isFinishing);

        // at the limit the camera tile takes no photo; a photo taken while the picker was recreated arrives
        ActivityController<HandinPicActivity> cam = Robolectric.buildActivity(HandinPicActivity.class, new Intent().putExtra("limit", 1)).setup();
        GridView tiles = cam.get().findViewById(R.id.gridview);
        // Picks one picture, reaching the limit.
        tiles.performItemClick(null, 2, 2);
        // Cleared so the null check below proves the camera tile started nothing.
        Phone.clearStarted();
        tiles.performItemClick(null, 0, 0);
        // At the limit the camera tile only shows the limit toast.
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // Tapping the picked picture again unpicks it, so the camera tile now starts a capture.
        tiles.performItemClick(null, 2, 2);
        tiles.performItemClick(null, 0, 0);
        Intent camera = shadowOf(cam.get()).getNextStartedActivityForResult().intent;
        // The picker is recreated before the photo comes back, and the result goes to the new
        // instance.
        cam.recreate();
        shadowOf(cam.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // The new picker still takes the photo and finishes.
        assertTrue(cam.get().isFinishing());
    }

    @Test
    public void expressTrace() {
        backend = loggedIn(WORKER);
        MainActivity main = workTab(phone, backend);
        tap(main, R.id.tab_2);
        waitFor("tab 2", 5000, () -> list(main, 2) != null && dataCount(list(main, 2)) == 1);
        // tv_wuliu on the awaiting-acceptance row opens express tracking.
        tap(row(rv(list(main, 2)), "亮马桥路40号").findViewById(R.id.tv_wuliu));
        ExpressActivity express = (ExpressActivity) phone.follow(1000);
        RecyclerView traces = express.findViewById(R.id.rv_list);
        // The trace holds three entries, with its state and shipper shown above the list.
        waitFor("traces", 5000, () -> traces.getAdapter().getItemCount() == 3);
        assertEquals("运输中", ((TextView) express.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("顺丰速运", ((TextView) express.findViewById(R.id.tv_shipper)).getText().toString());
        assertTrue(texts(rowAt(traces, 0)).contains("【廊坊集散中心】快件到达"));
    }

    @Test
    public void acceptFormAndMail() throws IOException {
        backend = loggedIn(WORKER);
        Bundle bundle = new Bundle();
        // TYPE_FIRST opens the older form for the order.
        bundle.putInt("type", AcceptActivity.TYPE_FIRST);
        bundle.putString("orderId", "DD20171101003");
        AcceptActivity form = phone.open(AcceptActivity.class, new Intent().putExtra("bundle", bundle));
        // refused while a completion or form picture is missing, and the screen is left usable
        for (int grid : new int[]{R.id.gv_after, R.id.gv_accept}) {
            // On the first round the completion picture is missing, on the second the form
            // picture; each round adds the missing one afterwards.
            tap(form, R.id.button);
            Phone.run(600);
            assertEquals(grid == R.id.gv_after ? "请添加施工完成图片" : "请添加验收单图片", ShadowToast.getTextOfLatestToast());
            // After each refusal the loading dialog is hidden again, leaving the screen usable.
            assertFalse("loading hidden", ShadowDialog.getLatestDialog().isShowing());
            photo(form, grid);
        }
        tap(form, R.id.button);
        // With both pictures uploaded the order moves to checking, and the mailing screen opens
        // next.
        waitFor("sent for acceptance", 8000, () -> "checking".equals(state(backend, "DD20171101003")));
        MailActivity mail = (MailActivity) phone.follow(3000);
        assertEquals("DD20171101003", mail.getIntent().getBundleExtra("bundle").getSerializable("orderId"));
        Phone.run(1000);
        tap(mail, R.id.ll_comp);
        // Choosing 其他快递 lets a courier name be typed into et_other.
        pick("其他快递");
        ((EditText) mail.findViewById(R.id.et_other)).setText("德邦物流");
        tap(mail, R.id.iv_bar);
        CommonScanActivity scanner = (CommonScanActivity) phone.follow(1000);
        // The scanner's content holds an EditText first and a confirm button second.
        ViewGroup scan = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) scan.getChildAt(0)).setText("DB20171118001");
        scan.getChildAt(1).performClick();
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result to the mailing screen by hand, matched with the request it
        // started.
        shadowOf(mail).receiveResult(shadowOf(mail).getNextStartedActivityForResult().intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("DB20171118001", ((EditText) mail.findViewById(R.id.et_order)).getText().toString());
        tap(mail, R.id.button);
        // Sending stores sendBack on the order, carrying the typed courier name.
        waitFor("mailed", 5000, () -> order(backend, "DD20171101003").has("sendBack"));
        assertEquals("德邦物流", order(backend, "DD20171101003").getAsJsonObject("sendBack").get("expName").getAsString());
        assertEquals("邮寄成功！", ShadowToast.getTextOfLatestToast());
        mainBroughtForward();
    }

    /** A picture taken for a placeholder tile of the form, as the camera returns it. */
    void photo(AcceptActivity form, int grid) throws IOException {
        // The form's grid for either completion or form pictures.
        GridView gv = form.findViewById(grid);
        // The last tile is the placeholder that starts adding a picture.
        tile(gv, gv.getAdapter().getCount() - 1).getChildAt(0).performClick();
        ListView choice = (ListView) dialogWith("拍照").findViewById(R.id.listView);
        // The first choice in the dialog starts the camera.
        choice.performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
        // The form names the file the camera should write; writing a PNG there stands in for the
        // photo.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // Done once the form's isUpload flag is off and a tile in the grid's list has a fileId
        // from the upload.
        waitFor("uploaded", 8000, () -> {
            boolean uploading = field(form, "isUpload");
            for (Object tile : (java.util.List<?>) field(form, grid == R.id.gv_after ? "listAfter" : "listAccept")) {
                if (!uploading && ((com.welvalix.work.model.OrderAccept) tile).fileId != null) return true;
            }
            return false;
        });
    }

    /** The tile at a position of a picture grid, as laid out. */
    static ViewGroup tile(GridView gv, int position) {
        Phone.run(200);
        View v = gv.getChildAt(position - gv.getFirstVisiblePosition());
        assertNotNull("tile " + position, v);
        return (ViewGroup) v;
    }

    /** A picture in the phone's gallery. */
    static String picture(String name) throws IOException {
        // Pictures live under DCIM in the app's cache directory.
        File file = new File(app().getCacheDir(), "DCIM/" + name);
        write(file);
        return file.getPath();
    }

    static void write(File file) throws IOException {
        // Creates the parent directories, which the camera's output path may not have yet.
        file.getParentFile().mkdirs();
        // A small solid-colour 40×30 bitmap, written as PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3a8ee6);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The phone's media store: the gallery's pictures, in one album. */
    public static class Gallery extends Phone.Provider {
        /**
         * Paths of the gallery's pictures, one query row each; a test sets it before registering
         * the provider.
         */
        static String[] files = new String[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds only the requested columns, so any projection the app asks for is answered.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < files.length; i++) {
                Object[] row = new Object[projection.length];
                for (int j = 0; j < projection.length; j++) {
                    // _data gets the file path and bucket_display_name "Camera"; other columns get
                    // i + 1, so ids start at 1.
                    row[j] = "_data".equals(projection[j]) ? files[i] : "bucket_display_name".equals(projection[j]) ? "Camera" : (Object) (i + 1);
                    // Every row shares bucket id 1, placing all pictures in one album.
                    if ("bucket_id".equals(projection[j])) row[j] = 1;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /** MediaStore.scanFile, for the camera's output file: nothing scanned, the file URI stays. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns an empty Bundle without scanning anything.
            return new Bundle();
        }
    }
}
