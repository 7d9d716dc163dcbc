/*
 * Checks the apply/add screen. The smart and NFC rows are hidden, and the key row opens key
 * application. The lock row passes through three states in order: first the permission notice,
 * then (with permissions but Bluetooth off) a toast asking to turn Bluetooth on, then (with
 * Bluetooth on) the add-lock screen. Bluetooth is disabled first so the lock steps start from a
 * known state.
 */
package com.fenlanor.community.mine;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.fenlanor.bluetoothlock.locks.AddIntelligenceDoorActivity;
import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Apply / add": a door key, or a lock once location, Bluetooth permission and Bluetooth are there. */
public class ApplicationAdditionActivityTest extends Screens {

    @Test
    public void keyOrLockEntry() {
        ApplicationAdditionActivity add = start(ApplicationAdditionActivity.class);
        assertEquals(View.GONE, add.findViewById(R.id.relat_smart).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.relat_nfc).getVisibility());
        add.findViewById(R.id.relat_key).performClick();
        nextIntent(ApplyDoorKeyActivity.class);

        View lock = add.findViewById(R.id.relat_door);
        BluetoothAdapter.getDefaultAdapter().disable();
        // No permission is granted yet, so the tap shows text_permisson and makes the request
        // granted below.
        lock.performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.text_permisson).getVisibility());
        // the user grants what the screen asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(add).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        lock.performClick();
        // Idling lets the toast post before its text is read.
        idle(10);
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
        BluetoothAdapter.getDefaultAdapter().enable();
        // All three conditions now hold, so the tap opens the add-lock screen.
        lock.performClick();
        nextIntent(AddIntelligenceDoorActivity.class);
    }
}
