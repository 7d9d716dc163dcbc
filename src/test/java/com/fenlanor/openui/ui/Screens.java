/*
 * Test base class that the screen tests extend. It runs one CommunityServer per test class and
 * passes its address to the app through a system property. It signs a user in, either through the
 * ZghlMClient singleton or by driving the login screen. It waits by stepping the Robolectric main
 * looper in 10 ms slices while the same real time passes, so work on other threads can catch up.
 * Every activity and service it builds adds a teardown to a static list that closeAll empties. The
 * view helpers read texts from view trees, tap views, reach dialog views and force RecyclerView
 * layout so that rows get bound.
 */
package com.fenlanor.openui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.MQTTService;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.SpUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.CommunityServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the replacement server beside the app (one per test class), a user signed in
 * through the client or on the login screen, waiting on the main looper for answers, and the app's
 * screens opened, followed and read; what they open can be closed after a test (closeAll).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * The credentials that the seeded user must accept. The client signIn, the login-screen signIn
     * and homeAfterSignIn all use them.
     */
    public static final String PHONE = "13800000001", CODE = "1234";
    /**
     * Static, so all tests in a class share one server: startServer sets it and stopServer stops
     * it.
     */
    protected static CommunityServer server;
    /**
     * Teardown actions in the order their screens or services were opened. The list is static, so
     * entries pile up across tests until closeAll runs and clears them.
     */
    private static final List<Runnable> closers = new ArrayList<>();

    /** Starts the server and points the app at it, before the Application is made. */
    @BeforeClass
    public static void startServer() {
        server = CommunityServer.start(0, 0);
        // Removes CommunityServer.PATH from the base URL, so the property holds only the prefix.
        // For example, base + PATH becomes base; String.replace removes every occurrence of PATH,
        // not just a trailing one.
        System.setProperty("community.server", server.baseUrl().replace(CommunityServer.PATH, ""));
    }

    /** Starts the server on a changed copy of its seed (the setting server.seed). */
    public static void startServer(Consumer<JSONObject> change) {
        try {
            // The path is relative, so the seed file is found only when tests run from the
            // directory that contains stubs/server.
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
            change.accept(seed);
            // A temp file is used so the shared seed.json is never changed; deleteOnExit removes
            // it only when the JVM ends, so it lasts for the whole server run.
            File copy = File.createTempFile("seed", ".json");
            copy.deleteOnExit();
            Files.write(copy.toPath(), seed.toJSONString().getBytes(UTF_8));
            // A system property lasts for the rest of the JVM, so any later server start in the
            // same JVM also reads this changed copy.
            System.setProperty("server.seed", copy.getPath());
        } catch (IOException e) {
            // Wrapped as unchecked so that hiding @BeforeClass methods can call this without
            // declaring IOException.
            throw new UncheckedIOException(e);
        }
        // Runs only after the property is written, so the new server reads the changed seed.
        startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs in as LoginActivity does, then loads the home data (room, keys) as HomeActivity does. */
    public static void signIn() {
        // The call helper blocks until each request answers, so freshMainData always runs after
        // login has finished. Either request failing fails the test.
        call(l -> ZghlMClient.getInstance().login(PHONE, CODE, l));
        call(l -> ZghlMClient.getInstance().freshMainData(l));
    }

    /** On a login screen: types the seeded phone and code, ticks the agreement and presses login. */
    public static void signIn(Activity login, String code) {
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText(code);
        ((CheckBox) login.findViewById(R.id.rg_check_agreement)).setChecked(true);
        // The checkbox is ticked before the click, so the login sees the agreement accepted.
        // Nothing waits here; callers wait through next or nextIntent.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signed in on the login screen (consent stored as the welcome screen does); the home screen once it shows the keys. */
    public static <T extends Activity> T homeAfterSignIn(Class<? extends Activity> login, Class<T> home) {
        // Stored before the login screen is built, so the screen starts with consent already
        // given.
        SpUtil.put("user_privacy_state", true);
        signIn(start(login), CODE);
        T screen = next(home);
        // The check passes once a TextView's text ends with the gate name, because texts adds "|"
        // after every text. For example, views "A" and the gate name join to "A|<name>|".
        await(() -> texts(screen.getWindow().getDecorView()).contains("北门|"));
        return screen;
    }

    /** The home screen's tabs, once all three show (keys, services, mine). */
    public static RadioGroup tabs(Activity home) {
        RadioGroup tabs = home.findViewById(R.id.radio_group);
        // Waits for exactly three children; any other count times out after 15 s.
        await(() -> tabs.getChildCount() == 3);
        return tabs;
    }

    /** A Bluetooth lock of the signed-in user, posted as the add-lock screen posts it. */
    public static void lock(String name, String mac) {
        // Only the name and MAC vary; the other fields are fixed placeholders. call fails the test
        // if the server rejects the post.
        Map<String, String> lock = new HashMap<>();
        lock.put("lock_name", name);
        lock.put("lock_mac", mac);
        lock.put("lock_key", "key");
        lock.put("aes_key_str", "aes");
        lock.put("lock_admin_pwd", "admin");
        lock.put("lock_version", "5.3.2.1.1");
        call(l -> ZghlMClient.getInstance().okGoPOST(lock, ApiConfig.getLocksUrl(), l));
    }

    /** What one client request told its listener. */
    public static class Answer implements ZghlStateListener {
        /**
         * Stays null until a callback sets it, so it doubles as the done flag. The fields are
         * volatile because callbacks may run on another thread.
         */
        public volatile Integer code;
        public volatile String text;
        public volatile boolean ok;

        @Override
        public void onSuccess(int code, String data) {
            ok = true;
            text = data;
            // code is written last. A waiter that reads a non-null code through the volatile field
            // therefore also sees ok and text as written.
            this.code = code;
        }

        @Override
        public void onError(int code, String msg) {
            text = msg;
            this.code = code;
        }
    }

    /** Runs the main looper until the listener was called. */
    public static Answer await(Answer answer) {
        // A request whose listener never fires makes this time out after 15 s.
        await(() -> answer.code != null);
        return answer;
    }

    /** Runs one client request and waits for its answer. */
    public static Answer await(Consumer<ZghlStateListener> request) {
        Answer answer = new Answer();
        // If the request calls back synchronously, await returns on its first check.
        request.accept(answer);
        return await(answer);
    }

    /** Runs one client request and waits for its answer; returns the data, fails on an error. */
    public static String call(Consumer<ZghlStateListener> request) {
        Answer answer = await(request);
        assertTrue("request failed: " + answer.code + " " + answer.text, answer.ok);
        // String.valueOf turns a null body into the text "null", so the result is never null.
        return String.valueOf(answer.text);
    }

    /** Lets the main looper run (its clock going with real time) until done holds, up to 15 s. */
    public static void await(BooleanSupplier done) {
        // 1500 slices of 10 ms give at most 15 s. The condition is checked before each slice, so a
        // condition that already holds costs no wait.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        // The final evaluation decides, so a condition that becomes true during the last slice
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle(long millis) {
        // First advances the looper's virtual clock and runs the tasks that come due. Then it
        // sleeps the same real time so network threads can reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> screen) {
        // The default intent targets the class directly and carries no extras.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // The closer is registered before setup. If setup throws, the closer is still there, and
        // closeAll swallows its RuntimeException.
        closers.add(() -> controller.pause().stop().destroy());
        return controller.setup().get();
    }

    /** Waits for the app to start a screen, which must be of the given class (if one is given), and starts it. */
    public static <T extends Activity> T next(Class<T> screen) {
        // Builds the new screen from the intent the app actually started, so extras from the
        // previous screen reach it.
        return start(screen, nextIntent(screen));
    }

    public static Intent nextIntent(Class<? extends Activity> screen) {
        // The peek waits without consuming anything; getNextStartedActivity then removes the
        // intent, so the next call sees the next one.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null screen skips the component check, which lets callers accept intents that have no
        // component, such as the tel: intent in KeyRulesTest.
        if (screen != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the MQTT service the app asked the system for, as the system would, and waits for its link. */
    public static void startMqtt() {
        // Takes the next service intent that has not yet been consumed, so the app must already
        // have asked for the service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create, then onStartCommand with flags 0 and start id 1, as for a first system start.
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, intent).create().startCommand(0, 1);
        closers.add(service::destroy);
        await(() -> ZgMqttServer.getInstance().isConnected());
    }

    /** Closes what start and startMqtt opened, newest first, and forgets unopened starts (@After). */
    public static void closeAll() {
        // Newest first, so screens close in reverse order of opening.
        for (int i = closers.size() - 1; i >= 0; i--) {
            try {
                // Each closer runs inside its own try, so one throwing closer does not stop the
                // ones after it.
                closers.get(i).run();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app itself
            }
        }
        // Cleared so the next test doesn't close the same controllers again.
        closers.clear();
        // Stops the MQTT singleton every time, whether or not startMqtt ran.
        ZgMqttServer.getInstance().stopMqtt();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    public static String text(Activity screen, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Every text shown under view, joined by "|". */
    public static String texts(View view) {
        // A view that is not VISIBLE (INVISIBLE or GONE) contributes nothing, and neither does its
        // subtree, so hidden text never matches.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Buttons and EditTexts are TextViews, so their labels and typed text count too.
        String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Depth-first, with the parent's text before its children's and children in index
            // order.
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    /** The view under root whose text is text. */
    public static View withText(View root, String text) {
        // Matches the whole text exactly, compared as a CharSequence. Unlike texts, it also
        // searches hidden views.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            // The first match in depth-first order wins.
            if (found != null) return found;
        }
        return null;
    }

    /** Taps text under root as a finger would: the nearest ancestor that handles clicks gets it. */
    public static void tap(View root, String text) {
        // Throws a NullPointerException if no view has the text, or if no ancestor has a click
        // listener.
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The view id in the dialog shown last, once it shows. */
    public static <V extends View> V inDialog(int id) {
        // Waits until the latest dialog is showing and actually contains the view, not just until
        // some dialog exists.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static void clickInDialog(int id) {
        inDialog(id).performClick();
    }

    /** The row view at position of a list, once the list shows at least that many rows. */
    public static View row(RecyclerView list, int position) {
        await(() -> {
            // Measures and lays out the list at 1080×4000 px on every poll, so rows that fit get
            // bound holders. A position that never fits never gets a holder, and the wait times
            // out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** EventBus events as code:data, for a test to register while the app posts them. */
    public static class Events {
        /**
         * A thread-safe list, because posts may arrive on other threads while the test reads it.
         */
        public final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventBusBean<?> e) {
            // For example, an event with code 10005 and null data is recorded as "10005:null".
            seen.add(e.getCode() + ":" + e.getData());
        }
    }
}
