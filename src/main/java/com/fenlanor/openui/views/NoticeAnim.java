/*
 * Wraps one ValueAnimator that changes a view's layout width. setChangeWidthAnim builds it, start
 * and cancel run and stop it, and each frame writes the animated width into the view's
 * LayoutParams.
 */
package com.fenlanor.openui.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates the width of one view of the notice strip.
 */
public class NoticeAnim {
    private final Activity activity;
    private final View view;
    private ValueAnimator animator;

    public NoticeAnim(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Prepares a change of width from "from" to "to" pixels in ms milliseconds; start() runs it.
     */
    public void setChangeWidthAnim(int from, int to, int ms) {
        // Any earlier animation is stopped before it is replaced.
        cancel();
        animator = ValueAnimator.ofInt(from, to);
        // With the default ease-in-and-out, a change from 0 to 300 over 500 ms is at 150 after 250
        // ms.
        animator.setDuration(ms);
        animator.addUpdateListener(a -> {
            // Frames that arrive while the activity is finishing change nothing.
            if (activity.isFinishing()) {
                return;
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = (int) a.getAnimatedValue();
            view.setLayoutParams(lp);
        });
    }

    public void start() {
        if (animator != null) {
            animator.start();
        }
    }

    public void cancel() {
        // The animator is kept, so start() can run it again from the beginning.
        if (animator != null) {
            animator.cancel();
        }
    }
}
