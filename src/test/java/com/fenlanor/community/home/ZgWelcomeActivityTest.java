/*
 * Checks the privacy prompt that the guide screen shows on start. Agree stays disabled until the
 * box is ticked. Agreeing stores user_privacy_state true and leads to login when the countdown
 * ends, while skip after agreeing opens login at once. Declining stores false and closes the
 * screen with nothing started, and skip before consent shows the prompt again. The null checks
 * after nextIntent confirm login starts only once, even when both countdown and skip could start
 * it.
 */
package com.fenlanor.community.home;

import android.app.Dialog;
import android.widget.CheckBox;

import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy consent on the guide pages: agree opens login after the countdown, decline leaves. */
public class ZgWelcomeActivityTest extends Screens {

    @Test
    public void tickAndAgreeStoresConsentAndOpensLogin() {
        ZgWelcomeActivity welcome = start(ZgWelcomeActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertFalse("agree waits for the tick", privacy.findViewById(R.id.btn_agree).isEnabled());
        ((CheckBox) privacy.findViewById(R.id.cb_privacy)).setChecked(true);
        privacy.findViewById(R.id.btn_agree).performClick();
        assertEquals(true, SpUtil.get("user_privacy_state", false));
        assertFalse(privacy.isShowing());
        // Login follows the countdown, so the test waits for the screen to finish instead of
        // checking at once.
        await(welcome::isFinishing);
        nextIntent(ZGLoginActivity.class);
        // Nothing else is queued, so login was not started a second time.
        assertNull("login opens once", shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void skipAfterAgreeOpensLoginAtOnce() {
        ZgWelcomeActivity welcome = start(ZgWelcomeActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        ((CheckBox) privacy.findViewById(R.id.cb_privacy)).setChecked(true);
        privacy.findViewById(R.id.btn_agree).performClick();
        // Skip right after agreeing finishes the screen without waiting for the countdown.
        welcome.findViewById(R.id.tv_jump).performClick();
        assertTrue(welcome.isFinishing());
        nextIntent(ZGLoginActivity.class);
        // Idling 1500 ms gives any pending countdown time to run; it must not start login again
        // after skip already did.
        idle(1500);
        assertNull("login opens once", shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void declineStoresFalseAndCloses() {
        ZgWelcomeActivity welcome = start(ZgWelcomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_agree).performClick();
        // The default true passed to get makes a missing value fail, so false must have been
        // stored.
        assertEquals(false, SpUtil.get("user_privacy_state", true));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void skipBeforeConsentBringsThePromptBack() {
        ZgWelcomeActivity welcome = start(ZgWelcomeActivity.class);
        // Dismissing leaves consent unanswered, as if the prompt were closed without a choice.
        ShadowDialog.getLatestDialog().dismiss();
        welcome.findViewById(R.id.tv_jump).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without consent, skip brings the prompt back and keeps the screen open.
        assertFalse(welcome.isFinishing());
    }
}
