/*
 * Draws the drop-down rows of an ArrayAdapter, with the row at the selected position in dark
 * fake-bold text and every other row in grey. setSelectedPosition only stores the index, and
 * getDropDownView reads it as each row is built.
 */
package com.fenlanor.openui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HighlightArrayAdapter extends ArrayAdapter {
    /**
     * Starts at 0, so the first row is highlighted until a position is set.
     */
    private int selectedPosition;

    public HighlightArrayAdapter(@NonNull Context context, int resource, @NonNull Object[] objects) {
        super(context, resource, objects);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public HighlightArrayAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId );
    }
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // The cast expects the view built by ArrayAdapter to be a TextView itself.
        TextView tv = (TextView) view;
        if (selectedPosition == position) {
            // 选中：深色加粗
            tv.setTextColor(0xFF373741);
            tv.getPaint().setFakeBoldText(true);
        } else {
            // 未选中
            tv.setTextColor(0xFF6D6D6D);
            tv.getPaint().setFakeBoldText(false);
        }
        return view;
    }

}
