package com.fenlanor.community.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.Given;
import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The key tab's lock row: opening a lock out of reach ends in the lock failure dialog. */
public class ZGKeyFragmentTest extends Screens {

    /** Hides Screens.startServer: one gate only, so the lock is among the (at most 3) keys of the tab. */
    @BeforeClass
    public static void startServer() {
        try {
            System.setProperty("server.seed", Given.seed(seed -> seed.getJSONArray("gates").subList(1, 3).clear()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Screens.startServer();
    }

    @Test
    public void unreachableLockReportsFailure() {
        signIn();
        Given.lock("前门锁", "AA:BB:CC:00:00:01");
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RadioGroup tabs = home.findViewById(R.id.radio_group);
        await(() -> tabs.getChildCount() == 3);
        RecyclerView keys = home.getSupportFragmentManager().findFragmentByTag("fragment_0").getView().findViewById(R.id.recy_keys);
        View lock = null;
        for (int i = 0; lock == null; i++) {
            View row = row(keys, i);
            if ("前门锁".contentEquals(((TextView) row.findViewById(R.id.text_name)).getText())) lock = row;
        }
        assertEquals("蓝牙门锁", ((TextView) lock.findViewById(R.id.text_area_name)).getText().toString());
        View open = lock.findViewById(R.id.img_key_bg);
        open.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter.getDefaultAdapter().enable();
        open.performClick();
        assertEquals("蓝牙连接失败", ((TextView) inDialog(R.id.tv_dialog_addlock)).getText().toString());
    }
}
