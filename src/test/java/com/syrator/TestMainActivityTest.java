/*
 * Tests of the self-test menu. A grid cell first requests any runtime permission its test needs;
 * once that is granted, the cell starts its test alone with singleStep true. The auto button
 * starts a chained run at the touch test, and the result button opens the results screen. The
 * splash screen routes each of the two test accounts to its own screen. Started intents come from
 * Robolectric's record, and each getNextStartedActivity consumes one entry.
 */
package com.syrator;

import android.Manifest;
import android.content.Intent;

import com.fenlanor.community.home.ZGSplashActivity;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-test menu: how the test accounts reach it, and what its grid and buttons open. */
public class TestMainActivityTest extends SelfTest {

    @Test
    public void gridTestsOpenOneByOneOnceTheirPermissionIsGranted() {
        TestMainActivity menu = menu();
        cell(menu, "GPS").performClick();
        // Without location permission, the tap starts the permission request instead of the test,
        // and starts nothing else.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("location is asked for first", "android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // Every permission the cells ask for is granted at once, so each tap below starts its test
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        List<String> opened = new ArrayList<>();
        for (String name : new String[]{"WIFI", "SIM卡", "4G/5G", "GPS", "屏幕", "触摸", "喇叭", "麦克风", "摄像头", "刷卡", "电池", "蓝牙", "振动器", "老化测试"}) {
            cell(menu, name).performClick();
            Intent test = shadowOf(app).getNextStartedActivity();
            assertTrue(name + " runs alone", test.getBooleanExtra("singleStep", false));
            // substring(12) drops the 12-character "com.syrator." prefix, leaving the simple class
            // name, for example WifiTestActivity.
            opened.add(name + " " + test.getComponent().getClassName().substring(12));
        }
        assertEquals("[WIFI WifiTestActivity, SIM卡 SimTestActivity, 4G/5G Network4G5GTestActivity, GPS GPSTestActivity, "
                + "屏幕 ScreenTestActivity, 触摸 ScreenTouchTestActivity, 喇叭 VoiceTestActivity, 麦克风 MicTestActivity, "
                + "摄像头 CameraTestActivity, 刷卡 CardTestActivity, 电池 BatteryTestActivity, 蓝牙 BluetoothTestActivity, "
                + "振动器 VibratorTestActivity, 老化测试 AgingTestActivity]", opened.toString());
    }

    @Test
    public void autoRunStartsAtTouchAndResultButtonShowsResults() {
        TestMainActivity menu = menu();
        menu.findViewById(R.id.btn_auto_test).performClick();
        Intent auto = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenTouchTestActivity.class.getName(), auto.getComponent().getClassName());
        // The default passed is true, so this only passes if the intent carries an explicit false.
        assertFalse("chained run", auto.getBooleanExtra("singleStep", true));
        menu.findViewById(R.id.btn_aging_test).performClick();
        next(ResultTestActivity.class);
    }

    @Test
    public void splashSendsTheTestAccountsToTheirScreens() {
        // These splash preferences are set before the splash is built. With them, 3 s of idle is
        // enough for it to start the account's screen, which next() asserts.
        SpUtil.put("user_privacy_state", true);
        SpUtil.put("sp_islogin", true);
        SpUtil.put("sp_version_code", Integer.MAX_VALUE);
        SpUtil.put("wx_advip_expires", Long.MAX_VALUE);  // no splash ad
        Robolectric.buildActivity(ZGSplashActivity.class).setup();
        idle(3000);
        next(TestMainActivity.class);

        // Same preferences, other account: this time the splash must start
        // PhoneEvaluationActivity.
        AppSettings.accountName = "xzcheck";
        Robolectric.buildActivity(ZGSplashActivity.class).setup();
        idle(3000);
        next(PhoneEvaluationActivity.class);
    }
}
