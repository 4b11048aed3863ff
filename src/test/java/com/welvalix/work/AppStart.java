package com.welvalix.work;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (README): the launcher activity of the manifest runs as on a phone,
 * and the run stops at the first screen that waits for the user, printing the screens it passed and
 * writing a screenshot of each to target/screens/. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        phone.open(LuncherActivity.class, null);
        Activity waiting = phone.runUntilWaiting(10000, 10);
        if (waiting instanceof GuideActivity) {
            phone.passGuide((GuideActivity) waiting, 10000);
        }
        for (Activity screen : phone.screens) {
            System.out.println("screen: " + screen.getClass().getName() + " -> " + phone.screenshot(screen));
        }
    }
}
