package com.welvalix.work.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.Phone;
import com.welvalix.work.TestBackend;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.ACache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-centre tests' phone: the seeded worker logged in, the taps, and the camera, gallery and crop apps. */
final class Me {
    static final String WORKER = "13800138000";
    private static long lastTap;

    private Me() {
    }

    /**
     * The backend and the worker logged in, the app's statics as a new process has them: the first
     * request gets the 914 that starts the app's own exchange (auth/startApp.do turns on decryption).
     */
    static Backend loggedIn() throws Exception {
        RequesterUtil.isEncry = false;
        Field getKey = EncryCommonCallBack.class.getDeclaredField("getKey");
        getKey.setAccessible(true);
        getKey.setBoolean(null, false);
        Backend backend = TestBackend.start();
        LoginUtil.getInstance(RuntimeEnvironment.getApplication()).userInfo(new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        waitFor(() -> backend.keyed(BaseApplication.SESSIONID) && RequesterUtil.isEncry);
        ACache.get(RuntimeEnvironment.getApplication()).put("login.key", WORKER);
        return backend;
    }

    /** Runs the main looper until the check holds (at most 10 s). */
    static void waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100 && !check.call(); i++) Phone.run(100);
        assertTrue("waited 10 s", check.call());
    }

    /** A tap, 0.35 s (real time) after the last: xUtils drops a click within 0.3 s of the one before. */
    static void tap(View view) {
        while (System.currentTimeMillis() < lastTap + 350) Phone.run(50);
        assertTrue("tapped " + view, view.performClick());
        lastTap = System.currentTimeMillis();
        Phone.run(300);
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** A tap on a row of a RecyclerView, as a finger would (the row listeners are touch listeners). */
    static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.run(300);
    }

    /** Picks an item of the list of the dialog on top (the photo source, the download). */
    static void pick(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(listId);
        list.performItemClick(null, position, position);
        Phone.run(300);
    }

    /** A field of a screen's object, read to wait for what the user would wait for (an upload). */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The worker's record under "user" on the server. */
    static JsonObject mine(Backend backend) {
        synchronized (backend) {
            return backend.data().getAsJsonObject("user").getAsJsonObject("workers").getAsJsonObject(WORKER).deepCopy();
        }
    }

    static JsonObject worker(Backend backend) {
        synchronized (backend) {
            return backend.worker(WORKER).deepCopy();
        }
    }

    /** A picture file, as a camera writes it or a gallery holds it. */
    static File photo(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The camera app: takes the picture the screen asked for into its EXTRA_OUTPUT and answers.
     * Returns the file.
     */
    static File camera(Activity screen, int color) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", asked.intent.getAction());
        Uri out = asked.intent.getParcelableExtra("output");
        File file = photo(new File(out.getPath()), color);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        return file;
    }

    /** The gallery app: answers the pick with a picture of its own. */
    static File gallery(Activity screen, int color) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        File file = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/IMG_" + color + ".jpg"), color);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The crop app: crops the picture it was given (a square of it) and answers with the bitmap. */
    static void crop(Activity screen, File expected) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", asked.intent.getAction());
        assertEquals(Uri.fromFile(expected), asked.intent.getData());
        Bitmap picture = BitmapFactory.decodeFile(expected.getPath());
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(picture, 0, 0, side, side),
                asked.intent.getIntExtra("outputX", side), asked.intent.getIntExtra("outputY", side), true);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** A request sent past the app, plain (no session): the reply's result code and its data. */
    static JsonObject post(String path, String... params) throws Exception {
        JsonObject head = new JsonObject(), body = new JsonObject(), request = new JsonObject();
        head.addProperty("loginName", WORKER);
        for (int i = 0; i < params.length; i += 2) body.addProperty(params[i], params[i + 1]);
        request.add("head", head);
        request.add("body", body);
        HttpURLConnection c = (HttpURLConnection) new URL(RequesterUtil.httpUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("code", reply.getAsJsonObject("result").get("code"));
            out.add("message", reply.getAsJsonObject("result").get("message"));
            out.add("data", reply.get("data"));
            return out;
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the screens started so far. */
    static void clearStarted() {
        while (nextStarted() != null) ;
    }
}
