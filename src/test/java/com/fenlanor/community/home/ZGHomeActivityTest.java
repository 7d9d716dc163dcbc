package com.fenlanor.community.home;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tabs follow the default room and the lock count, and a refresh (10002) rebuilds them. */
public class ZGHomeActivityTest extends Screens {

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void tabsFollowRoomAndLocks() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RadioGroup tabs = tabs(home);
        assertEquals("[钥匙 ZGKeyFragment, 服务 ZGServiceFragment, 我的 ZGMineFragment]", shown(home, tabs));

        // the room leaves the account (as the room list does it), then home refreshes
        call(l -> ZghlMClient.getInstance().deleteRoom("R0101", l));
        refresh(home, tabs, 2);
        assertEquals("[钥匙 ZGApplyKeyFragment, 我的 ZGMineFragment]", shown(home, tabs));

        lock("前门锁", "AA:BB:CC:00:00:01");
        refresh(home, tabs, 2);
        assertEquals("[钥匙 ZGKeyFragment, 我的 ZGMineFragment]", shown(home, tabs));
    }

    /** Home starts the ad SDK (which needs its app id first), and a 10013 on the bus, boxed as posted, sets the push alias. */
    @Test
    public void homeStartsTheAdSdkAndSetsThePushAlias() {
        signIn();
        start(ZGHomeActivity.class);
        idle(10);
        assertTrue(ReflectionHelpers.getStaticField(ZgUIApplication.class, "adsStarted"));
        LogUtil.setDebug(true);
        EventBus.getDefault().post(10013);
        idle(10);
        assertTrue(ShadowLog.getLogsForTag("Zgpush").stream().anyMatch(log -> log.msg.equals(" setAlias." + PHONE)));
    }

    private static void refresh(ZGHomeActivity home, RadioGroup tabs, int count) {
        Fragment before = home.getSupportFragmentManager().findFragmentByTag("fragment_0");
        EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
        await(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_0") != before && tabs.getChildCount() == count);
    }

    /** Each tab's label and the fragment it shows; the old tabs must have left the manager. */
    private static String shown(ZGHomeActivity home, RadioGroup tabs) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.check(tabs.getChildAt(i).getId());
            idle(10);
            Fragment tab = home.getSupportFragmentManager().findFragmentByTag("fragment_" + i);
            shown.add(((RadioButton) tabs.getChildAt(i)).getText() + " " + tab.getClass().getSimpleName());
        }
        assertEquals(tabs.getChildCount(), home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getTag() != null && f.getTag().startsWith("fragment_")).count());
        tabs.check(tabs.getChildAt(0).getId());
        return shown.toString();
    }
}
