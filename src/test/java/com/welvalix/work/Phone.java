package com.welvalix.work;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a phone would under Robolectric: screens follow one another through the intents they start. */
public final class Phone {
    public final List<Activity> screens = new ArrayList<>();
    private int shots;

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
}
