/*
 * A Robolectric test that runs the rows of ConsoleActivity in a fixed order against a TestBackend
 * and reads each reply from the console's text view. The helper tap puts a marker into that view,
 * clicks a row by its MainFragment position and waits until the text changes, so each reply is
 * read only after it arrives. json then checks that the reply's result code is "0". Later rows
 * drive push, share and network switching, which reply through a broadcast, a share board and
 * RequesterUtil's static fields rather than the text view.
 */
package com.welvalix.work.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvalix.work.ConsoleActivity;
import com.welvalix.work.MainFragment;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test console: its host and its twelve rows against the server, with real pictures (native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleTest {
    Backend backend;
    /**
     * Set by the test after the console opens; tap uses both fields.
     */
    ListView rows;
    TextView out;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    /** Taps the row and returns the reply the console shows (waits for a change of its text). */
    String tap(int row) throws Exception {
        // The marker must differ from every expected reply. An empty reply such as clearData's
        // still counts as a change, while a reply of exactly "…" would never end the wait.
        out.setText("…");
        // A fresh row view is passed, with the row index used as both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Phone.waitFor(() -> !"…".equals(out.getText().toString()));
        return out.getText().toString();
    }

    static JsonObject json(String reply) {
        JsonObject o = JsonParser.parseString(reply).getAsJsonObject();
        // The whole reply is the failure message, so a failed row shows what the server sent.
        assertEquals(reply, "0", o.getAsJsonObject("result").get("code").getAsString());
        return o;
    }

    @Test
    public void consoleRowsRunAgainstTheServer() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // Adds a copy of the logged-in worker with another phone and password, for the console's
        // own requests to use.
        synchronized (backend) {
            JsonObject tester = backend.worker(TestBackend.WORKER).deepCopy();
            tester.addProperty("telephone", "13888888888");
            tester.addProperty("password", "123123");
            backend.data().getAsJsonArray("workers").add(tester);
        }
        ConsoleActivity console = new com.welvalix.work.Phone().open(ConsoleActivity.class, new Intent());
        rows = console.findViewById(R.id.listview);
        out = console.findViewById(R.id.txt);
        assertEquals(12, rows.getAdapter().getCount());

        assertEquals("", tap(MainFragment.clearData));
        assertEquals("验证码已发送", json(tap(MainFragment.getSms)).getAsJsonObject("result").get("message").getAsString());
        // The SMS request must have made the backend store a code for the number the row sends to.
        assertNotNull(backend.lastSmsCode("13800000000"));
        assertEquals("北京市", json(tap(MainFragment.getCityList)).getAsJsonArray("data").get(0).getAsJsonObject().get("areaName").getAsString());
        String session = json(tap(MainFragment.loginApp)).getAsJsonObject("data").get("sessionId").getAsString();
        // The login reply's session id must be saved in preferences under "sessionid".
        assertEquals(session, PreferenceUtils.getConfiguration().getString("sessionid", ""));

        JsonObject doc = json(tap(MainFragment.docUpload)).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("welvalix1.doc", doc.get("file_name").getAsString());
        // backend.file returns the stored bytes, and they are read as UTF-8 to compare with the
        // uploaded document text.
        assertEquals("百应测试上传文件接口====1", new String(backend.file(doc.get("file_id").getAsString()), StandardCharsets.UTF_8));
        String pic = json(tap(MainFragment.picUpload)).getAsJsonObject("data").get("file_id").getAsString();
        // Only the first byte of the stored picture is checked.
        assertEquals((byte) 0xFF, backend.file(pic)[0]);
        assertEquals("1", json(tap(MainFragment.checkVersion)).getAsJsonObject("data").get("updateType").getAsString());
        assertEquals("春季安装季", json(tap(MainFragment.getStartingAd)).getAsJsonObject("data").get("adTitle").getAsString());

        // JPush stand-in: the phone is registered, and a pushed custom message shows
        assertEquals("", tap(MainFragment.pushMsg));
        // After the pushMsg row runs, the push library reports a non-empty registration id.
        assertFalse(JPushInterface.getRegistrationID(console).isEmpty());
        LocalBroadcastManager.getInstance(console).sendBroadcast(new Intent(MainFragment.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainFragment.KEY_MESSAGE, "新订单").putExtra(MainFragment.KEY_EXTRAS, "{\"orderId\":\"1\"}"));
        // Gives the main looper time to deliver the local broadcast before the text is read.
        Phone.run(200);
        // The console prints the message and then the extras, each on its own line.
        assertEquals("message : 新订单\nextras : {\"orderId\":\"1\"}\n", out.getText().toString());

        // share stand-in: the board, then Android's chooser
        rows.performItemClick(null, MainFragment.shareMsg, MainFragment.shareMsg);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must include the
        // board's title text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("来自分享面板标题"));
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, MainFragment.toNeiWang, MainFragment.toNeiWang);
        // Switching to the internal host changes RequesterUtil's static flag and URL together.
        assertTrue(RequesterUtil.isNeiWang);
        assertEquals(console.getString(R.string.http_url_neiwang), RequesterUtil.httpUrl);
        // Switching back leaves RequesterUtil on the default host at the end of the test.
        rows.performItemClick(null, MainFragment.toWaiWang, MainFragment.toWaiWang);
        assertFalse(RequesterUtil.isNeiWang);
        assertEquals(console.getString(R.string.http_url), RequesterUtil.httpUrl);
    }
}
