/*
 * Lays the first child at the layout's full width and every later child after it to the right,
 * then reveals those later children by scrolling the whole layout between 0 and their total width.
 * A horizontal move past the system touch slop turns the gesture into a drag:
 * onInterceptTouchEvent takes it from the children, onTouchEvent scrolls with the finger and, on
 * release, snaps to open or closed. isOpen only reads the scroll offset.
 */
package com.fenlanor.openui.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List row whose first child is the content and whose other children form a menu on its right,
 * shown by swiping the row to the left. A tap while no swipe happens stays a click on the row.
 */
public class SwipeItemLayout extends FrameLayout {
    private final List<SwipeListener> listeners = new ArrayList<>();
    /**
     * Pixels a finger must move horizontally before the gesture counts as a swipe rather than a
     * tap.
     */
    private final int touchSlop;
    private float downX;
    /**
     * Scroll offset at the down event; the drag moves relative to it, so dragging a row that is
     * already open continues from the open position.
     */
    private int downScroll;
    private boolean dragging;

    public interface SwipeListener {
        void onSwipeOpen(SwipeItemLayout swipeItemLayout);

        void onSwipeClose(SwipeItemLayout swipeItemLayout);

        void onSwipeStartMove(SwipeItemLayout swipeItemLayout);
    }

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Sum of the measured widths of all children after the first; it is 0 with only one child, and
     * then open and drag both stay at scroll 0.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = i == 0 ? right - left : child.getMeasuredWidth();
            child.layout(x, 0, x + w, height);
            x += w;
        }
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void open() {
        scrollTo(menuWidth(), 0);
        // Iterating over a copy lets a listener add listeners from its callback without a
        // ConcurrentModificationException.
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onSwipeOpen(this);
        }
    }

    public void close() {
        scrollTo(0, 0);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onSwipeClose(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScroll = getScrollX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        // Keeps the parent from intercepting the rest of this gesture, so it can't scroll the list
        // mid-swipe.
        getParent().requestDisallowInterceptTouchEvent(true);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onSwipeStartMove(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScroll = getScrollX();
                dragging = false;
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                    // Children that saw the down event receive a cancel, so a press on the first
                    // child doesn't end as a click once the swipe has started.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                }
                if (dragging) {
                    // Example: down at x 300 with scroll 0 and the finger now at 220 gives 80,
                    // then clamped to 0..menuWidth.
                    int x = (int) (downScroll + downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu width snaps open, otherwise closed; with a menu 200 wide,
                    // releasing at 120 opens.
                    if (getScrollX() > menuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
