/*
 * Shows a centered two-button confirmation dialog from the dialog_orderdetailcancle layout, whose
 * title, content and button texts callers can change. The constructor inflates the layout.
 * showDialog runs setupViews, which sizes the window, looks up the four views and attaches the
 * click and dismiss listeners, and only then calls showWindow. Cancel only dismisses, while
 * confirm dismisses and then calls the OrderCancelCallback stored by setListener.
 */
package com.fenlanor.community.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.community.R;
import com.fenlanor.openui.dialog.BaseDialog;
import com.fenlanor.openui.utils.DensityUtil;

public class OrderCancelDialog extends BaseDialog implements View.OnClickListener {
    private Button confirmButton;
    private Button cancelButton;
    private OrderCancelCallback listener;
    private Activity activity;
    private TextView titleText;
    private TextView contentText;

    public OrderCancelDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        showWithLayout(R.layout.dialog_orderdetailcancle, Gravity.NO_GRAVITY);
    }

    /**
     * Like resetTitleColor and the other text setters, this uses a view field that setupViews
     * assigns, so it must be called after showDialog; before that the field is null.
     */
    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    private void setupViews() {
        WindowManager.LayoutParams params = this.layoutParams;
        params.gravity = 17;
        // The width is the screen width minus dp2px(60.0F), e.g. 1080 minus 180 gives 900 pixels;
        // gravity 17 centers the window and height -2 wraps its content.
        params.width = DensityUtil.getScreenSize(this.activity, false).x - DensityUtil.dp2px(60.0F);
        params = this.layoutParams;
        params.height = -2;
        params.dimAmount = 0.5F;
        params.windowAnimations = 0;
        this.confirmButton = (Button) this.findView(R.id.bt_dialog_allkey_det_confirm);
        this.cancelButton = (Button) this.findView(R.id.bt_dialog_allkey_det_cancel);
        titleText = (TextView) findView(R.id.orderdetailcancle_title);
        contentText = (TextView) findView(R.id.orderdetailcancle_tv);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        this.dialog.setOnDismissListener(this);   //把dialog的dismiss事件回调到此类处理
    }

    public void resetTitleColor() {
        this.titleText.setTextColor(this.activity.getResources().getColor(R.color.black_333));
    }

    public void showDialog() {
        this.setupViews();
        this.showWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_dialog_allkey_det_cancel:
                this.dismissSafely();
                break;
            case R.id.bt_dialog_allkey_det_confirm:
                this.dismissSafely();
                // The listener is called without a null check, so setListener must be called
                // before the confirm button can be pressed.
                this.listener.onConfirm();
        }

    }

    public void setCancelText(String text) {
        this.cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        this.confirmButton.setText(text);
    }

    public void setListener(OrderCancelCallback listener) {
        this.listener = listener;
    }

    public void setContentText(String text) {
        this.contentText.setText(text);
    }

    public interface OrderCancelCallback {

        void onConfirm();

    }
}
