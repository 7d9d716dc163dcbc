/*
 * Robolectric tests that open each single test from the menu and feed it device state through
 * Robolectric shadows (battery broadcast, vibrator, telephony, Wi-Fi, Bluetooth, location,
 * permissions). Each test advances the main looper with idle and reads the report in the newest
 * dialog. The dialog's continue or cancel view, or a timer acting for it, saves the verdict under
 * the dialog's title, and verdict reads that back. Asserting at two idle points on either side of
 * a deadline pins when a timer fires.
 */
package com.syrator;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.fenlanor.openui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single tests from the menu: each reports, then its pass/fail dialog saves the verdict under its title. */
public class SingleTestsTest extends SelfTest {

    @Test
    public void batteryReportPassesByItselfAfterFiveSeconds() {
        // The broadcast is sticky, so the screen still receives it when it registers later.
        // Temperature is in tenths of a degree (325 gives 32.5°C) and voltage in millivolts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 325).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
        BatteryTestActivity battery = open(menu(), "电池", BatteryTestActivity.class);
        idle(1000);
        String report = inDialog(R.id.text_msg).getText().toString();
        // EXTRA_LEVEL 57 of EXTRA_SCALE 100 shows as 57.0%. The report is the assert message, so a
        // mismatch prints it whole.
        assertTrue(report, report.contains("当前电量：57.0%") && report.contains("预计可用：约 2 小时")
                && report.contains("电池温度：32.5°C") && report.contains("✓ 电池电压正常"));
        assertEquals("再来一次", inDialog(R.id.text_cancel).getText().toString());
        // At 5000 ms after opening, no verdict is saved yet. By 6000 ms the pass is saved, which
        // places the automatic pass between those two points.
        idle(4000);
        assertEquals("", verdict("电池检测"));
        idle(1000);
        assertEquals("合格", verdict("电池检测"));
        assertTrue(battery.isFinishing());
        // Opened in single-step mode, so finishing starts no following test.
        assertNull("single step: no next test", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void vibratorBuzzesShortMediumLongThenAsks() {
        VibratorTestActivity vibrator = open(menu(), "振动器", VibratorTestActivity.class);
        ShadowVibrator motor = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        List<Long> buzzes = new ArrayList<>();
        // The waits add up to sample at 1500, 1800 and 2400 ms after opening. Each sample is the
        // duration of the most recent vibration.
        for (long wait : new long[]{1500, 300, 600}) {
            idle(wait);
            buzzes.add(motor.getMilliseconds());
        }
        assertEquals("[200, 500, 1000]", buzzes.toString());
        // At 2400 ms there is still no dialog; at 3500 ms there is one.
        assertNull("asks only after the buzzing", ShadowDialog.getLatestDialog());
        idle(1100);
        assertTrue(inDialog(R.id.text_msg).getText().toString().contains("✓ 振动器工作正常"));
        inDialog(R.id.text_continue).performClick();
        assertEquals("合格", verdict("振动器检测"));
        assertTrue(vibrator.isFinishing());
    }

    @Test
    public void withoutVibratorTheDialogWaitsDisabledAndSavesNothing() {
        TestMainActivity menu = menu();
        // This is set after building the menu but before opening the test, so the vibrator screen
        // sees no motor.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        VibratorTestActivity vibrator = open(menu, "振动器", VibratorTestActivity.class);
        idle(1000);
        assertTrue(inDialog(R.id.text_msg).getText().toString().startsWith("× 设备不支持振动功能"));
        // Both views are disabled, so no tap can save a verdict. The ten further seconds show that
        // no timer saves one or closes the screen either.
        assertFalse(inDialog(R.id.text_continue).isEnabled() || inDialog(R.id.text_cancel).isEnabled());
        idle(10000);
        assertEquals("", verdict("振动器检测"));
        assertFalse(vibrator.isFinishing());
    }

    @Test
    public void noSimAgainSavesFailAndChecksOnceMore() {
        TestMainActivity menu = menu();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        SimTestActivity sim = open(menu, "SIM卡", SimTestActivity.class);
        idle(1000);
        assertTrue(inDialog(R.id.text_msg).getText().toString().contains("× 未检测到 SIM 卡"));
        // Cancel saves the fail verdict, but the screen stays open to check again.
        inDialog(R.id.text_cancel).performClick();
        assertEquals("不合格", verdict("SIM 卡检测"));
        assertFalse(sim.isFinishing());
        // Forgets the answered dialog, so the next getLatestDialog can only return one shown by
        // the repeat check.
        ShadowDialog.reset();
        idle(1200);
        assertTrue("checked again", inDialog(R.id.text_msg).getText().toString().contains("× 未检测到 SIM 卡"));
    }

    @Test
    public void screenShowsSixColoursThenAsks() {
        ScreenTestActivity screen = open(menu(), "屏幕", ScreenTestActivity.class);
        View root = screen.findViewById(R.id.root_layout);
        List<String> colours = new ArrayList<>();
        // One sample per second, six times, gives the colour sequence in order.
        for (int second = 0; second < 6; second++) {
            idle(1000);
            colours.add(Integer.toHexString(((ColorDrawable) root.getBackground()).getColor()));
        }
        // Colours are ARGB hex, each starting with alpha ff.
        assertEquals("[ffff0000, ffffff00, ff0000ff, ff000000, ff00ff00, ffffffff]", colours.toString());
        // The dialog is up at 8000 ms. Its continue view is disabled then and enabled by 9000 ms.
        idle(2000);
        assertEquals("屏幕测试", inDialog(R.id.text_title).getText().toString());
        assertFalse("looked at for a second first", inDialog(R.id.text_continue).isEnabled());
        idle(1000);
        inDialog(R.id.text_continue).performClick();
        assertEquals("合格", verdict("屏幕测试"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wifiShowsTheConnectedNetwork() {
        TestMainActivity menu = menu();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("小区WiFi");
        shadowOf(info).setNetworkId(3);
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        // No idle is needed: the Wi-Fi report is already in the dialog right after open.
        open(menu, "WIFI", WifiTestActivity.class);
        String report = inDialog(R.id.text_msg).getText().toString();
        assertTrue(report, report.startsWith("✓ WIFI 已开启") && report.contains("小区WiFi") && report.contains("信号强度：-55 dBm"));

        // Same menu, opened a second time. With Wi-Fi off, the report takes the not-enabled form.
        wifi.setWifiEnabled(false);
        open(menu, "WIFI", WifiTestActivity.class);
        assertTrue(inDialog(R.id.text_msg).getText().toString().startsWith("× WIFI 未开启"));
    }

    @Test
    public void bluetoothListsPairedDevices() {
        TestMainActivity menu = menu();
        // Granted first. Without these, the cell would request permission instead of starting the
        // test, as TestMainActivityTest shows for GPS.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The expected report lists this device as its name followed by its address in
        // parentheses.
        BluetoothDevice lock = adapter.getRemoteDevice("AA:BB:CC:00:00:01");
        shadowOf(lock).setName("前门锁");
        shadowOf(adapter).setBondedDevices(Collections.singleton(lock));
        open(menu, "蓝牙", BluetoothTestActivity.class);
        idle(1000);
        String report = inDialog(R.id.text_msg).getText().toString();
        assertTrue(report, report.contains("蓝牙状态：已开启 ✓") && report.contains("• 前门锁 (AA:BB:CC:00:00:01)"));
        inDialog(R.id.text_continue).performClick();
        assertEquals("合格", verdict("蓝牙检测"));
    }

    @Test
    public void speakerPlaysAToneAndAsks() {
        open(menu(), "喇叭", VoiceTestActivity.class);
        // Opening alone plays exactly one 3000 ms tone, and continue is enabled at once, unlike
        // the screen test.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(3000, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        assertEquals("喇叭检测", inDialog(R.id.text_title).getText().toString());
        assertTrue(inDialog(R.id.text_continue).isEnabled());
    }

    @Test
    public void touchingEveryFieldPasses() {
        ScreenTouchTestActivity touch = open(menu(), "触摸", ScreenTouchTestActivity.class);
        View field = touch.findViewById(R.id.single_touch_view);
        assertTrue(field.getWidth() > 100 && field.getHeight() > 100);
        int y = 0;
        // The sweep goes in 10 px rows: a DOWN at the row's start, then a MOVE every 10 px across.
        // It stops as soon as any dialog appears, so y ends one step past the row that completed
        // coverage.
        for (; y < field.getHeight() && ShadowDialog.getLatestDialog() == null; y += 10) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            for (int x = 0; x < field.getWidth(); x += 10) {
                field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // The pass must come only once the sweep has passed a point 130 px above the bottom edge,
        // so the lower rows count too.
        assertTrue("passes once the bottom row is touched too", y > field.getHeight() - 130);
        assertEquals("合格", inDialog(R.id.text_msg).getText().toString());
        inDialog(R.id.text_continue).performClick();
        assertEquals("合格", verdict("触摸"));
        // Forty seconds later the verdict is still pass. The timeout that fails an untouched run,
        // shown in the next test, does not overwrite a saved pass.
        idle(40000);
        assertEquals("no late timeout", "合格", verdict("触摸"));
    }

    @Test
    public void timedOutTouchFailsWhenExitIsPressedForTheUser() {
        ScreenTouchTestActivity touch = open(menu(), "触摸", ScreenTouchTestActivity.class);
        // After 40 s without touches, the fail dialog shows. Five seconds later, the screen has
        // closed itself and saved the fail.
        idle(40000);
        assertEquals("不合格", inDialog(R.id.text_msg).getText().toString());
        idle(5000);
        assertTrue(touch.isFinishing());
        assertEquals("不合格", verdict("触摸"));
    }

    @Test
    public void withoutCameraTheTestClosesAndSavesNothing() {
        TestMainActivity menu = menu();
        // The permission is granted but no camera is configured in the shadow environment. So the
        // screen toasts and finishes at once, without asking for a verdict.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraTestActivity camera = open(menu, "摄像头", CameraTestActivity.class);
        assertEquals("未检测到可用摄像头", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        // Fifteen more seconds show that no later timer saves a verdict or starts another screen.
        idle(15000);
        assertEquals("", verdict("摄像头测试"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gpsSwitchedOffIsReportedAfterTheSearch() {
        TestMainActivity menu = menu();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(menu, "GPS", GPSTestActivity.class);
        // The report is only read after a 5 s search, with the GPS provider switched off
        // beforehand.
        idle(5000);
        String report = inDialog(R.id.text_msg).getText().toString();
        assertTrue(report, report.startsWith("GPS 定位：已关闭 ×") && report.contains("⚠ GPS 未开启，请在设置中打开定位服务"));
    }
}
