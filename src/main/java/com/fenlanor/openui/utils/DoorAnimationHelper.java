/*
 * Drives a key's ring through the door-open animation. playOpening starts the spin, and later
 * playSuccess or playFail shows the result and schedules the reset through the shared finish. The
 * reset runs on the handler's thread. It re-enables the key views before it calls the listener.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fenlanor.openui.views.CustomCircleProgressBar;

/**
 * The ring around a key while its door opens: it turns while waiting, then shows the result in
 * green or red for closeTime seconds, after which the key is usable again and the listener runs.
 */
public class DoorAnimationHelper {

    public interface OnAnimSuccessListener {
        void onAnimationEnd();
    }

    public interface OnAnimFailListener {
        void onAnimationEnd();
    }

    /**
     * turnSeconds is the time of one turn of the ring; keyType is the kind of key pressed.
     */
    public static void playOpening(Context context, View keyView, CustomCircleProgressBar ring, int turnSeconds, int keyType) {
        if (ring != null) {
            // The ring takes milliseconds, so 2 turn seconds become 2000.
            ring.start(turnSeconds * 1000);
        }
    }

    public static void playSuccess(Context context, View keyView, ImageView keyImage, CustomCircleProgressBar ring, int turnSeconds,
                                   Handler handler, int closeTime, OnAnimSuccessListener listener) {
        // The method reference reads listener at once, so a null listener throws here rather than
        // after the delay.
        finish(keyView, keyImage, ring, true, handler, closeTime, listener::onAnimationEnd);
    }

    public static void playFail(View keyView, ImageView keyImage, CustomCircleProgressBar ring, int turnSeconds,
                                Handler handler, int closeTime, OnAnimFailListener listener) {
        finish(keyView, keyImage, ring, false, handler, closeTime, listener::onAnimationEnd);
    }

    private static void finish(View keyView, ImageView keyImage, CustomCircleProgressBar ring, boolean success,
                               Handler handler, int closeTime, Runnable end) {
        // Null views are skipped throughout, so a key without a ring still gets its reset and its
        // listener call.
        if (ring != null) {
            ring.showResult(success);
        }
        // The delay is multiplied as a long so large closeTime values cannot overflow int;
        // closeTime 3 gives 3000 ms.
        handler.postDelayed(() -> {
            if (ring != null) {
                ring.stop();
            }
            if (keyView != null) {
                keyView.setEnabled(true);
            }
            if (keyImage != null) {
                keyImage.setEnabled(true);
            }
            end.run();
        }, closeTime * 1000L);
    }
}
