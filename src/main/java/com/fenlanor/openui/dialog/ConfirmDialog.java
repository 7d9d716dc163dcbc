/*
 * Shows a centered confirm/cancel dialog over the host activity. Each showDialog call runs
 * setupViews, which sizes the window to the screen width and binds both buttons to onClick, and
 * then calls showWindow. Confirm forwards to the registered ConfirmDialogListener; cancel closes
 * the dialog through dismissSafely.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

/**
 * Plain confirm/cancel dialog; its views and listeners are set up again on every showDialog.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener{

    private Button cancelButton;
    private Button confirmButton;
    private Activity hostActivity;
    private ConfirmDialogListener confirmListener;

    public ConfirmDialog(@NonNull Activity context) {
        super(context);
        hostActivity = context;
        initWithLayout(R.layout.dialog_confirm, 0);
    }

    private void setupViews() {
        // 窗口大小由外边距（30dp）
        layoutParams.gravity = Gravity.CENTER;
        Point point = DensityUtil.getScreenSize(hostActivity, false);
        // Width is the screen width less dp2px(60). For example, if getScreenSize reports 1080 and
        // dp2px(60) returns 180, the window is 900 pixels wide.
        layoutParams.width = point.x - DensityUtil.dp2px(60);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f; // 背景变暗
        layoutParams.windowAnimations = 0; // 关闭动画
        confirmButton = (Button) findView(R.id.bt_dialog_allkey_det_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_allkey_det_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Passing this as the dismiss listener depends on the BaseDialog hierarchy implementing
        // OnDismissListener, because this class itself only declares View.OnClickListener.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setConfirmListener(ConfirmDialogListener confirmListener){
        this.confirmListener = confirmListener;
    }

    public void showDialog(){
        setupViews();
        showWindow();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_dialog_allkey_det_confirm){
            // There is no null check, so setConfirmListener must be called before confirm can be
            // tapped. The dialog stays open after confirm; closing it is left to the listener.
            confirmListener.onConfirm();
        }

        if(id == R.id.bt_dialog_allkey_det_cancel){
            dismissSafely();
        }

    }

    public interface ConfirmDialogListener{
        void onConfirm();
    }
}
