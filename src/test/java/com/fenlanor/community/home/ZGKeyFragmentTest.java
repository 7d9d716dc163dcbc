/*
 * Checks the first home tab's key list against a server seeded with one Bluetooth lock, which the
 * first user has put first in its normal list ahead of the seed's gates. The class-level
 * startServer replaces the base one, so every test here runs on that seed. keyTab calls tabs()
 * first so that fragment_0 exists before its list is read. The tests cover the three-key cap, the
 * lock row's labels and its failure dialog, and the ad-free dialog's labels and the expiry its
 * close mark stores.
 */
package com.fenlanor.community.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The key tab: the frequent keys (at most 3) of the 4 keys, its lock row and its ad-free dialog. */
public class ZGKeyFragmentTest extends Screens {

    /** Hides Screens.startServer: the seed's 3 gates and a lock of the user, which the user put first among the frequent keys. */
    @BeforeClass
    public static void startServer() {
        // The seed callback edits the server data: locks gets one entry whose uid and lock_uid are
        // both LK1, the id that the user's normal array refers to.
        startServer(seed -> {
            seed.put("locks", JSON.parseArray("[{uid:'LK1',lock_uid:'LK1',owner:'U1001',lock_name:'前门锁',lock_alias:'前门锁',lock_mac:'AA:BB:CC:00:00:01',"
                    + "lock_key:'key',aes_key_str:'aes',lock_admin_pwd:'admin',lock_version:'5.3.2.1.1'}]"));
            // The first seeded user gets LK1 in normal, making the lock a frequent key; with the
            // three gates there are four candidates for three slots.
            seed.getJSONArray("users").getJSONObject(0).put("normal", JSON.parseArray("['LK1']"));
        });
    }

    /**
     * tabs(home) is called only for its effect, so that fragment_0 and its view exist before
     * recy_keys is looked up.
     */
    private static RecyclerView keyTab(ZGHomeActivity home) {
        tabs(home);
        return home.getSupportFragmentManager().findFragmentByTag("fragment_0").getView().findViewById(R.id.recy_keys);
    }

    /** The tab has 3 key slots: a 4th key once made a tap run past them. */
    @Test
    public void fourKeysShowThreeThatEachStartOpening() {
        signIn();
        // Permissions and Bluetooth are granted before the screen starts, so each tap below goes
        // straight to opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        BluetoothAdapter.getDefaultAdapter().enable();
        RecyclerView keys = keyTab(start(ZGHomeActivity.class));
        // The returned row is dropped; the call runs before the adapter count is read.
        row(keys, 2);
        // Four keys exist (three gates plus LK1), but only three are shown.
        assertEquals(3, keys.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View open = row(keys, i).findViewById(R.id.img_key_bg);
            open.performClick();
            // Being disabled right after its tap shows that opening started and that a second
            // attempt is blocked.
            assertFalse(open.isEnabled());
        }
    }

    /** Opening a lock out of reach ends in the lock failure dialog. */
    @Test
    public void unreachableLockReportsFailure() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        // Row 0 is LK1, because the seed put it first among the frequent keys.
        View lock = row(keyTab(home), 0);
        assertEquals("前门锁", ((TextView) lock.findViewById(R.id.text_name)).getText().toString());
        assertEquals("蓝牙门锁", ((TextView) lock.findViewById(R.id.text_area_name)).getText().toString());
        View open = lock.findViewById(R.id.img_key_bg);
        // The first tap comes before any permission is granted, so the activity requests them; the
        // grant below takes exactly the set it asked for.
        open.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter.getDefaultAdapter().enable();
        open.performClick();
        assertEquals("蓝牙连接失败", ((TextView) inDialog(R.id.tv_dialog_addlock)).getText().toString());
    }

    /** The ad-free dialog names what each control does; its close mark grants two minutes without ads. */
    @Test
    public void adFreeDialogLabelsItsControlsAndItsCloseMarkGrantsTwoMinutes() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        tabs(home);
        // tv_closead sits in the key fragment's own view; clicking it opens the ad-free dialog
        // that is read below.
        home.getSupportFragmentManager().findFragmentByTag("fragment_0").getView().findViewById(R.id.tv_closead).performClick();
        assertEquals("关闭并免费获得2分钟免广告", inDialog(R.id.iv_closead).getContentDescription());
        assertEquals("关闭", ((TextView) inDialog(R.id.text_addevice)).getText().toString());
        assertEquals("开通免广告会员", ((TextView) inDialog(R.id.text_advip)).getText().toString());
        clickInDialog(R.id.iv_closead);
        // The stored expiry must be more than 110 s after now: the close mark grants 120 s, which
        // leaves 10 s for the time the test itself takes.
        assertTrue((long) SpUtil.get("wx_advip_expires", 0L) > System.currentTimeMillis() + 110000L);
    }
}
