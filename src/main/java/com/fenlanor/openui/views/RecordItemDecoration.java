/*
 * ItemDecoration that adds a top offset to every item.
 */
package com.fenlanor.openui.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A 10dp gap above every record card.
 */
public class RecordItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Applies to the first item too. On density 3 the gap is 30 pixels, cut down to a whole
        // number.
        outRect.top = (int) (10 * view.getResources().getDisplayMetrics().density);
    }
}
