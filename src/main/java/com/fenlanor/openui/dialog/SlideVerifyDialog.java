/*
 * Builds its views in setupViews when setMessageAndShow runs, after the constructor has inflated
 * the layout, so every view field stays null until then. The slide result reaches callers only
 * through optional listeners. These may be set before or after the views are built, because the
 * slide callback reads the fields when it fires.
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
import com.fenlanor.openui.views.SlideValidationView;

/**
 * Centered slider-verification dialog showing the caller's message. Finishing the slide changes
 * the confirm button text and calls the complete and pass listeners; a missed slide calls the fail
 * listener.
 */
public class SlideVerifyDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private TextView agreementView;
    private TextView privacyView;
    private String message;
    private Activity hostActivity;
    private OnCompleteListener completeListener;
    private OnShowListener showListener;
    private OnFailListener failListener;
    private OnPassListener passListener;


    public SlideVerifyDialog(@NonNull Activity activity) {
        super(activity);
        hostActivity = activity;
        // Animation 0 when inflating. The centered, dimmed sizing is written later, in setupViews.
        showWithLayout(R.layout.dialog_slide,0);
    }

    private void setupViews() {

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(hostActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        layoutParams.windowAnimations=0;

        titleView = (TextView) findView(R.id.text_title);
        titleView.setText(message);
        confirmButton = (Button) findView(R.id.bt_dialog_allkey_det_confirm);
        agreementView = (TextView) findView(R.id.text_user_agreement);
        privacyView = (TextView) findView(R.id.text_user_privacy);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        // The slider is looked up, initialized and given a new listener on each setupViews call,
        // so calling setMessageAndShow again initializes it again.
        SlideValidationView slideValidationView = (SlideValidationView) findView(R.id.slide_validation_view);
        slideValidationView.init();
        slideValidationView.setOnSlideCompletedListener(new SlideValidationView.OnSlideCompletedListener() {
            @Override
            public void onSlideCompleted(boolean isCompleted) {
                // A finished slide passes; a slide that missed the target fails.
                if (isCompleted) {
                    // The success string replaces the confirm button text, including any text that
                    // setConfirmText set earlier.
                    confirmButton.setText(hostActivity.getString(R.string.errcode_success));
                    // The complete and pass listeners are called only if set.
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                    if (passListener != null) {
                        passListener.onPass();
                    }
                } else if (failListener != null) {
                    failListener.onFail();
                }
            }
        });
    }

    public interface OnPassListener {

        void onPass();
    }

    public void setPassListener(OnPassListener listener) {

        this.passListener = listener;
    }

    public interface OnFailListener {

        void onFail();
    }

    public void setFailListener(OnFailListener listener) {

        this.failListener = listener;
    }

    public interface OnShowListener {

        void onShow();
    }

    public void setShowListener(OnShowListener listener) {

        this.showListener = listener;
    }

    public interface OnCompleteListener {

        void onComplete();
    }

    public void setCompleteListener(OnCompleteListener listener) {

        this.completeListener = listener;
    }

    public void setMessageAndShow(String message) {
        this.message = message;
        setupViews();
        showWindow();
        // Fires on this thread as soon as showWindow returns, which is before the posted show has
        // made the dialog visible.
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.bt_dialog_allkey_det_confirm && id == R.id.bt_dialog_allkey_det_cancel) {
            dismiss();
        }
    }

    /**
     * Needs setMessageAndShow to have run first, and a later successful slide overwrites this
     * text.
     */
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }
}
