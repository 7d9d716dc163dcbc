/*
 * Base class for the self-test Robolectric tests. Before each test it takes the application and
 * sets the static account name to the test account. Its static helpers build the menu, find and
 * tap grid cells, start the screen the app requested last, read views of the newest dialog, and
 * read saved verdicts. Simulated time only moves when a test calls idle. So screens driven by
 * timers advance exactly as far as the summed idle amounts, and each test must call idle before
 * checking anything a timer produces.
 */
package com.syrator;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the self-test screen tests: the menu as the "check" account sees it, the screens it
 * starts, the pass/fail dialog and the main looper's clock (the screens run on timers only).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SelfTest {
    protected Application app;

    @Before
    public void checkAccount() {
        app = RuntimeEnvironment.getApplication();
        // AppSettings.accountName is static and TestMainActivityTest changes it. Resetting it here
        // puts every test back on the same account.
        AppSettings.accountName = "check";
    }

    static void idle(long millis) {
        // This runs every main-looper task due within the window, in time order, and the windows
        // add up. For example, idle(4000) after idle(1000) reaches 5000 ms after opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The test menu; it points LSSpUtil2 at its file and clears earlier verdicts. */
    static TestMainActivity menu() {
        return Robolectric.buildActivity(TestMainActivity.class).setup().get();
    }

    /** The grid cell of that test on the menu. */
    static View cell(TestMainActivity menu, String name) {
        RecyclerView grid = menu.findViewById(R.id.lv_test_list);
        // The grid gets a fixed 1080 by 4000 px pass so the RecyclerView binds child views for its
        // cells. Without a layout pass it has no children and every lookup fails. The tall height
        // lets cells below a normal screen height be bound too.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView button = grid.getChildAt(i).findViewById(R.id.btn_test);
            // The whole label must match exactly, for example "SIM卡", not a part of it.
            if (button.getText().toString().equals(name)) return button;
        }
        throw new AssertionError("no cell " + name);
    }

    /** Taps the cell and starts the test it opens, which must be of the given class. */
    static <T extends Activity> T open(TestMainActivity menu, String name, Class<T> screen) {
        cell(menu, name).performClick();
        return next(screen);
    }

    /** Starts the screen the app asked for last, which must be of the given class. */
    static <T extends Activity> T next(Class<T> screen) {
        return Screens.next(screen);
    }

    static TextView inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The verdict saved under a dialog title, "" if none. */
    static String verdict(String title) {
        // The "" default means an unsaved verdict reads as "". Tests compare against it to prove
        // nothing was saved yet.
        return (String) LSSpUtil2.get(title, "");
    }
}
