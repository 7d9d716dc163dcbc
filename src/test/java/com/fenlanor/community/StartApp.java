/*
 * Drives the app screen by screen from the splash activity and can print what each screen shows.
 * run starts the launcher and, on each screen, advances the main looper one second at a time until
 * the activity asks to start another one. It then optionally prints the screen's texts and starts
 * the requested activity with that same intent. It stops after the requested number of screens, or
 * when a screen starts nothing within 30 seconds; the start test prints four screens.
 */
package com.fenlanor.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlanor.community.home.ZGSplashActivity;
import com.fenlanor.openui.ui.Screens;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (README "Start"): starts the launcher, follows each activity that it starts
 * and prints for each screen the activity's class and the texts that it shows. The replacement
 * server (stubs/server) runs beside it, and the setting community.server points the app at it.
 */
public class StartApp extends Screens {

    @BeforeClass
    public static void printServer() {
        System.out.println("server: " + server.baseUrl() + ", MQTT port " + server.mqttPort());
    }

    /** Runs the app from its launcher; returns the activities in the order they were shown. */
    public static List<Activity> run(int screens, boolean print) throws ClassNotFoundException {
        List<Activity> shown = new ArrayList<>();
        Activity activity = start(ZGSplashActivity.class);
        // activity becomes null when a screen started nothing in time, which ends the walk early
        // with fewer screens than asked for.
        for (int i = 0; activity != null && i < screens; i++) {
            shown.add(activity);
            Intent next = null;
            for (int s = 0; s < 30 && next == null; s++) {  // up to 30 s on each screen
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (print) {  // the texts shown, empty ones left out
                // The view texts come separated by '|'. Newlines become spaces and bars at either
                // end are cut; below, each run of bars left by empty texts collapses into one ' |
                // ' separator.
                String texts = texts(activity.getWindow().getDecorView()).replace('\n', ' ').replaceAll("^\\|+|\\|+$", "");
                System.out.println("== " + activity.getClass().getName() + "\n   " + texts.replaceAll("\\|+", " | "));
            }
            // The next screen's class is resolved by name from the intent's component and started
            // with that intent, so its extras reach it. A class not on the test classpath throws
            // ClassNotFoundException.
            activity = next == null ? null : start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return shown;
    }

    @Test
    public void start() throws ClassNotFoundException {
        run(4, true);
    }
}
