/*
 * Custom View with three states. start() shows a white quarter arc turned by a repeating
 * ValueAnimator, showResult() stops the turning and draws a full coloured ring, and stop() hides
 * the view. Each of them cancels the running animator first, so at most one animator is active.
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
 * Ring drawn around a key: a turning arc while a door opens, then a full green (opened) or red
 * (failed) ring. Hidden when idle.
 */
public class CustomCircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * Rotation in degrees, from 0 to 360, supplied by the animator.
     */
    private float startAngle;
    /**
     * 90 degrees while turning, 360 for a result.
     */
    private float sweep = 90;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // Stays hidden until start or showResult is called.
        setVisibility(GONE);
    }

    /**
     * Shows the arc turning once every turnMillis.
     */
    public void start(int turnMillis) {
        cancelAnimator();
        // Colour and sweep are reset here because showResult may have changed them.
        paint.setColor(Color.WHITE);
        sweep = 90;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0, 360);
        // At least 1 ms, so a zero or negative value still gives a valid duration.
        animator.setDuration(Math.max(turnMillis, 1));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            startAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void showResult(boolean success) {
        cancelAnimator();
        // Green for success, red for failure.
        paint.setColor(success ? Color.parseColor("#2EBE6C") : Color.parseColor("#F04B4B"));
        // startAngle keeps its last value, but a full circle looks the same from any start point.
        sweep = 360;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        cancelAnimator();
        setVisibility(GONE);
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // Subtracting 90 puts 0 at the top. With turnMillis 1000, after 250 ms startAngle is 90,
        // so the arc spans 0 to 90 degrees, from the right side to the bottom.
        canvas.drawArc(oval, startAngle - 90, sweep, false, paint);
    }
}
