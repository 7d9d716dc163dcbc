/*
 * Runs the app from its launcher through StartApp.run for two screens without printing, and checks
 * that a fresh install shows the splash activity first and the welcome activity second.
 */
package com.fenlanor.community;

import android.app.Activity;

import com.fenlanor.community.home.ZGSplashActivity;
import com.fenlanor.community.home.ZgWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallGoesFromSplashToWelcome() throws ClassNotFoundException {
        List<Activity> shown = StartApp.run(2, false);
        assertEquals(ZGSplashActivity.class, shown.get(0).getClass());
        assertEquals(ZgWelcomeActivity.class, shown.get(1).getClass());
    }
}
