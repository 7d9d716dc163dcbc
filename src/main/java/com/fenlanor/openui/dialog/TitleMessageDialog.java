/*
 * Shows a confirm/cancel dialog with a title, a message, and a confirm label that can be changed;
 * the message may also be styled text. The constructor inflates the layout and already runs
 * initViews, so the setters work right after construction, and showDialog only shows the window.
 * Confirm closes the dialog and then calls the OnConfirmListener, while cancel only closes it.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

public class TitleMessageDialog extends BaseDialog implements View.OnClickListener {

    public Activity ownerActivity;
    public Button confirmButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView messageView;
    private OnConfirmListener callback;

    public TitleMessageDialog(@NonNull Activity context) {
        super(context);
        ownerActivity = context;
        showWithLayout(R.layout.dialog_titleandmes, 0);
        initViews();
    }

    public void showDialog() {
        showWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_dialog_confirm) {
            // The dialog is dismissed before onConfirm runs, so the listener runs with the dialog
            // already closed.
            dismissSafely();
            callback.onConfirm();
        } else if (v.getId() == R.id.bt_dialog_cancel) {
            dismissSafely();
        }
    }

    /**
     * Centers the window at screen width minus 60dp and content height, with half dim and no
     * animation, then binds views and click and dismiss listeners. The constructor already calls
     * it.
     */
    public void initViews() {
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(ownerActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;
        confirmButton = (Button) findView(R.id.bt_dialog_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_cancel);
        titleView = (TextView) findView(R.id.tv_dialog_title);
        messageView = (TextView) findView(R.id.tv_dialog_mess);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCallback(OnConfirmListener callback) {
        this.callback = callback;
    }

    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    /**
     * Takes a SpannableStringBuilder so the message can carry styled spans, and replaces the
     * confirm label in the same call.
     */
    public void setTitleMessageAndConfirm(String title, SpannableStringBuilder message, String confirm) {
        titleView.setText(title);
        messageView.setText(message);
        confirmButton.setText(confirm);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
