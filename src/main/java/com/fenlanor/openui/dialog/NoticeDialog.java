/*
 * Centered dialog with a title and confirm and cancel buttons, each reported to its own listener.
 * setTitleAndShow stores the title, writes centered, dimmed, fixed-width values into layoutParams,
 * wires the buttons and then shows the window asynchronously. Neither button closes the dialog
 * itself, so the caller does that from a listener.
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

public class NoticeDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private String title;
    private Activity hostActivity;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;


    public NoticeDialog(@NonNull Activity activity) {
        super(activity);
        hostActivity = activity;
        // Views are looked up in setupViews, so the buttons stay null until setTitleAndShow runs.
        showWithLayout(R.layout.dialog_notice,0);
    }

    private void setupViews() {

        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width minus dp2px(60f). For example, 1080px minus 180 gives 900px.
        layoutParams.width = DensityUtil.getScreenSize(hostActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        layoutParams.windowAnimations=0;

        titleView = (TextView) findView(R.id.tv_dialog_allkey_name);
        titleView.setText(title);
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
        // Each listener must be set before its button is clicked, and neither branch dismisses.
        if (id == R.id.bt_dialog_allkey_det_confirm) {
            confirmListener.onConfirm();
        } else if (id == R.id.bt_dialog_allkey_det_cancel) {
            cancelListener.onCancel();
        }
    }

    public interface OnConfirmListener {

        void onConfirm();
    }

    /**
     * Separate from DialogInterface.OnCancelListener, which BaseDialog implements for the system
     * cancel event.
     */
    public interface OnCancelListener {

        void onCancel();
    }
    /**
     * Valid only after setTitleAndShow, since confirmButton is found in setupViews.
     */
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }


    public void setOnCancelListener(OnCancelListener listener){
        this.cancelListener=listener;
    }
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }
    /**
     * The argument becomes the title text.
     */
    public void setTitleAndShow(String message) {
        this.title = message;
        setupViews();
        showWindow();
    }

}
