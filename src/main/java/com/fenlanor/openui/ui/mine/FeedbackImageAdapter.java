/*
 * Shows the picked feedback images in a grid built from a list of path strings, and adds one
 * trailing add tile while fewer than three paths are held. getView builds each cell, loads the
 * image for path cells and sends taps to the OnImageActionListener given through setListener. The
 * adapter only reports add and delete taps; the owner changes the list and refreshes the grid.
 */
package com.fenlanor.openui.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.ImageLoader;

import java.util.List;

public class FeedbackImageAdapter extends BaseAdapter {
    private List<String> paths;
    private Context context;
    private OnImageActionListener listener;

    public FeedbackImageAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid. Two paths give 3 cells with index 2 as the add tile,
        // and three paths give exactly 3 cells with no add tile.
        if (paths == null) {
            return 0;
        }
        // 不足3张时多出一个添加按钮
        if (paths.size() < 3) {
            return paths.size() + 1;
        }
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths != null ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        // A fresh cell is inflated on every call and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        v = View.inflate(context, R.layout.item_feedback, null);
        ImageView img_view = v.findViewById(R.id.img_view);
        ImageView img_view_del = v.findViewById(R.id.img_view_del);

        // An index equal to the list size can only be the add tile, because getCount adds one cell
        // past the last path only when there are fewer than three.
        if (position == paths.size()) {
            img_view.setImageResource(R.drawable.shangchuan_icon);
            img_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setListener must have been
                    // called before the user taps.
                    listener.onAddClick();
                }
            });
            img_view_del.setVisibility(View.GONE);
        } else {
            String ImagePath = paths.get(position);
            LogUtil.d("ImagePath", ImagePath);

            // A load failure is logged and leaves this cell without an image instead of breaking
            // the whole grid.
            try {
                if (!TextUtils.isEmpty(ImagePath)) {
                    ImageLoader.loadImage(context, ImagePath, img_view, 200, 200);
                }
            } catch (Exception e) {
                LogUtil.e("ImagePath", "加载失败: " + ImagePath + e);
            }

            img_view_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(position);
                }
            });
        }

        return v;
    }

    public interface OnImageActionListener {
        void onDeleteClick(int positon);

        void onAddClick();
    }
}
