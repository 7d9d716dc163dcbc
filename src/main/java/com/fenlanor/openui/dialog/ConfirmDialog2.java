/*
 * Centered confirmation dialog over a message. The constructor inflates the layout with the
 * bottom-sheet defaults. setMessageAndShow stores the message, writes centered, dimmed,
 * fixed-width values into layoutParams, wires the buttons and then shows the window
 * asynchronously. Confirm only notifies the listener, while cancel closes the dialog.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

public class ConfirmDialog2 extends BaseDialog implements View.OnClickListener {
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    private String message;
    private Activity hostActivity;
    private OnConfirmListener confirmListener;


    public ConfirmDialog2(@NonNull Activity activity) {
        super(activity);
        hostActivity = activity;
        // Animation 0. The views are looked up later in setupViews, so the buttons stay null until
        // setMessageAndShow runs.
        initWithLayout(R.layout.dialog_confirm,0);
    }

    /**
     * Must run after the constructor's initWithLayout, because layoutParams, dialog and the views
     * exist only from then on. Width is the screen width minus dp2px(60f). For example, on a
     * 1080px-wide screen where that returns 180, the width is 900px.
     */
    private void setupViews() {

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(hostActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        layoutParams.windowAnimations=0;

        messageView = (TextView) findView(R.id.tv_dialog_allkey_name);
        messageView.setText(message);
        confirmButton = (Button) findView(R.id.bt_dialog_allkey_det_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_allkey_det_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Confirm leaves the dialog open and calls the listener, which must be set by then. Cancel
        // closes it through dismissSafely, which also drops queued show or hide work.
        if (id == R.id.bt_dialog_allkey_det_confirm) {
            confirmListener.onConfirm();
        } else if (id == R.id.bt_dialog_allkey_det_cancel) {
            dismissSafely();
        }
    }

    public interface OnConfirmListener {

        void onConfirm();
    }
    /**
     * Works only after setMessageAndShow, because confirmButton is found in setupViews.
     */
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }
    public void setOnConfirmListener(OnConfirmListener listener) {

        this.confirmListener = listener;
    }
    /**
     * The message has to be stored before setupViews reads it. The window appears only after
     * showWindow's posted runnable runs.
     */
    public void setMessageAndShow(String message) {
        this.message = message;
        setupViews();
        showWindow();
    }
}
