/*
 * Checks that the home screen's bottom tabs, and the fragment each one shows, follow account
 * state. With a room there are three tabs and the key fragment. After the room is deleted there
 * are two tabs, with the apply-key fragment first. After a lock is added there are still two tabs,
 * with the key fragment back. Each change is picked up only after a 10002 event is posted on the
 * default EventBus; refresh waits for fragment_0 to be replaced and for the tab count to reach its
 * target.
 */
package com.fenlanor.community.home;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The home tabs follow the default room and the lock count, and a refresh (10002) rebuilds them. */
public class ZGHomeActivityTest extends Screens {

    @Test
    public void tabsFollowRoomAndLocks() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RadioGroup tabs = tabs(home);
        assertEquals("[钥匙 ZGKeyFragment, 服务 ZGServiceFragment, 我的 ZGMineFragment]", shown(home, tabs));

        // the room leaves the account (as the room list does it), then home refreshes
        call(l -> ZghlMClient.getInstance().deleteRoom("R0101", l));
        // Two tabs are expected because the service tab goes with the room.
        refresh(home, tabs, 2);
        assertEquals("[钥匙 ZGApplyKeyFragment, 我的 ZGMineFragment]", shown(home, tabs));

        // With no room, a lock alone is enough to bring the key fragment back, still without the
        // service tab.
        lock("前门锁", "AA:BB:CC:00:00:01");
        refresh(home, tabs, 2);
        assertEquals("[钥匙 ZGKeyFragment, 我的 ZGMineFragment]", shown(home, tabs));
    }

    private static void refresh(ZGHomeActivity home, RadioGroup tabs, int count) {
        // The old fragment is kept by reference so the wait can tell the rebuilt first tab from
        // it; both refreshes end with 2 tabs, so the count alone would already match on the second
        // one.
        Fragment before = home.getSupportFragmentManager().findFragmentByTag("fragment_0");
        EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
        await(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_0") != before && tabs.getChildCount() == count);
    }

    /** Each tab's label and the fragment it shows; the old tabs must have left the manager. */
    private static String shown(ZGHomeActivity home, RadioGroup tabs) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Checking a tab and idling lets the activity add that tab's fragment under the tag
            // fragment_i before it is looked up.
            tabs.check(tabs.getChildAt(i).getId());
            idle(10);
            Fragment tab = home.getSupportFragmentManager().findFragmentByTag("fragment_" + i);
            shown.add(((RadioButton) tabs.getChildAt(i)).getText() + " " + tab.getClass().getSimpleName());
        }
        // After every tab is visited, the number of fragments tagged fragment_ must equal the tab
        // count, so leftovers from before a rebuild make this fail.
        assertEquals(tabs.getChildCount(), home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getTag() != null && f.getTag().startsWith("fragment_")).count());
        // The first tab is left selected so later steps start from the key tab.
        tabs.check(tabs.getChildAt(0).getId());
        return shown.toString();
    }
}
