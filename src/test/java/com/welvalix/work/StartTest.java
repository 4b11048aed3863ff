package com.welvalix.work;

import android.app.Activity;

import com.welvalix.work.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: launcher, splash countdown, guide on the first run, then the login screen with no cached user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartGoesThroughTheGuideToLogin() {
        Phone phone = new Phone();
        phone.open(LuncherActivity.class, null);
        Activity waiting = phone.runUntilWaiting(10000, 10);
        assertTrue("guide on the first run, got " + waiting, waiting instanceof GuideActivity);
        assertTrue("the splash is finished", phone.screens.get(0).isFinishing());
        assertEquals(LoginActivity.class, phone.passGuide((GuideActivity) waiting, 10000).getClass());
    }
}
