/*
 * Lays out the index bar by hand at 40 × 400 px and touches it at the centre of chosen letters.
 * Normally each down or move reports the letter under the finger. With lazy respond on, only the
 * letter where the finger lifts is reported.
 */
package com.fenlanor.openui.views;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WaveSideBarTest {

    /** The index bar of the city and room lists: the letter under the finger is reported; lazily, only where it lifts. */
    @Test
    public void touchedLetterIsReported() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WaveSideBar bar = new WaveSideBar(activity);
        bar.setIndexItems("#", "B", "C", "S");
        bar.layout(0, 0, 40, 400);
        StringBuilder picked = new StringBuilder();
        bar.setOnSelectIndexItemListener(picked::append);
        // Each item is 12 sp times 1.6 high, and the four items are centred in the 400 px height.
        // At scaledDensity 1 that is 19.2 px per item with the top at 161.6, so 2.5 items down
        // (209.6) is the middle of C.
        float item = 12 * activity.getResources().getDisplayMetrics().scaledDensity * 1.6f;
        float top = (400 - item * 4) / 2;
        touch(bar, MotionEvent.ACTION_DOWN, top + item * 2.5f);
        touch(bar, MotionEvent.ACTION_MOVE, top + item * 3.5f);
        assertEquals("CS", picked.toString());

        picked.setLength(0);
        bar.setLazyRespond(true);
        touch(bar, MotionEvent.ACTION_DOWN, top + item * 0.5f);
        touch(bar, MotionEvent.ACTION_MOVE, top + item * 1.5f);
        // The down on # and the move to B report nothing; only the up on B does.
        touch(bar, MotionEvent.ACTION_UP, top + item * 1.5f);
        assertEquals("B", picked.toString());
    }

    private static void touch(WaveSideBar bar, int action, float y) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, y, 0));
    }
}
