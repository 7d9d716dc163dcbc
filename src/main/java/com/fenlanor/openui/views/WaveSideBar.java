/*
 * Custom View that draws its letters in equal rows centred vertically and maps each touch's y to a
 * row. Drawing and touch use the same row height and top offset, so a letter is hit where it is
 * drawn. current marks the highlighted row, or -1 for none.
 */
package com.fenlanor.openui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Index bar at the side of a list: a column of letters; touching one reports it. With lazy
 * respond on, only the letter under the finger when it lifts is reported.
 */
public class WaveSideBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] indexItems = new String[0];
    private boolean lazyRespond;
    /**
     * Index of the highlighted row; -1 when no finger is down.
     */
    private int current = -1;
    private OnSelectIndexItemListener listener;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexItems(String... indexItems) {
        // Resetting current stops an old row from staying highlighted in the new list.
        this.indexItems = indexItems;
        current = -1;
        invalidate();
    }

    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Row height is 1.6 times the text size: 12 sp at scaled density 3 gives 36-pixel text and
        // 57.6-pixel rows.
        return paint.getTextSize() * 1.6f;
    }

    private float top() {
        // Half of the unused height, placed above the column; it is negative when the rows are
        // taller than the view.
        return (getHeight() - itemHeight() * indexItems.length) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < indexItems.length; i++) {
            paint.setColor(i == current ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            // The baseline sits three quarters of the way down its row.
            canvas.drawText(indexItems[i], getWidth() / 2f, top() + itemHeight() * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) {
            return false;
        }
        // With a height of 1000 and 10 rows of 57.6, top is 212, so y 300 gives (300 - 212) / 57.6
        // = 1.53, which is row 1. Touches above or below the column are clamped to the first or
        // last row.
        int index = (int) ((event.getY() - top()) / itemHeight());
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture clears the highlight without reporting anything.
            current = -1;
        } else if (index != current || action == MotionEvent.ACTION_UP) {
            current = index;
            // With lazy respond on, moves only shift the highlight.
            if (listener != null && (!lazyRespond || action == MotionEvent.ACTION_UP)) {
                listener.onSelectIndexItem(indexItems[index]);
            }
            if (action == MotionEvent.ACTION_UP) {
                // The highlight clears after the lift. Because current is then -1, the next touch
                // down always reports.
                current = -1;
            }
        }
        invalidate();
        // Returning true claims the gesture, so the later moves and the lift are delivered here.
        return true;
    }
}
