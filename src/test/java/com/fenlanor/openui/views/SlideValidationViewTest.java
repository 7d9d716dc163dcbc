package com.fenlanor.openui.views;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenlanor.openui.R;
import com.fenlanor.openui.dialog.SlideVerifyDialog;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** The slider check of SlideVerifyDialog, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class SlideValidationViewTest {

    /**
     * Drags the slider so its right edge ends off the target's right edge by miss (px). The target
     * is placed at random anew for each try: its right edge is trackWidth - sliderWidth - offset.
     */
    private static void slide(View view, int miss) {
        int slider = view.getWidth() / 8, track = view.getWidth() - slider;
        int target = track - slider - (int) ReflectionHelpers.getField(view, "randomIntPositive");
        float x = target + miss - 2 * slider, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? slider : x, y, 0));
        }
    }

    /**
     * A slide that ends within 10 px of the target passes (left edge included), one outside fails;
     * the dialog shows the caller's message and tells its listeners.
     */
    @Test
    public void slideWithinTheToleranceOfTheTargetPasses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] completed = new int[4];
        SlideVerifyDialog dialog = new SlideVerifyDialog(activity);
        dialog.setCompleteListener(() -> completed[0]++);
        dialog.setPassListener(() -> completed[1]++);
        dialog.setFailListener(() -> completed[2]++);
        dialog.setShowListener(() -> completed[3]++);
        dialog.setMessageAndShow("拖动滑块完成验证");
        Screens.await(dialog::isShowing);
        assertEquals(1, completed[3]);
        assertEquals("拖动滑块完成验证", ((TextView) dialog.getContentView().findViewById(R.id.text_title)).getText().toString());
        View view = dialog.getContentView().findViewById(R.id.slide_validation_view);
        TextView confirm = dialog.getContentView().findViewById(R.id.bt_dialog_allkey_det_confirm);

        slide(view, 10);
        slide(view, -11);
        assertEquals(0, completed[0] + completed[1]);
        assertEquals(2, completed[2]);
        assertEquals(activity.getString(R.string.slide_to_verify), confirm.getText().toString());
        slide(view, -10);
        assertEquals(1, completed[0]);
        assertEquals(1, completed[1]);
        assertEquals(activity.getString(R.string.errcode_success), confirm.getText().toString());

        SlideVerifyDialog noListener = new SlideVerifyDialog(activity);
        noListener.setMessageAndShow("");
        Screens.await(noListener::isShowing);
        slide(noListener.getContentView().findViewById(R.id.slide_validation_view), 0);
        assertEquals(activity.getString(R.string.errcode_success),
                ((TextView) noListener.getContentView().findViewById(R.id.bt_dialog_allkey_det_confirm)).getText().toString());
    }
}
