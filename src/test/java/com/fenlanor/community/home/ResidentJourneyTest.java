/*
 * Follows a resident through the launcher and login screens against the replacement server. It
 * covers sign-in, a second launch that skips the welcome screen, the login button's rules, the
 * captcha rate limit, a wrong code, the home screen's seeded data, and a door opening answered
 * over MQTT. Most tests store consent first, and all activities are closed after each test.
 */
package com.fenlanor.community.home;

import android.app.Dialog;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.main.ADFullActivity;
import com.fenlanor.openui.ui.services.DoorRecordActivity;
import com.fenlanor.openui.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, home data and a door opening through the launcher's screens and the replacement server. */
public class ResidentJourneyTest extends Screens {

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void seededPhoneAndCodeSignInToHome() {
        SpUtil.put("user_privacy_state", true);  // consent, as the welcome screen stores it before opening login
        ZGLoginActivity login = start(ZGLoginActivity.class);
        signIn(login, CODE);
        // Home starting is what finishes the login screen, and the signed-in flag is stored by
        // then.
        next(ZGHomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(true, SpUtil.get("sp_islogin", false));
    }

    @Test
    public void relaunchWhenSignedInGoesPastTheAdsToHome() {
        start(ZGSplashActivity.class);
        next(ZgWelcomeActivity.class);
        closeAll();  // the first launch ends: the splash stores the version whose guide it showed
        homeAfterSignIn(ZGLoginActivity.class, ZGHomeActivity.class);
        closeAll();
        start(ZGSplashActivity.class);  // the splash's ad stand-ins report no ad
        // Once signed in and past the first launch, the splash goes straight to home, skipping
        // welcome and login.
        next(ZGHomeActivity.class);
    }

    @Test
    public void loginWaitsForTheAgreementTick() {
        SpUtil.put("user_privacy_state", true);
        ZGLoginActivity login = start(ZGLoginActivity.class);
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText(CODE);
        // The phone field regroups the digits typed into 3-4-4 blocks separated by spaces.
        assertEquals("138 0000 0001", ((EditText) login.findViewById(R.id.ed_login_phone)).getText().toString());
        // With both phone and code filled in, the button still stays off until the agreement box
        // is ticked.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((CheckBox) login.findViewById(R.id.rg_check_agreement)).setChecked(true);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText("123");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    /** Each code sent on the captcha path counts: a fourth within a minute is refused. */
    @Test
    public void fourthCodeWithinAMinuteIsRefused() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));  // the server logs each captcha's text
        try {
            SpUtil.put("user_privacy_state", true);
            ZGLoginActivity login = start(ZGLoginActivity.class);
            ((EditText) login.findViewById(R.id.ed_login_phone)).setText(PHONE);
            // Round n waits until the server has printed n captchas and no toast is showing. It
            // then types the n-th captcha and asks for a code.
            for (int i = 1; i <= 3; i++) {
                List<String> captchas = new ArrayList<>();
                int n = i;
                await(() -> {
                    // The pattern takes the captcha's text after "captcha <id>: ". Every match so
                    // far is collected again on each poll.
                    Matcher m = Pattern.compile("captcha \\S+: (\\w+)").matcher(log.toString());
                    captchas.clear();
                    while (m.find()) captchas.add(m.group(1));
                    // Waiting for no toast keeps the previous round's refusal toast from being
                    // read as this round's answer.
                    return captchas.size() == n && toast().isEmpty();
                });
                ((EditText) login.findViewById(R.id.ed_captcha_input)).setText(captchas.get(n - 1));
                login.findViewById(R.id.text_login_get_code).performClick();
                await(() -> toast().equals("验证码已发送"));
                // The sent toast must go first, or the repeat request's answer could not be told
                // apart from it.
                await(() -> toast().isEmpty());
                // again with the used captcha: the server refuses it and the screen loads a new one
                login.findViewById(R.id.text_login_get_code).performClick();
            }
            // After three codes, the last round's repeat request is answered with the rate-limit
            // message instead of a new captcha.
            await(() -> toast().equals("请求过于频繁，请稍后再试"));
        } finally {
            System.setOut(out);
        }
    }

    /** The login screen's toast showing, "" if none. */
    private static String toast() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is taken as the toast. One that is closed yields "", which lets
        // callers wait for a toast to go away.
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.toast)).getText().toString();
    }

    @Test
    public void wrongCodeKeepsLoginScreenWithServersMessage() {
        SpUtil.put("user_privacy_state", true);
        ZGLoginActivity login = start(ZGLoginActivity.class);
        signIn(login, "9999");
        // The server's message is shown as it is in the login screen's toast dialog.
        assertEquals("验证码错误", ((TextView) inDialog(R.id.toast)).getText().toString());
        assertFalse(login.isFinishing());
        assertEquals(false, SpUtil.get("sp_islogin", false));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());  // can try again
    }

    @Test
    public void homeShowsSeededKeysAndRoom() {
        ZGHomeActivity home = homeAfterSignIn(ZGLoginActivity.class, ZGHomeActivity.class);
        String keys = texts(home.findViewById(R.id.recy_keys));
        // Each key reads name|community| in the list texts, and all three seeded keys must be
        // present.
        assertTrue(keys, keys.contains("北门|阳光花园|") && keys.contains("1栋大堂|阳光花园|") && keys.contains("1栋电梯|阳光花园|"));
        await(() -> texts(home.findViewById(R.id.layout_notice_detail)).contains("停水通知|"));  // unread notice
        RadioGroup tabs = home.findViewById(R.id.radio_group);
        assertEquals(3, tabs.getChildCount());  // keys, services, mine: the user has a default room
        // RadioGroup.check takes a view id, so 1 here selects the services tab by its id.
        tabs.check(1);
        await(() -> texts(home.findViewById(R.id.framelayout)).contains("阳光花园|密码开门|"));  // the room's community
    }

    @Test
    public void tappingGateKeyOpensDoorThroughServerAndUnit() {
        ZGHomeActivity home = homeAfterSignIn(ZGLoginActivity.class, ZGHomeActivity.class);
        // The door unit answers over MQTT, so the broker is started before the key is tapped.
        startMqtt();
        Events events = new Events();
        // Events is on the default bus only during the tap. finally removes it even if the wait
        // fails.
        EventBus.getDefault().register(events);
        try {
            // The key's row is the parent of the view showing the gate's name, and the tap goes to
            // that row's background image.
            View key = (View) withText(home.findViewById(R.id.recy_keys), "北门").getParent();
            key.findViewById(R.id.img_key_bg).performClick();
            // the unit's openDoorSuccess comes back over MQTT as event 30001
            await(() -> events.seen.contains("30001:GATE0001"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        next(ADFullActivity.class);  // shown after a success only
        Vibrator vibrator = home.getSystemService(Vibrator.class);
        // A success also vibrates for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));  // the key's 6 s timeout passes without a failure
        // No showing dialog may contain the scan-on-failure view, which shows the timeout reported
        // no failure.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.text_openfail_scan) != null));

        ((RadioGroup) home.findViewById(R.id.radio_group)).check(1);
        // The services tab fills in asynchronously, so the records entry is awaited before it is
        // tapped.
        await(() -> withText(home.findViewById(R.id.framelayout), "开门记录") != null);
        tap(home.findViewById(R.id.framelayout), "开门记录");
        DoorRecordActivity records = next(DoorRecordActivity.class);
        // The door records screen lists the opening just made at the gate.
        await(() -> texts(records.getWindow().getDecorView()).contains("开门：北门|"));
    }
}
