/*
 * Custom View that draws a white ring whose arc shrinks while a ValueAnimator runs from 1 to 0.
 * Each frame stores the fraction and redraws, and onDraw turns that fraction into a sweep angle.
 * Attaching the view starts the count; stopAnim or detaching stops it and leaves the arc where it
 * was.
 */
package com.fenlanor.openui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ring that empties over five seconds from the moment it is shown, around the close button of
 * an ad.
 */
public class CountDowmCircleProgressBar extends View {
    private static final long DURATION = 5000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * Fraction of the ring still drawn: 1 when full, 0 when empty.
     */
    private float left = 1f;

    public CountDowmCircleProgressBar(Context context) {
        this(context, null);
    }

    public CountDowmCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A 2 dp stroke, so 6 pixels on a density-3 screen.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach builds a fresh animator, so the ring refills and counts down again if the
        // view is re-added.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            left = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the ring's outer edge inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Drawing starts at -90 degrees, the top, and runs clockwise. Halfway through, left is 0.5
        // and the arc covers 180 degrees, from top to bottom down the right side.
        canvas.drawArc(oval, -90, 360 * left, false, paint);
    }
}
