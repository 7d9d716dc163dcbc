package com.fenlanor.openui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.CommunityServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: the replacement server beside the app (one per test class), a user
 * signed in as the login and home screens do it, and waiting on the main looper for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    public static final String PHONE = "13800000001", CODE = "1234";
    protected static CommunityServer server;

    @BeforeClass
    public static void startServer() {
        server = CommunityServer.start(0, 0);
        System.setProperty("community.server", server.baseUrl().replace(CommunityServer.PATH, ""));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs in as LoginActivity does, then loads the home data (room, keys) as HomeActivity does. */
    public static void signIn() {
        call(l -> ZghlMClient.getInstance().login(PHONE, CODE, l));
        call(l -> ZghlMClient.getInstance().freshMainData(l));
    }

    /** Runs one client request and waits for its answer; returns the data, fails on an error. */
    public static String call(Consumer<ZghlStateListener> request) {
        String[] out = new String[2];
        request.accept(new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String data) {
                out[0] = String.valueOf(data);
            }

            @Override
            public void onError(int code, String msg) {
                out[1] = code + " " + msg;
            }
        });
        await(() -> out[0] != null || out[1] != null);
        assertTrue("request failed: " + out[1], out[1] == null);
        return out[0];
    }

    /** Lets the main looper run (its clock going with real time) until done holds, up to 15 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the app to start a screen, which must be of the given class (if one is given), and starts it. */
    public static <T extends Activity> T next(Class<T> screen) {
        return start(screen, nextIntent(screen));
    }

    public static Intent nextIntent(Class<? extends Activity> screen) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (screen != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The view id in the dialog shown last, once it shows. */
    public static <V extends View> V inDialog(int id) {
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
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
