/*
 * Checks the settings screen against a server seeded with a newer APK version. Logout asks for
 * confirmation, then finishes both settings and home, opens login, clears the user phone and keeps
 * the stored privacy consent. The version check shows the server's version and size in a dialog,
 * and the later button closes it. The class-level startServer replaces the base one, so both tests
 * see version 1.0.1 with code 2.
 */
package com.fenlanor.community.mine;

import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.community.home.ZGHomeActivity;
import com.fenlanor.community.home.ZGLoginActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: logout after confirming, and the update check with the server's answer. */
public class ZGSettingActivityTest extends Screens {

    /** Hides Screens.startServer: the server has a version newer than the app's 1.0.0. */
    @BeforeClass
    public static void startServer() {
        // fluentPut returns the object, so the version code is put in the same chain.
        startServer(seed -> seed.getJSONObject("apk").fluentPut("apk_version", "1.0.1").put("apk_version_code", 2));
    }

    @Test
    public void confirmedLogoutSignsOutAndOpensLogin() {
        signIn();
        // Home is started before settings so the test can check that logout finishes it too.
        ZGHomeActivity home = start(ZGHomeActivity.class);
        tabs(home);
        ZGSettingActivity settings = start(ZGSettingActivity.class);
        settings.findViewById(R.id.text_user_loginout).performClick();
        assertEquals("确定要退出登录吗？", ((TextView) inDialog(R.id.tv_dialog_allkey_name)).getText().toString());
        clickInDialog(R.id.bt_dialog_allkey_det_confirm);
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        nextIntent(ZGLoginActivity.class);
        // An empty phone shows the client no longer holds the signed-in user.
        assertEquals("", ZghlMClient.getInstance().getUserPhone());
        // Logout leaves the stored consent true.
        assertEquals(true, SpUtil.get("user_privacy_state", false));
    }

    @Test
    public void checkVersionShowsTheServersUpdate() {
        signIn();
        ZGSettingActivity settings = start(ZGSettingActivity.class);
        settings.findViewById(R.id.text_check_version).performClick();
        // The dialog shows the seeded version 1.0.1, not the app's own.
        assertEquals("1.0.1", ((TextView) inDialog(R.id.text_version)).getText().toString());
        assertEquals("0MB", ((TextView) inDialog(R.id.text_size)).getText().toString());
        clickInDialog(R.id.text_update_latter);
        // The later button dismisses the update dialog without starting anything.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
