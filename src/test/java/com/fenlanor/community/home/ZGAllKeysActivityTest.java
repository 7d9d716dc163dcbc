/*
 * Checks the all-keys screen after a Bluetooth lock is seeded. It reads every group row, and the
 * key names in that group's nested list, into one string and compares it with the three expected
 * groups. Then it taps the lock row twice, before and after permissions and Bluetooth are granted,
 * and expects the row disabled and the failure dialog shown. The order signIn, lock,
 * freshMainData, start builds the screen from main data that already holds the lock.
 */
package com.fenlanor.community.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** All keys with the Bluetooth lock group; opening a lock that is out of reach shows the lock failure dialog. */
public class ZGAllKeysActivityTest extends Screens {

    @Test
    public void lockGroupListedAndUnreachableLockReportsFailure() {
        signIn();
        lock("前门锁", "AA:BB:CC:00:00:01");
        // freshMainData runs before the activity starts, so the screen is built from data that
        // already contains the seeded lock.
        call(l -> ZghlMClient.getInstance().freshMainData(l));
        ZGAllKeysActivity keys = start(ZGAllKeysActivity.class);
        RecyclerView groups = keys.findViewById(R.id.recyclerView);
        // The returned row is dropped: only the call's effect on the list is wanted, and it runs
        // before the adapter counts are read below.
        row(groups, 2);
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < groups.getAdapter().getItemCount(); g++) {
            View group = row(groups, g);
            RecyclerView children = group.findViewById(R.id.item_group_recycler);
            List<String> names = new ArrayList<>();
            for (int k = 0; k < children.getAdapter().getItemCount(); k++) {
                names.add(((TextView) row(children, k).findViewById(R.id.text_name)).getText().toString());
            }
            // Each entry is the group name followed by its children's names in list form, e.g.
            // 蓝牙门锁[前门锁], so one string checks both grouping and order.
            shown.add(((TextView) group.findViewById(R.id.item_group_name)).getText() + names.toString());
        }
        assertEquals("[常用钥匙[北门, 1栋大堂, 1栋电梯], 蓝牙门锁[前门锁], 阳光花园[北门, 1栋大堂, 1栋电梯]]", shown.toString());

        // Group 1 is the Bluetooth lock group, as the expected string shows, and its only child is
        // the seeded lock.
        View lock = row(row(groups, 1).findViewById(R.id.item_group_recycler), 0).findViewById(R.id.item_keys);
        // The first tap comes before any permission is granted, so the activity requests them; the
        // grant below uses exactly the set it last requested.
        lock.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(keys).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The second tap has permissions and Bluetooth on, but the seeded address is out of reach,
        // so opening ends in the failure dialog.
        lock.performClick();
        assertFalse("one attempt at a time", lock.isEnabled());
        assertEquals("蓝牙连接失败", ((TextView) inDialog(R.id.tv_dialog_addlock)).getText().toString());
    }
}
