/*
 * Shows a non-cancelable dialog that lists permissions, each with a name, a hint and an open or
 * closed state, then reports confirm or cancel to a GroupListener. The constructor sets the layout
 * and blocks cancel. showPermissions sizes the window, binds the views, attaches a vertical list
 * adapter chosen by PERMISSION_GROUP_TYPE and shows the dialog. Both buttons dismiss first and
 * then call the listener, which must already be set.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.PermissionData;
import com.fenlanor.openui.utils.DensityUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Lists several permissions with their on/off state in one dialog. Rows are bound only when showPermissions
 * runs.
 */
public class DialogPermissionGroup extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private PERMISSION_GROUP_TYPE type;
    private GroupListener listener;
    private TextView confirmButton;
    private ImageView cancelImage;
    private RecyclerView recyclerView;

    public DialogPermissionGroup(@NonNull Activity activity, PERMISSION_GROUP_TYPE type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        showWithLayout(R.layout.dialog_permission_group, 0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


    }

    private <T> void bindAdapter(List<T> data) {
        // Only LINPHONE gets an adapter, and the enum declares no other constant. Any other type
        // would reach default and leave the list without an adapter.
        switch (type) {
            case LINPHONE:
                CommonAdapter<T> adapter = new CommonAdapter<T>(activity, R.layout.item_permission_request, data) {
                    @Override
                    protected void convert(ViewHolder holder, T iter, int position) {
                        // Every item is cast to PermissionData, so a list of any other type throws
                        // ClassCastException when its row is bound.
                        PermissionData xData = (PermissionData) iter;
                        holder.setText(R.id.text_name, xData.getName());
                        holder.setText(R.id.text_hint, xData.getHint());
                        // Open rows show the open label in grey, and closed rows show the close
                        // label in red.
                        if (xData.isOpen()) {
                            holder.setTextColor(R.id.text_is_open, activity.getResources().getColor(R.color.black_999));
                            holder.setText(R.id.text_is_open, activity.getString(R.string.system_noifi_state_open));
                        } else {
                            holder.setTextColor(R.id.text_is_open, activity.getResources().getColor(R.color.red2));
                            holder.setText(R.id.text_is_open, activity.getString(R.string.system_noifi_state_close));
                        }

                    }
                };
                recyclerView.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    private <T> void initViews(List<T> data) {
        // 设置 布局参数
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width less 30dp, for example 990px on a 1080px screen at density 3.
        // Height wraps the list.
        layoutParams.width = DensityUtil.getScreenSize(activity, false).x - DensityUtil.dp2px(30.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f; // 设置背景透明度
        layoutParams.windowAnimations = 0;//取消动画效果

        confirmButton = (TextView) findView(R.id.bt_dialog_camera);
        recyclerView = (RecyclerView) findView(R.id.recy_permisson);
        cancelImage = (ImageView) findView(R.id.img_cancal);

        // The layout manager is set before the adapter, because a RecyclerView lays out no rows
        // without one.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        bindAdapter(data);

        confirmButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_dialog_camera) {
            // Dismissal is requested before the listener runs; a null listener throws here, after
            // the dialog has begun closing.
            dismissSafely();
            listener.onConfirm();
        } else if (id == R.id.img_cancal) {
            dismissSafely();
            listener.onCancel();
        }
    }

    /**
     * Valid only after showPermissions, which assigns confirmButton.
     */
    public void setConfirmText(String s) {
        confirmButton.setText(s);
    }

    public void setListener(GroupListener listener1) {
        this.listener = listener1;
    }

    /**
     * data is passed on unchecked, and its elements must be PermissionData for the LINPHONE
     * adapter to bind them.
     */
    public <T> void showPermissions(List<T> data) {
        initViews(data);
        showWindow();
    }

    public enum PERMISSION_GROUP_TYPE {
        LINPHONE
    }

    public interface GroupListener {
        void onConfirm();

        void onCancel();
    }

}
