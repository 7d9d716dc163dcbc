/*
 * ItemDecoration that reserves a strip on each cell's right and bottom in getItemOffsets and
 * paints those strips grey in onDraw.
 */
package com.fenlanor.openui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin grey lines on the right and bottom side of each cell of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;

    public DividerGridItemDecoration(Context context) {
        paint.setColor(Color.parseColor("#E7E7E7"));
        // One dp rounded down to whole pixels and never below 1: density 2.75 gives 2, density
        // 0.75 gives 1.
        size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every cell gets the same offsets, including cells in the last column and the last row.
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // onDraw paints before the children are drawn, so the lines sit under the cells.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip also extends down by size, which fills the corner where the two
            // strips meet.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}
