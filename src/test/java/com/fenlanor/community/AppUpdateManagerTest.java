/*
 * Checks the up-to-date case of the update check against a server whose newest version code is set
 * to 1. The home screen's automatic check must stay silent, while the check started from the
 * settings screen must end in the up-to-date toast.
 */
package com.fenlanor.community;

import android.app.Dialog;

import com.fenlanor.community.home.ZGHomeActivity;
import com.fenlanor.community.mine.ZGSettingActivity;
import com.fenlanor.openui.ui.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** No newer version: the silent check at home says nothing, the one asked for in the settings says so. */
public class AppUpdateManagerTest extends Screens {

    /** Hides Screens.startServer: the server's newest version is the app's own. */
    @BeforeClass
    public static void startServer() {
        startServer(seed -> seed.getJSONObject("apk").put("apk_version_code", 1));
    }

    @Test
    public void upToDateIsToldOnlyWhenAsked() {
        signIn();
        tabs(start(ZGHomeActivity.class));
        idle(500);
        // Half a second after home opens, no shown dialog may contain the text_version view and no
        // toast may have appeared.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertTrue(shown.findViewById(R.id.text_version) == null);
        assertTrue(ShadowToast.shownToastCount() == 0);

        start(ZGSettingActivity.class).findViewById(R.id.text_check_version).performClick();
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
