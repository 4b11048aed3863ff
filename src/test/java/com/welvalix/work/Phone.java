package com.welvalix.work;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a phone would under Robolectric: screens follow one another through the intents they start. */
public final class Phone {
    public final List<Activity> screens = new ArrayList<>();
    private int shots;
    private static long lastTap;

    /** Lets the main looper run for the given time, while requests run on their threads. */
    public static void run(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the check holds (at most 30 s). */
    public static void waitFor(Callable<Boolean> check) {
        waitFor("waited 30 s", 30000, check);
    }

    /**
     * Runs the main looper until the check holds: at most maxMillis of the phone's time, and not less
     * than that of real time either (the machine may be busy).
     */
    public static void waitFor(String what, long maxMillis, Callable<Boolean> check) {
        try {
            long end = System.currentTimeMillis() + maxMillis;
            for (long waited = 0; !check.call(); waited += 100) {
                if (waited >= maxMillis && System.currentTimeMillis() >= end) {
                    assertTrue(what, check.call());
                    return;
                }
                run(100);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, 0.35 s (real time) after the last one at least: xUtils drops an @Event click within 0.3 s of the one before. */
    public static void tap(View view) {
        while (System.currentTimeMillis() < lastTap + 350) run(50);
        assertTrue("tapped " + view, view.performClick());
        lastTap = System.currentTimeMillis();
        run(300);
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps a view of the dialog on top. */
    public static void tapDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** A tap on a row of a RecyclerView, as a finger would (the row listeners are touch listeners). */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(300);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A field of a screen's object, read to wait for what the user would wait for (an upload). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The intent of the activity started last, taken (the next call gives the one before); null when none is left. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the screens started so far. */
    public static void clearStarted() {
        while (nextStarted() != null) ;
    }

    /** Starts an activity as the launcher or another screen would. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent == null ? new Intent() : intent).setup().get();
        screens.add(activity);
        return activity;
    }

    /** The activity the current screen started last, opened; null when none was started within the time. */
    public Activity follow(long waitMillis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited <= waitMillis; waited += 100) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    return open(type, next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            run(100);
        }
        return null;
    }

    /** Follows screens until one starts nothing for waitMillis: the screen that waits for the user. */
    public Activity runUntilWaiting(long waitMillis, int maxScreens) {
        Activity current = screens.get(screens.size() - 1);
        for (int i = 0; i < maxScreens; i++) {
            Activity next = follow(waitMillis);
            if (next == null) {
                return current;
            }
            current = next;
        }
        return current;
    }

    /** The guide of the first start, paged to its end and left by its button, as a new user does. */
    public Activity passGuide(GuideActivity guide, long waitMillis) {
        ViewPager pager = guide.findViewById(R.id.base_guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        run(500);
        guide.findViewById(R.id.base_guide_enter).performClick();
        return runUntilWaiting(waitMillis, 10);
    }

    /** Writes a picture of the screen to target/screens. */
    public File screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A content provider of the phone that a test fills: it answers queries, and changes nothing. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
