package com.fenlanor.openui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class SlideValidationView extends View {
    private static final String TAG = "SlideValidationView";
    private Paint paint;
    private Paint sliderPaint;
    private float sliderWidth;
    private float sliderPosition = 0;
    private float trackWidth;
    private boolean isDragging = false;
    private Bitmap backgroundBitmap;

    private int randomIntPositive = 0;

    public SlideValidationView(Context context) {
        super(context);
        init();
    }

    public SlideValidationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideValidationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This runs at construction and again after every release, so each attempt gets a fresh offset
     * in 0..167, limited to what the slider can reach once the view is measured.
     */
    public void init() {
        Random random = new Random();
        // Random offset of the target area
        randomIntPositive = random.nextInt(offsetBound());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x50000000);

        sliderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setStyle(Paint.Style.STROKE);
        sliderPaint.setStrokeWidth(5);
        sliderPaint.setColor(0x80ffffff);
    }

    private int offsetBound() {
        if (trackWidth <= 0) {
            return 168;
        }
        return Math.min(168, Math.max(1, (int) (trackWidth - sliderWidth * 4) + 1));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The target is shifted left by the random offset and up by as much of it as the height
        // allows. Its right edge, trackWidth − sliderWidth − offset, is what the release test
        // compares against.
        float slidTarget = trackWidth - sliderWidth * 2 - randomIntPositive;
        float top = getMeasuredHeight() - sliderWidth
                - Math.min(randomIntPositive, Math.max(0f, getMeasuredHeight() - sliderWidth));
        canvas.drawRect(slidTarget, top,
                trackWidth - sliderWidth - randomIntPositive,
                top + sliderWidth, paint);
        // The slider square spans sliderPosition + sliderWidth to sliderPosition + 2 ×
        // sliderWidth, so its right edge is the value tested on release.
        canvas.drawRect(sliderPosition + sliderWidth, top,
                sliderPosition + sliderWidth * 2,
                top + sliderWidth, sliderPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 300;
        int desiredHeight = 60;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            // The width of the view is specified exactly (e.g., "100dp").
            width = widthSize;
        } else {
            // The width of the view is not specified exactly, so we use a default.
            width = resolveSize(desiredWidth, widthMeasureSpec);
            // AT_MOST and UNSPECIFIED are both capped at 300, so a larger available width is not
            // used.
            width = Math.min(desiredWidth, width);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // The height of the view is specified exactly (e.g., "100dp").
            height = heightSize;
        } else {
            // The height of the view is not specified exactly, so we use a default.
            height = resolveSize(desiredHeight, heightMeasureSpec);
            height = Math.min(desiredHeight, height);
        }

        // Integer division: 300 gives 37. Sizes below 8 give 0.
        sliderWidth = width / 8;
        trackWidth = width - sliderWidth;
        randomIntPositive %= offsetBound();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(); // X 坐标
        // 判断手势动作
        switch (event.getAction()) {

            //按下
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press falls inside the track. Other presses are
                // ignored until the next down.
                if (x >= sliderWidth && x <= trackWidth) {
                    isDragging = true;
                }
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Clamped so sliderPosition stays within [sliderWidth, trackWidth].
                    sliderPosition = Math.max(sliderWidth, Math.min(x, trackWidth));
                    invalidate();
                }
                break;
            //离开
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    Log.i(TAG, "sliderPosition " + (trackWidth - sliderWidth - randomIntPositive - 10)
                            + " < " + sliderPosition + sliderWidth + " < " + (trackWidth - sliderWidth - randomIntPositive + 10));
                    // Success when the slider's right edge lands in [target right − 10, target
                    // right + 10). Example: width 300 gives sliderWidth 37 and trackWidth 263.
                    // With an offset of 50 the target right is 176, so sliderPosition must be in
                    // [92, 112).
                    if (sliderPosition + sliderWidth * 2
                            >= trackWidth - sliderWidth - randomIntPositive - 10 &&
                            sliderPosition + sliderWidth * 2
                                    < trackWidth - sliderWidth - randomIntPositive + 10) {
                        sliderPosition = sliderWidth;
                        invalidate();
                        init();
                        // The listener is optional; a success and a miss are both reported to it.
                        if (null != listener) {
                            listener.onSlideCompleted(true);
                        }
                        Log.i(TAG, "ok");
                    } else {
                        Log.i(TAG, "false");
                        sliderPosition = sliderWidth;
                        invalidate();
                        init();
                        if (null != listener) {
                            listener.onSlideCompleted(false);
                        }
                    }
                }
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    private OnSlideCompletedListener listener;

    public interface OnSlideCompletedListener {
        void onSlideCompleted(boolean isSlideSuccess);
    }

    // 提供一个方法来设置监听器
    public void setOnSlideCompletedListener(OnSlideCompletedListener listener) {
        this.listener = listener;
    }
}
