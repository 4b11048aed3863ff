/*
 * Drives each start and account job through the app's real screens in Robolectric against the
 * in-process backend, then checks both the screen reached and what the backend stored. The start
 * and loggedIn calls here are AccountPhone's, which grant storage before starting the backend;
 * most tests then run the key exchange before opening a screen. The shared Phone carries the taps,
 * the typing and the waits for the next started screen. The expectations rest on the seed worker
 * PHONE with password 123456 and its saved skills. Each test starts its own backend on the one
 * configured port, and the @After hook stops it.
 */
package com.welvalix.work.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.interfaces.util.EncryptUtils;
import com.google.gson.JsonObject;
import com.welvalix.work.BaseApplication;
import com.welvalix.work.KeepLineService;
import com.welvalix.work.LuncherActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend.Reply;
import com.welvalix.work.WebActivity;
import com.welvalix.work.common.ImageConstants;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.DefaultArea;
import com.welvalix.work.model.StringData;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.ui.account.CommonInfoActivity;
import com.welvalix.work.ui.account.LoginActivity;
import com.welvalix.work.ui.account.RegistActivity;
import com.welvalix.work.ui.account.RegistCommitActivity;
import com.welvalix.work.ui.account.RegistSucessActivity;
import com.welvalix.work.ui.account.SkillInfoActivity;
import com.welvalix.work.ui.fragment.main.CircleFragment;
import com.welvalix.work.ui.fragment.main.MainTabFragment;
import com.welvalix.work.ui.fragment.main.UserFragment;
import com.welvalix.work.ui.user.ResetPsdActivity;
import com.welvalix.work.ui.user.SettingActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.request.UriRequest;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import javax.crypto.Cipher;

import backend.Backend;

