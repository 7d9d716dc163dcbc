/*
 * Centered one-button dialog with a title, a styled message and a button label. The constructor
 * turns off cancelling by back key and outside touch, so the button is the user's only way to
 * close it. setContent stores the three texts, applies them in setupViews and shows the window
 * asynchronously.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView actionView;
    private Activity hostActivity;
    private OnButtonClickListener buttonListener;

    private String title;
    /**
     * Kept as a SpannableStringBuilder, so styling spans in the caller's text reach the TextView.
     */
    private SpannableStringBuilder message;
    private String buttonText;

    public MessageDialog(@NonNull Activity activity) {
        super(activity);
        this.hostActivity = activity;
        showWithLayout(R.layout.dialog_only,0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void setupViews() {

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(hostActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        layoutParams.windowAnimations=0;

        titleView = (TextView) findView(R.id.text_title);
        messageView = (TextView) findView(R.id.text_msg);
        actionView = (TextView) findView(R.id.text_btn);
        titleView.setText(title);
        messageView.setText(message);
        actionView.setText(buttonText);
        actionView.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_btn) {
            // The dialog is dismissed before the callback runs, and a missing listener is skipped.
            dismissSafely();
            if (buttonListener != null) {
                buttonListener.onButtonClick();
            }
        }
    }

    public interface OnButtonClickListener {

        void onButtonClick();
    }

    /**
     * This overloads, and does not override, BaseDialog.setListener(DialogStateListener), so both
     * listeners can be set side by side.
     */
    public void setListener(OnButtonClickListener listener) {

        this.buttonListener = listener;
    }

    public void setContent(String title, SpannableStringBuilder text, String buttonText) {
        this.title=title;
        this.message=text;
        this.buttonText=buttonText;
        setupViews();
        showWindow();
    }
}
