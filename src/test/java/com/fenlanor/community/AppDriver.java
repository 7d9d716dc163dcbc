package com.fenlanor.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.MQTTService;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.CommunityServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's own screens in tests against the replacement server: runs the main looper while
 * the server answers on its threads, opens the activities the app starts, and closes them after a
 * test (their EventBus subscriptions and the MQTT link outlive a test otherwise).
 */
public final class AppDriver {
    public static final String PHONE = "13800000001", CODE = "1234";
    private static final List<Runnable> closers = new ArrayList<>();

    /** Starts the server and points the app at it; call before the Application is made (@BeforeClass). */
    public static CommunityServer startServer() {
        CommunityServer server = CommunityServer.start(0, 0);
        System.setProperty("community.server", server.baseUrl().replace(CommunityServer.PATH, ""));
        return server;
    }

    /** Runs the main looper about as fast as real time until c holds, for at most seconds. */
    public static boolean waitFor(BooleanSupplier c, int seconds) {
        for (int i = 0; i < seconds * 20 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return c.getAsBoolean();
    }

    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent);
        closers.add(() -> controller.pause().stop().destroy());
        return controller.setup().get();
    }

    /** Waits until the app starts an activity of class c (others started meanwhile are passed over) and opens it. */
    public static <T extends Activity> T next(Class<T> c) {
        Intent[] found = new Intent[1];
        assertTrue("not started: " + c.getSimpleName(), waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(c.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 10));
        return open(c, found[0]);
    }

    /** On a login screen: types the seeded phone and code, ticks the agreement and presses login. */
    public static void signIn(Activity login, String code) {
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText(code);
        ((CheckBox) login.findViewById(R.id.rg_check_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Runs the MQTT service the app asked the system for, as the system would, and waits for its link. */
    public static void startMqtt() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, intent).create().startCommand(0, 1);
        closers.add(() -> service.destroy());
        assertTrue("MQTT not connected", waitFor(() -> ZgMqttServer.getInstance().isConnected(), 10));
    }

    /** Every text shown under view, joined by "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    /** The view under root whose text is text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps text under root as a finger would: the nearest ancestor that handles clicks gets it. */
    public static void tap(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The view id in a dialog, once a dialog that has it shows. */
    public static View inDialog(int id) {
        View[] found = new View[1];
        assertTrue("no dialog shows " + id, waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && (found[0] = d.findViewById(id)) != null), 10));
        return found[0];
    }

    /** EventBus events as code:data, for a test to register while the app posts them. */
    public static class Events {
        public final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventBusBean<?> e) {
            seen.add(e.getCode() + ":" + e.getData());
        }
    }

    /** Closes what open and startMqtt opened, newest first, and forgets unopened starts (@After). */
    public static void closeAll() {
        for (int i = closers.size() - 1; i >= 0; i--) {
            try {
                closers.get(i).run();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app itself
            }
        }
        closers.clear();
        ZgMqttServer.getInstance().stopMqtt();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }
}
