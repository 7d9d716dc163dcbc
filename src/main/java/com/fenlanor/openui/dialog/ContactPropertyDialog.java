/*
 * Centered dialog showing a phone number with confirm and cancel buttons. setPhoneAndShow stores
 * the number, writes centered, dimmed, fixed-width values into layoutParams, wires the views and
 * then shows the window asynchronously. Tapping the underlined number passes it to
 * CallUtil.callPhone, and confirm and cancel both close the dialog.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.CallUtil;
import com.fenlanor.openui.utils.DensityUtil;

public class ContactPropertyDialog extends BaseDialog implements View.OnClickListener {
    private TextView phoneView;
    private Button confirmButton;
    private Button cancelButton;
    private String phone;
    private Activity hostActivity;
    private OnConfirmListener confirmListener;


    public ContactPropertyDialog(@NonNull Activity activity) {
        super(activity);
        hostActivity = activity;
        // showWithLayout calls initWithLayout with animation 0. The views are looked up only in
        // setupViews.
        showWithLayout(R.layout.dialog_contactproperty,0);
    }

    private void setupViews() {

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(hostActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        layoutParams.windowAnimations=0;

        phoneView = (TextView) findView(R.id.dialog_contproper_phone);
        phoneView.setText(phone);
        // Underlines the number to mark it as the tappable call target.
        phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneView.setOnClickListener(this);
        confirmButton = (Button) findView(R.id.dialog_contproper_confirm);
        cancelButton = (Button) findView(R.id.dialog_contproper_cancel);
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
        if (id == R.id.dialog_contproper_phone) {
            // Tapping the number leaves the dialog open.
            CallUtil.callPhone(phone);
        } else if (id == R.id.dialog_contproper_confirm) {
            // Confirm dismisses first, so the listener runs once the dialog is closing. The
            // listener must be set before this click.
            dismissSafely();
            confirmListener.onConfirm();
        } else if (id == R.id.dialog_contproper_cancel) {
            dismissSafely();
        }
    }

    public interface OnConfirmListener {

        void onConfirm();
    }
    /**
     * Valid only after setPhoneAndShow, since confirmButton is found in setupViews.
     */
    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }
    public void setOnConfirmListener(OnConfirmListener listener) {

        this.confirmListener = listener;
    }
    public void setPhoneAndShow(String phone) {
        this.phone = phone;
        setupViews();
        showWindow();
    }
}
