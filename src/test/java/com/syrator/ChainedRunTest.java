/*
 * Starts the automatic run from the menu and steps through each test screen in turn, giving each
 * time to finish on its own. Mic and camera are granted, a back camera is registered and media is
 * reported as 2000 ms long so those screens can run. The untouched touch screen fails, the card
 * screen shows its no-NFC message, and every verdict ends up stored.
 */
package com.syrator;

import android.Manifest;
import android.hardware.Camera;

import com.fenlanor.openui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The automatic run (singleStep=false): each test saves its verdict and starts the next one. */
public class ChainedRunTest extends SelfTest {

    @Test
    public void autoRunGoesFromTouchToCardSavingEachVerdict() {
        TestMainActivity menu = menu();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        menu.findViewById(R.id.btn_auto_test).performClick();
        ScreenTouchTestActivity touch = next(ScreenTouchTestActivity.class);
        idle(40000);  // untouched: fails on time
        assertTrue(touch.isFinishing());
        next(VoiceTestActivity.class);
        idle(5000);
        next(ScreenTestActivity.class);
        idle(13000);
        next(MicTestActivity.class);
        idle(5000);
        next(CameraTestActivity.class);
        idle(10000);
        CardTestActivity card = next(CardTestActivity.class);
        assertEquals("设备不支持 NFC 功能！", inDialog(R.id.text_msg).getText().toString());
        idle(5000);
        assertTrue(card.isFinishing());
        assertNull("the run ends at the card test", shadowOf(app).getNextStartedActivity());
        // A TreeMap sorts the saved verdicts by key so the expected text has one fixed order; 合格
        // marks a pass and 不合格 a fail.
        assertEquals("{刷卡检测=合格, 喇叭检测=合格, 屏幕测试=合格, 摄像头测试=合格, 触摸=不合格, 麦克风检测=合格}",
                new TreeMap<>(LSSpUtil2.getAll(app)).toString());
    }
}