import static com.welvalix.work.Phone.tap;
import static com.welvalix.work.Phone.tapDialog;
import static com.welvalix.work.Phone.type;
import static com.welvalix.work.Phone.waitFor;
import static com.welvalix.work.TestBackend.exchangeKeys;
import static com.welvalix.work.TestBackend.headers;
import static com.welvalix.work.TestBackend.post;
import static com.welvalix.work.TestBackend.readAll;
import static com.welvalix.work.account.AccountPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start and account jobs, each from its start through the app's screens, against the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";
    private static final String NEW_PHONE = "13911112222";
    /**
     * JUnit makes a new instance for every test, so the screens this Phone tracks never carry over
     * between tests.
     */
    private final Phone phone = new Phone();
    /**
     * Each test sets this as its first step; it stays null only if a test throws before starting
     * the backend.
     */
    private Backend backend;

    @After
    public void stopBackend() {
        // The null check covers a test that failed before start(). Stopping frees the port for the
        // next test's backend.
        if (backend != null) backend.stop();
    }

    /**
     * The ad reaches the splash one start late. The first start only stores it in the "ad"
     * preference, and its image view stays empty. The second start shows it, and a tap on the skip
     * control goes to login exactly once.
     */
    @Test
    public void adFetchedAtOneStartIsShownAtTheNext() throws Exception {
        backend = start();
        exchangeKeys(backend);
        // Marks the guide as seen. On a first run the splash goes to GuideActivity instead, as
        // StartTest shows.
        PreferenceUtils.getConfiguration().putBoolean(PreferenceUtils.firstLaunch, false);
        LuncherActivity splash = phone.open(LuncherActivity.class, null);
        // Polls until the fetched ad has been stored.
        waitFor(() -> !PreferenceUtils.getConfiguration().getString("ad", "").isEmpty());
        assertNull(((ImageView) splash.findViewById(R.id.iv)).getDrawable());
        assertEquals(LoginActivity.class, phone.runUntilWaiting(15000, 5).getClass());

        LuncherActivity next = phone.open(LuncherActivity.class, null);
        waitFor(() -> ((ImageView) next.findViewById(R.id.iv)).getDrawable() != null);
        next.findViewById(R.id.costomCirc).performClick(); // skips the countdown, once
        assertEquals(LoginActivity.class, phone.follow(15000).getClass());
        // After the skip, the countdown's end must not start a second login screen. A second of
        // main-thread time passes, and no further activity may be queued.
        Phone.run(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A UserModel cached under "UserModel.key" with the seed credentials takes the splash straight
     * to MainActivity, with no login screen, and the splash finishes.
     */
    @Test
    public void cachedUserIsSilentlyLoggedInToTheMainScreen() throws Exception {
        backend = start();
        exchangeKeys(backend);
        PreferenceUtils.getConfiguration().putBoolean(PreferenceUtils.firstLaunch, false);
        UserModel cached = new UserModel();
        cached.telephone = PHONE;
        cached.userPsd = "123456";
        ACache.get(RuntimeEnvironment.getApplication()).put("UserModel.key", cached);
        phone.open(LuncherActivity.class, null);
        assertEquals(MainActivity.class, phone.runUntilWaiting(15000, 5).getClass());
        assertTrue(phone.screens.get(0).isFinishing());
    }

    /**
     * One login screen takes three tries. A wrong password and an unknown phone each open
     * RegistSucessActivity as an error page, told apart only by its button text. The right
     * password reaches MainActivity and caches the phone under "login.key".
     */
    @Test
    public void logInWithTheRightPasswordAndTheErrorPages() throws Exception {
        backend = start();
        exchangeKeys(backend);
        LoginActivity login = phone.open(LoginActivity.class, null);
        // Gives the newly opened screen a second of main-thread time before typing into it.
        Phone.run(1000);
        type(login, R.id.login_et_phone, PHONE);
        type(login, R.id.login_et_password, "654321");
        tap(login, R.id.btn_ok);
        Activity page = phone.follow(15000);
        assertEquals(RegistSucessActivity.class, page.getClass());
        assertEquals("我知道了", ((TextView) page.findViewById(R.id.btn_write)).getText().toString());

        // The error page opened on top, but the login activity object still takes typing. The
        // password is still the wrong one, so this try differs only by the unknown phone.
        type(login, R.id.login_et_phone, "13900000001");
        tap(login, R.id.btn_ok);
        page = phone.follow(15000);
        assertEquals("去注册", ((TextView) page.findViewById(R.id.btn_write)).getText().toString());

        type(login, R.id.login_et_phone, PHONE);
        type(login, R.id.login_et_password, "123456");
        tap(login, R.id.btn_ok);
        assertEquals(MainActivity.class, phone.follow(15000).getClass());
        assertEquals(PHONE, ACache.get(login).getAsString("login.key"));
    }

    /**
     * Registration: the code the backend issued for NEW_PHONE is typed back, and the commit screen
     * sets the password. Success leaves the worker logged in, with both registration screens
     * finished.
     */
    @Test
    public void registerWithAnSmsCodeThenAutoLogin() throws Exception {
        backend = start();
        exchangeKeys(backend);
        LoginActivity login = phone.open(LoginActivity.class, null);
        tap(login, R.id.tv_regist);
        RegistActivity regist = (RegistActivity) phone.follow(15000);
        type(regist, R.id.login_et_phone, NEW_PHONE);
        tap(regist, R.id.getCode);
        // The backend records each code it sends, so the test reads the code there instead of from
        // an SMS.
        waitFor(() -> backend.lastSmsCode(NEW_PHONE) != null);
        type(regist, R.id.login_et_password, backend.lastSmsCode(NEW_PHONE));
        tap(regist, R.id.login_btn_login);
        RegistCommitActivity commit = (RegistCommitActivity) phone.follow(15000);
        // On the commit screen, the two fields with the login screen's ids hold the password and
        // its repeat.
        type(commit, R.id.login_et_phone, "112233");
        type(commit, R.id.login_et_password, "112233");
        tap(commit, R.id.login_btn_login);
        Activity success = phone.follow(15000);
        assertEquals(RegistSucessActivity.class, success.getClass());
        assertEquals("112233", backend.worker(NEW_PHONE).get("password").getAsString());
        assertEquals(NEW_PHONE, ACache.get(success).getAsString("login.key"));
        assertTrue(regist.isFinishing() && commit.isFinishing());
        tap(success, R.id.btn_write);
        assertEquals(CommonInfoActivity.class, phone.follow(15000).getClass());
    }

    /**
     * Profile, then skills, for the seed worker. A rejected ID number gives a toast, and the
     * accepted one is saved with the name. The skill picker then adds to the areas the worker
     * already had.
     */
    @Test
    public void basicProfileThenSkills() throws Exception {
        backend = loggedIn(PHONE);
        CommonInfoActivity info = phone.open(CommonInfoActivity.class, null);
        type(info, R.id.login_et_phone, "李明");
        // This differs from the accepted number only in its final digit.
        type(info, R.id.et_identify, "110105199003071238");
        tap(info, R.id.tv_ok);
        waitForToast("请输入正确的身份证号码");
        type(info, R.id.et_identify, "110105199003071239");
        tap(info, R.id.tv_ok);
        SkillInfoActivity skills = (SkillInfoActivity) phone.follow(15000);
        assertEquals("李明", backend.worker(PHONE).get("workerName").getAsString());
        assertEquals("110105199003071239", backend.worker(PHONE).get("idCard").getAsString());

        TextView area = skills.findViewById(R.id.et_province);
        // The view's tag carries the comma-joined area codes.
        waitFor(() -> "110105,110108".equals(area.getTag())); // the worker's saved skills are shown
        // An area is picked in three steps. First row 0 of the left list, then row 0 of the right
        // list, then confirm. After that comes item 0 of the grid and a second confirm.
        tap(area);
        pick(R.id.listView, 0);
        pick(R.id.listViewR, 0);
        tapDialog(R.id.tv_ok);
        pickGrid(0);
        tapDialog(R.id.tv_ok);
        // The picked code 110101 joins the two saved codes, in ascending order.
        assertEquals("110101,110105,110108", area.getTag()); // with the two the worker had
        tap(skills.findViewById(R.id.et_skill));
        pickGrid(2);
        tapDialog(R.id.tv_ok);
        type(skills, R.id.et_price, "180");
        tap(skills, R.id.button);
        assertEquals(MainActivity.class, phone.follow(15000).getClass());
        JsonObject saved = backend.worker(PHONE).getAsJsonObject("skill");
        // The typed whole number comes back from the backend with two decimals: "180" becomes
        // "180.00".
        assertEquals("180.00", saved.get("dayFee").getAsString());
        assertEquals("[\"110101\",\"110105\",\"110108\"]", saved.get("areas").toString());
        // Grid item 2 was saved as skill id 3.
        assertEquals("3", saved.getAsJsonArray("serviceType").get(0).getAsJsonObject().get("skillId").getAsString());
    }

    /** Taps row i of a list in the picker on top. */
    private static void pick(int list, int i) {
        // dialogList waits until the list is showing with more than i rows. getView then builds a
        // new row view for position i, so the tap reaches only listeners the adapter sets on that
        // row view.
        ListView lv = dialogList(list, i);
        tap(lv.getAdapter().getView(i, null, lv));
    }

    /** Taps item i of the picker's two-column grid (left column first). */
    private static void pickGrid(int i) {
        // In grid mode the right-hand list is hidden. Waiting for that mode keeps the tap from
        // landing on the previous level's list.
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.listViewR).getVisibility() == View.GONE);
        ListView lv = dialogList(R.id.listView, 0);
        int rows = lv.getAdapter().getCount();
        // Each row holds two items, left column first. With 3 rows, i=2 taps row 2's ll_l, and i=4
        // taps row 1's ll_r.
        tap(lv.getAdapter().getView(i % rows, null, lv).findViewById(i < rows ? R.id.ll_l : R.id.ll_r));
    }

    /**
     * Reset uses the same RegistActivity with the agreement row hidden. The commit ends on a new
     * LoginActivity with a success toast, and the new password then logs in.
     */
    @Test
    public void resetAForgottenPassword() throws Exception {
        backend = start();
        exchangeKeys(backend);
        LoginActivity login = phone.open(LoginActivity.class, null);
        tap(login, R.id.tv_findpsd);
        RegistActivity reset = (RegistActivity) phone.follow(15000);
        assertEquals(View.GONE, reset.findViewById(R.id.ll_xieyi).getVisibility());
        type(reset, R.id.login_et_phone, PHONE);
        tap(reset, R.id.getCode);
        waitFor(() -> backend.lastSmsCode(PHONE) != null);
        type(reset, R.id.login_et_password, backend.lastSmsCode(PHONE));
        tap(reset, R.id.login_btn_login);
        RegistCommitActivity commit = (RegistCommitActivity) phone.follow(15000);
        type(commit, R.id.login_et_phone, "778899");
        type(commit, R.id.login_et_password, "778899");
        tap(commit, R.id.login_btn_login);
        LoginActivity again = (LoginActivity) phone.follow(15000);
        waitForToast("密码修改成功，请您重新登录");
        type(again, R.id.login_et_phone, PHONE);
        type(again, R.id.login_et_password, "778899");
        tap(again, R.id.btn_ok);
        assertEquals(MainActivity.class, phone.follow(15000).getClass());
    }

    /**
     * Each agreement link opens a WebActivity titled for it. The screen loads a URL under /files/
     * whose bytes must equal the backend's copy of that file.
     */
    @Test
    public void theAgreementsOpenInWebActivity() throws Exception {
        backend = start();
        exchangeKeys(backend);
        RegistActivity regist = phone.open(RegistActivity.class, null);
        String[][] expect = {{"注册协议", "register-protocol.html"}, {"保险告知书", "insurance-notice.html"}};
        int[] links = {R.id.tv_zcxy, R.id.tv_bxts};
        for (int i = 0; i < 2; i++) {
            WebActivity web = null;
            for (int t = 0; web == null && t < 3; t++) { // a tap before the agreements came asks for them again
                tap(regist, links[i]);
                // A null from follow, when no screen starts within 5 s, leaves web null, so the
                // loop taps again.
                web = (WebActivity) phone.follow(5000);
            }
            assertEquals(expect[i][0], ((TextView) web.findViewById(R.id.base_title)).getText().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.base_web)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/files/" + expect[i][1]));
            // Downloads the loaded URL directly, to compare it with the file the backend serves.
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(backend.file(expect[i][1]), readAll(in));
            }
        }
    }

    /**
     * A wrong old password gives a toast and keeps the screen. The right one leads to
     * LoginActivity, with the new password stored. With the backend stopped, the same screen's tap
     * gives the network-error toast.
     */
    @Test
    public void changeThePassword() throws Exception {
        backend = loggedIn(PHONE);
        SettingActivity settings = phone.open(SettingActivity.class, null);
        tap(settings, R.id.tv_reSetPsd);
        ResetPsdActivity change = (ResetPsdActivity) phone.follow(15000);
        // Here login_et_phone holds the old password; the other two fields hold the new one and
        // its repeat.
        type(change, R.id.login_et_phone, "000000");
        type(change, R.id.login_et_password, "246810");
        type(change, R.id.resetPsd, "246810");
        tap(change, R.id.login_btn_login);
        waitForToast("原密码错误");
        // Only the old password changes; the new pair stays as typed.
        type(change, R.id.login_et_phone, "123456");
        tap(change, R.id.login_btn_login);
        assertEquals(LoginActivity.class, phone.follow(15000).getClass());
        assertEquals("246810", backend.worker(PHONE).get("password").getAsString());
        backend.stop(); // a change that can't reach the server says so
        tap(change, R.id.login_btn_login);
        waitForToast("网络错误，请您稍后再试~");
    }

    /**
     * The settings screen shows a non-zero cache size and version 1.0. Clearing the cache removes
     * the files in the cache directory but keeps "login.key". Logout clears both cached keys and
     * finishes every screen, MainActivity included.
     */
    @Test
    public void settingsCacheVersionAndLogout() throws Exception {
        backend = loggedIn(PHONE);
        // An empty UserModel is cached so that logout has something to remove.
        ACache.get(RuntimeEnvironment.getApplication()).put("UserModel.key", new UserModel());
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        // 300 KB of zeros in the cache directory keeps the shown size above 0KB.
        java.nio.file.Files.write(junk.toPath(), new byte[300 * 1024]);
        // MainActivity is built apart from phone so that it stays behind settings; logout must
        // finish it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // MainActivity's start runs a version check, and the test cancels the dialog it shows.
        waitFor(() -> dialog() != null); // the version check of the start
        tapDialog(R.id.popup_bt_cancle);
        SettingActivity settings = phone.open(SettingActivity.class, null);
        TextView size = settings.findViewById(R.id.tv_m);
        assertNotEquals("0KB", size.getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        tap(settings, R.id.tv_clear);
        tapDialog(R.id.popup_bt_ok);
        assertEquals("0KB", size.getText().toString());
        assertFalse(junk.exists());
        // Clearing the cache must not log the user out.
        assertEquals(PHONE, ACache.get(settings).getAsString("login.key"));

        tap(settings, R.id.tv_logout);
        tapDialog(R.id.popup_bt_ok);
        assertEquals(LoginActivity.class, phone.follow(15000).getClass());
        assertNull(ACache.get(settings).getAsString("login.key"));
        assertNull(ACache.get(settings).getAsObject("UserModel.key"));
        assertTrue(main.isFinishing() && settings.isFinishing());
    }

    /**
     * The update dialog names version 1.1. Confirming it downloads the APK to the app's download
     * file, which must match the backend's bytes.
     */
    @Test
    public void versionCheckDownloadsTheApkAndRefusesAForeignOne() throws Exception {
        backend = loggedIn(PHONE);
        SettingActivity settings = phone.open(SettingActivity.class, null);
        tap(settings, R.id.tv_update);
        waitFor(() -> dialog() != null);
        assertEquals("发现新版本 1.1", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        tapDialog(R.id.popup_bt_ok);
        File apk = ImageConstants.getDownLoadAppFile(settings);
        byte[] served = backend.file("work-1.1.apk");
        // Waiting for the full length keeps the comparison from reading a partial file.
        waitFor(() -> apk.exists() && apk.length() == served.length);
        assertArrayEquals(served, java.nio.file.Files.readAllBytes(apk.toPath()));
        // Gives the signature check two seconds to run after the download.
        Phone.run(2000);
        // The archive's signatures can't be read here (Robolectric parses no APK and gives the app
        // none), so the check refuses it: no install screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The last DefaultArea delivered by the bus; it stays null until one is posted.
     */
    private DefaultArea area;

    @Subscribe
    public void onArea(DefaultArea area) {
        this.area = area;
    }

    /**
     * Opening the main screen posts the seed worker's default area. Each tab shows its fragment
     * and disables its own button. Repeated guide events show one overlay, which a tap hides for
     * good. Back must be pressed twice within a short window to finish.
     */
    @Test
    public void mainShellTabsGuideBackAndArea() throws Exception {
        backend = loggedIn(PHONE);
        // The test registers before opening MainActivity, so the area post can't be missed.
        EventBus.getDefault().register(this);
        try {
            MainActivity main = phone.open(MainActivity.class, null);
            waitFor(() -> area != null);
            assertEquals("110105", area.areaCode);
            assertEquals("朝阳区", area.areaName);
            int[] tabs = {R.id.tab_main, R.id.tab_work, R.id.tab_user};
            Class<?>[] shown = {MainTabFragment.class, CircleFragment.class, UserFragment.class};
            // Taps from the last tab to the first. Each tap must put its fragment in
            // frame_content, disable the tapped tab and set getTabPos to its index.
            for (int i = 2; i >= 0; i--) {
                tap(main, tabs[i]);
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
                assertEquals(shown[i], f.getClass());
                assertFalse(main.findViewById(tabs[i]).isEnabled());
                assertEquals(i, main.getTabPos());
            }
            View guide = main.findViewById(R.id.iv_guid);
            // Three posts of the same guide intent must still leave one overlay, which a single
            // tap hides.
            for (int i = 0; i < 3; i++) {
                EventBus.getDefault().post(new Intent("com.welvalix.showGuid").putExtra("drwableId", R.mipmap.icon_guid_tab2));
            }
            Phone.run(300);
            assertEquals(View.VISIBLE, guide.getVisibility());
            tap(guide);
            assertEquals(View.GONE, guide.getVisibility());
            // The hidden guide is remembered as false under "isFirst".
            assertFalse(PreferenceUtils.getConfiguration().getBoolean("isFirst", true));

            // The first press shows the toast. 1100 ms later, the second press counts as a new
            // first press. The third, pressed right after, finishes the screen.
            main.onBackPressed();
            waitForToast("连续按两次退出客户端");
            Phone.run(1100);
            main.onBackPressed();
            assertFalse(main.isFinishing());
            main.onBackPressed();
            assertTrue(main.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Logging in starts KeepLineService. The test runs the service by hand, removes the cached
     * login, and checks that the login only comes back once eight hours of main-looper time have
     * passed.
     */
    @Test
    public void keepLineServiceLogsInAgainAfterEightHours() throws Exception {
        backend = start();
        exchangeKeys(backend);
        LoginActivity login = phone.open(LoginActivity.class, null);
        type(login, R.id.login_et_phone, PHONE);
        type(login, R.id.login_et_password, "123456");
        tap(login, R.id.btn_ok);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepLineService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and started from the
        // recorded intent.
        Robolectric.buildService(KeepLineService.class, started).create().startCommand(0, 1);
        ACache.get(login).remove("login.key");
        // At 7 h 59 min the login is still gone. One more minute reaches 8 h, and the service logs
        // in again, restoring "login.key".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(8).minusMinutes(1));
        Phone.run(1000);
        assertNull(ACache.get(login).getAsString("login.key"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> PHONE.equals(ACache.get(login).getAsString("login.key")));
    }

    /**
     * The key exchange recovers from a failed attempt. Later replies are AES-encrypted on the wire
     * yet read by the app, and a non-JSON reply counts as an error.
     */
    @Test
    public void keyExchangeThenAnEncryptedReplyIsDecrypted() throws Exception {
        backend = start();
        // the network drops after a 914: its startApp.do fails, and the next 914 starts the exchange again
        boolean[] answered = {false};
        LoginUtil.getInstance(RuntimeEnvironment.getApplication()).userInfo(new EncryCommonCallBack() {
            @Override
            public void afterRequest(UriRequest request) throws Throwable {
                super.afterRequest(request);
                // After the first request is sent, the server address moves off the backend, so
                // the startApp.do that follows the 914 fails.
                RequesterUtil.httpUrl = "http://127.0.0.1:1/";
            }

            @Override
            public void encrySuccess(String responseString) {
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Marks that the first request's callback has run to its end.
                answered[0] = true;
            }
        });
        Field getKey = EncryCommonCallBack.class.getDeclaredField("getKey");
        getKey.setAccessible(true);
        // Waits for the callback and for the exchange flag to clear, so the next 914 can start a
        // new exchange.
        waitFor(() -> answered[0] && !getKey.getBoolean(null));
        // swichEnv sets the server address again. The login screen's first request then reaches
        // the backend, gets a 914 and completes the exchange.
        RequesterUtil.swichEnv();
        LoginActivity login = phone.open(LoginActivity.class, null);
        waitFor(() -> backend.keyed(BaseApplication.SESSIONID));
        assertTrue(RequesterUtil.isEncry);
        type(login, R.id.login_et_phone, PHONE);
        type(login, R.id.login_et_password, "123456");
        tap(login, R.id.btn_ok);
        assertEquals(MainActivity.class, phone.follow(15000).getClass());

        // the same reply past the app: encrypted on the wire, opened by the app's key
        Reply reply = post("worker/myInfo.do", headers("session_id", BaseApplication.SESSIONID),
                RequesterUtil.getInstance().encodeParameterNoEncrip(new HashMap<String, String>(), PHONE));
        // Looked up in lower case, which works because Reply's map ignores case.
        assertEquals("true", reply.headers.get("need_decrypt"));
        // Base64-decodes the body, then opens it with the app's own AES key in ECB mode with PKCS5
        // padding.
        byte[] plain = EncryptUtils.cipher(EncryptUtils.base64Decode(reply.body), Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", BaseApplication.AES_KEY);
        // The plaintext is the success JSON, with result code "0".
        assertTrue(new String(plain, StandardCharsets.UTF_8).startsWith("{\"result\":{\"code\":\"0\""));
        // a reply that is no JSON (a proxy's error page) reads as an error, not as success
        StringData page = (StringData) new StringData().fromJson("<html>502 Bad Gateway</html>");
        assertFalse(page.isEffectiveData());
        assertEquals("网络错误", page.message());
    }
}
