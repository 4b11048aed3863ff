package com.welvalix.work.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvalix.work.Phone;
import com.welvalix.work.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static com.welvalix.work.TestBackend.WORKER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user-centre tests' phone: the worker's records, the dialog picks, and the camera, gallery and crop apps. */
final class Me {
    private Me() {
    }

    /** Picks an item of the list of the dialog on top (the photo source, the download). */
    static void pick(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(listId);
        list.performItemClick(null, position, position);
        Phone.run(300);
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
        JsonObject reply = JsonParser.parseString(TestBackend.post(path, null, request.toString()).body).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.add("code", reply.getAsJsonObject("result").get("code"));
        out.add("message", reply.getAsJsonObject("result").get("message"));
        out.add("data", reply.get("data"));
        return out;
    }
}
