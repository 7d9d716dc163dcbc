package com.fenlanor.community.home;

import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.openui.ui.main.ADFullActivity;
import com.fenlanor.openui.ui.services.DoorRecordActivity;
import com.fenlanor.openui.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CommunityServer;

import java.time.Duration;

import static com.fenlanor.community.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, home data and a door opening through the launcher's screens and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ResidentJourneyTest {
    private static CommunityServer server;

    @BeforeClass
    public static void up() {
        server = startServer();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @After
    public void close() {
        closeAll();
    }

    /** Signed in on the login screen the welcome screen leads to; returns the home screen. */
    private static ZGHomeActivity home() {
        SpUtil.put("user_privacy_state", true);
        signIn(open(ZGLoginActivity.class, null), CODE);
        ZGHomeActivity home = next(ZGHomeActivity.class);
        assertTrue(waitFor(() -> texts(home.getWindow().getDecorView()).contains("北门|"), 10));
        return home;
    }

    @Test
    public void seededPhoneAndCodeSignInToHome() {
        SpUtil.put("user_privacy_state", true);  // consent, as the welcome screen stores it before opening login
        ZGLoginActivity login = open(ZGLoginActivity.class, null);
        signIn(login, CODE);
        next(ZGHomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(true, SpUtil.get("sp_islogin", false));
    }

    @Test
    public void relaunchWhenSignedInGoesPastTheAdsToHome() {
        open(ZGSplashActivity.class, null);
        next(ZgWelcomeActivity.class);
        closeAll();  // the first launch ends; the splash stores the version it has seen
        home();
        closeAll();
        open(ZGSplashActivity.class, null);  // the splash's ad stand-ins report no ad
        next(ZGHomeActivity.class);
    }

    @Test
    public void loginWaitsForTheAgreementTick() {
        SpUtil.put("user_privacy_state", true);
        ZGLoginActivity login = open(ZGLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText(CODE);
        assertEquals("138 0000 0001", ((EditText) login.findViewById(R.id.ed_login_phone)).getText().toString());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((CheckBox) login.findViewById(R.id.rg_check_agreement)).setChecked(true);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText("123");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void wrongCodeKeepsLoginScreenWithServersMessage() {
        SpUtil.put("user_privacy_state", true);
        ZGLoginActivity login = open(ZGLoginActivity.class, null);
        signIn(login, "9999");
        assertEquals("验证码错误", ((TextView) inDialog(R.id.toast)).getText().toString());
        assertFalse(login.isFinishing());
        assertEquals(false, SpUtil.get("sp_islogin", false));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());  // can try again
    }

    @Test
    public void homeShowsSeededKeysAndRoom() {
        ZGHomeActivity home = home();
        String keys = texts(home.findViewById(R.id.recy_keys));
        assertTrue(keys, keys.contains("北门|阳光花园|") && keys.contains("1栋大堂|阳光花园|") && keys.contains("1栋电梯|阳光花园|"));
        assertTrue(waitFor(() -> texts(home.findViewById(R.id.layout_notice_detail)).contains("停水通知|"), 5));  // unread notice
        RadioGroup tabs = home.findViewById(R.id.radio_group);
        assertEquals(3, tabs.getChildCount());  // keys, services, mine: the user has a default room
        tabs.check(1);
        assertTrue(waitFor(() -> texts(home.findViewById(R.id.framelayout)).contains("阳光花园|密码开门|"), 5));  // the room's community
    }

    @Test
    public void tappingGateKeyOpensDoorThroughServerAndUnit() {
        ZGHomeActivity home = home();
        startMqtt();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            View key = (View) withText(home.findViewById(R.id.recy_keys), "北门").getParent();
            key.findViewById(R.id.img_key_bg).performClick();
            // the unit's openDoorSuccess comes back over MQTT as event 30001
            assertTrue(events.seen.toString(), waitFor(() -> events.seen.contains("30001:GATE0001"), 10));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        next(ADFullActivity.class);  // shown after a success only
        Vibrator vibrator = home.getSystemService(Vibrator.class);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));  // the key's 6 s timeout passes without a failure
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.text_openfail_scan) != null));

        ((RadioGroup) home.findViewById(R.id.radio_group)).check(1);
        assertTrue(waitFor(() -> withText(home.findViewById(R.id.framelayout), "开门记录") != null, 5));
        tap(home.findViewById(R.id.framelayout), "开门记录");
        DoorRecordActivity records = next(DoorRecordActivity.class);
        assertTrue(waitFor(() -> texts(records.getWindow().getDecorView()).contains("开门：北门|"), 10));
    }
}
