/*
 * Walks the lock flow end to end for a signed-in user with one lock. The lock page is opened from
 * home's service grid, and each of its six entries must open its screen carrying that lock. The
 * keypad password is then changed while the server is unreachable. The change waits in
 * DbService_NoNet's queue and is sent when a connectivity broadcast arrives with the server
 * reachable again; the server's key list then holds the new password.
 */
package com.fenlanor.community.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.locks.AuthorizationActivity;
import com.fenlanor.bluetoothlock.locks.FingerListActivity;
import com.fenlanor.bluetoothlock.locks.ICcardListActivity;
import com.fenlanor.bluetoothlock.locks.LockMainActivity;
import com.fenlanor.bluetoothlock.locks.LockSettingActivity;
import com.fenlanor.bluetoothlock.locks.LockSettingPwdActivity;
import com.fenlanor.bluetoothlock.locks.OpenDoorRecordActivity;
import com.fenlanor.bluetoothlock.locks.PasswordActivity;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.ui.Screens;
import com.ttlock.bl.sdk.entity.Error;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 门锁管理 from home: the lock's page and its functions, and the lock screens' offline queue. */
public class LockManagementTest extends Screens {

    /**
     * One lock: 门锁管理 opens its page, each function opens with the lock; a keypad-password change
     * the lock took while the server was down is queued, and sent once the network is back.
     */
    @Test
    public void lockPageOpensEachFunctionAndQueuedChangesGoOutWhenTheNetworkIsBack() {
        // Permission and an enabled adapter are set before any lock screen starts, so those
        // screens find both in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        signIn();
        // This MAC is the one every function's intent must carry below.
        lock("前门锁", "AA:BB:CC:00:01:01");
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RecyclerView grid = ZGServiceFragmentTest.serviceGrid(home);
        await(() -> ZGServiceFragmentTest.names(grid).contains("门锁管理"));
        ZGServiceFragmentTest.item(grid, "门锁管理").performClick();
        LockMainActivity page = next(LockMainActivity.class);
        // items and screens are parallel arrays: clicking the i-th entry must open the i-th
        // activity.
        int[] items = {R.id.lockmain_password, R.id.lockmain_finger, R.id.lockmain_iccard, R.id.lockmain_authorization, R.id.lockmain_record, R.id.lockmain_setting};
        Class<?>[] screens = {PasswordActivity.class, FingerListActivity.class, ICcardListActivity.class, AuthorizationActivity.class, OpenDoorRecordActivity.class, LockSettingActivity.class};
        Intent opened = null;
        for (int i = 0; i < items.length; i++) {
            page.findViewById(items[i]).performClick();
            opened = nextIntent((Class<? extends Activity>) screens[i]);
            // Each screen gets the lock as the parcelable extra key, and its MAC must match the
            // one seeded.
            assertEquals("AA:BB:CC:00:01:01", opened.<BluetoothLockBean>getParcelableExtra("key").getLock_mac());
        }

        // After the loop, opened holds the settings screen's intent, which is reused to start
        // LockSettingActivity directly.
        start(LockSettingActivity.class, opened).findViewById(R.id.lockset_lockpwd).performClick();
        // The bar button on the first password screen opens a second LockSettingPwdActivity, which
        // is where the new password is typed.
        next(LockSettingPwdActivity.class).findViewById(R.id.text_bar_right).performClick();
        LockSettingPwdActivity edit = next(LockSettingPwdActivity.class);
        ((EditText) edit.findViewById(R.id.lockset_pwd)).setText("135790");
        // The server is cut off before saving, so the request to it cannot get through.
        server.reachable(false);
        edit.findViewById(R.id.text_bar_right).performClick();
        // No lock answers here, so the lock's success callback is fired by hand. The change then
        // has to wait in the offline queue.
        BleLockManager.getInstance(edit).eventDispatcher.onSetAdminKeyboardPassword(null, "135790", Error.SUCCESS);  // the lock took it
        DbService_NoNet queue = new DbService_NoNet(edit);
        // Exactly one queued request shows the change was kept for later and not dropped.
        await(() -> queue.getNoNetRequestList().size() == 1);

        server.reachable(true);
        // The connectivity broadcast sets off the sending of the queue, which empties once the
        // reachable server takes the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> queue.getNoNetRequestList().isEmpty());
        String keys = call(l -> ZghlMClient.getInstance().getAllKeys(l));
        // The first lock's lock_nokey_pwd on the server now equals the new password; the whole key
        // list is shown if it does not.
        assertTrue(keys, JSON.parseObject(keys).getJSONObject("lock_list").getJSONArray("children").getJSONObject(0).getString("lock_nokey_pwd").equals("135790"));
    }
}
