package com.fenlanor.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlanor.community.home.ZGSplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CommunityServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (README "Start"): starts the launcher, follows each activity that it starts
 * and prints for each screen the activity's class and the texts that it shows. The replacement
 * server (stubs/server) runs beside it, and the setting community.server points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static CommunityServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CommunityServer.start(0, 0);
        System.setProperty("community.server", server.baseUrl().replace("/mainapp/v1", ""));
        System.out.println("server: " + server.baseUrl() + ", MQTT port " + server.mqttPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the app from its launcher; returns the activities in the order they were shown. */
    public static List<Activity> run(int screens, boolean print) {
        List<Activity> shown = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(ZGSplashActivity.class).setup().get();
        for (int i = 0; activity != null && i < screens; i++) {
            shown.add(activity);
            Intent next = null;
            for (int s = 0; s < 30 && next == null; s++) {  // up to 30 s on each screen
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (print) {
                List<String> texts = new ArrayList<>();
                collectTexts(activity.getWindow().getDecorView(), texts);
                System.out.println("== " + activity.getClass().getName() + "\n   " + String.join(" | ", texts));
            }
            activity = next == null ? null : start(next);
        }
        return shown;
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() {
        run(4, true);
    }
}
