/*
 * On every down event, before the RecyclerView's own interception runs, each visible row holding
 * an open SwipeItemLayout is closed unless it is the row under the finger, so at most the touched
 * row stays open. findSwipe searches a row's view tree depth first and returns the first
 * SwipeItemLayout it meets, or null.
 */
package com.fenlanor.openui.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List of SwipeItemLayout rows: touching the list closes every other row left open.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                SwipeItemLayout item = findSwipe(getChildAt(i));
                if (getChildAt(i) != touched && item != null && item.isOpen()) {
                    item.close();
                }
            }
        }
        // The RecyclerView's normal decision is returned, so closing rows never consumes the touch
        // and the list still scrolls.
        return super.onInterceptTouchEvent(e);
    }

    private static SwipeItemLayout findSwipe(View view) {
        if (view instanceof SwipeItemLayout) {
            return (SwipeItemLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeItemLayout found = findSwipe(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
