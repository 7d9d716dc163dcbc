/*
 * Checks the second home tab's service grid and the home screen's "+" popup. It also provides
 * helpers other tests reuse: serviceGrid selects tab 1 and returns fragment_1's grid, names reads
 * each row's label, and item finds a row by its label. Comparing the whole name list checks both
 * the content and the order of the grid. The lock steps depend on order: add a lock, then close
 * the add screen so the grid gains 门锁管理; a second lock added after that refresh must still appear
 * in the chooser.
 */
package com.fenlanor.community.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.bluetoothlock.locks.LockMainActivity;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.community.R;
import com.fenlanor.community.mine.ApplicationAdditionActivity;
import com.fenlanor.community.mine.MineWebActivity;
import com.fenlanor.community.service.EyeLockPasswordActivity;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The service tab: its grid (items keyed by icon), the door-lock manager and the "+" menu. */
public class ZGServiceFragmentTest extends Screens {

    /** The app config's repair and living-fee pages open in the web screen; the room's lift and indoor units are offered once each; locks added elsewhere join the grid once the add screen closes (12002); two locks get a chooser, also when the second came after that refresh. */
    @Test
    public void gridItemsOpenTheirScreens() {
        signIn();
        // Set before the screen starts, so the grid is built with the 虹膜锁 item.
        SpUtil.put("show_eyelock", true);
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RecyclerView grid = serviceGrid(home);
        assertEquals("[密码开门, 访客密码, 开门记录, 呼叫转移, 联系物业, 报事报修, 生活缴费, 虹膜锁, 授权管理, 电梯, 室内机]", names(grid).toString());
        item(grid, "生活缴费").performClick();
        // Web items pass their page in the url extra, built from the test server's base URL plus
        // the config's path.
        assertEquals(server.baseUrl() + "/page/fee", nextIntent(MineWebActivity.class).getStringExtra("url"));
        // Camera and storage permissions are granted before the 报事报修 tap so that it goes straight
        // to the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        item(grid, "报事报修").performClick();
        assertEquals(server.baseUrl() + "/page/repair", nextIntent(MineWebActivity.class).getStringExtra("url"));
        item(grid, "虹膜锁").performClick();
        nextIntent(EyeLockPasswordActivity.class);

        lock("前门锁", "AA:BB:CC:00:00:01");
        // Running the add screen through to destroy stands for the user leaving it, which is what
        // triggers the 12002 refresh of the grid.
        Robolectric.buildActivity(ApplicationAdditionActivity.class).setup().pause().stop().destroy();
        idle(10);
        // The refresh finishes only after the looper runs, so the test polls until the entry
        // appears.
        await(() -> names(grid).contains("门锁管理"));
        // 门锁管理 is inserted once, after 生活缴费 and ahead of 虹膜锁.
        assertEquals("[密码开门, 访客密码, 开门记录, 呼叫转移, 联系物业, 报事报修, 生活缴费, 门锁管理, 虹膜锁, 授权管理, 电梯, 室内机]", names(grid).toString());
        lock("后门锁", "AA:BB:CC:00:00:02");  // the stored lock count (1) is older than this lock
        item(grid, "门锁管理").performClick();
        // Waiting for an AlertDialog with a list view skips any other dialog that is the latest
        // one.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two entries, so the lock added after the refresh is counted as well.
        assertEquals(2, chooser.getListView().getCount());
        // Item 1 is the second lock, whose address is checked on the started intent.
        shadowOf(chooser.getListView()).performItemClick(1);
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockMainActivity.class.getName(), lock.getComponent().getClassName());
        // The key extra is a parcelled BluetoothLockBean; its MAC ties the chosen item to the
        // second lock.
        assertEquals("AA:BB:CC:00:00:02", lock.<BluetoothLockBean>getParcelableExtra("key").getLock_mac());
    }

    /** "+": apply for a key, or add a lock (Bluetooth is asked for first). */
    @Test
    public void plusMenuOffersKeyOrLock() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        serviceGrid(home);
        View add = home.findViewById(R.id.img_add);
        add.performClick();
        // The apply-key entry of the first popup opens the key application screen.
        popup().getContentView().findViewById(R.id.text_popup_apply_key).performClick();
        nextIntent(ApplyDoorKeyActivity.class);
        add.performClick();
        // A fresh reference to the latest popup is taken for the second choice.
        PopupWindow menu = popup();
        menu.getContentView().findViewById(R.id.text_popup_add_lock).performClick();
        // Choosing add lock closes the popup.
        assertFalse(menu.isShowing());
        nextIntent(ApplicationAdditionActivity.class);
        // Right after the add screen, the system request to turn Bluetooth on is started.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Package-visible so the other home tests can reach the grid; idling lets fragment_1 attach
     * after its tab is checked.
     */
    static RecyclerView serviceGrid(ZGHomeActivity home) {
        RadioGroup tabs = tabs(home);
        tabs.check(tabs.getChildAt(1).getId());
        idle(10);
        return home.getSupportFragmentManager().findFragmentByTag("fragment_1").getView().findViewById(R.id.recy_service);
    }

    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(grid, i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    static View item(RecyclerView grid, String name) {
        // An unknown label gives index -1, which is passed to row unchanged.
        return row(grid, names(grid).indexOf(name)).findViewById(R.id.layout_item);
    }

    private static PopupWindow popup() {
        // Returns the popup most recently shown by the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
