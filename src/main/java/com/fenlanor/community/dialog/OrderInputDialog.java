/*
 * Shows a centered dialog from the dialog_dialogorderinput layout with a single confirm button.
 * The constructor inflates the layout. showDialog must be used to display it, because it first
 * runs setupViews to size the window and wire the button, and only then calls showWindow. Pressing
 * confirm goes through onClick to the optional OrderInputCallback.
 */
package com.fenlanor.community.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.fenlanor.community.R;
import com.fenlanor.openui.dialog.BaseDialog;
import com.fenlanor.openui.utils.DensityUtil;

public class OrderInputDialog extends BaseDialog implements View.OnClickListener {
    private Button confirmButton;
    private OrderInputCallback listener;
    private Activity activity;

    public OrderInputDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        showWithLayout(R.layout.dialog_dialogorderinput, Gravity.NO_GRAVITY);
    }

    private void setupViews() {
        WindowManager.LayoutParams params = this.layoutParams;
        params.gravity = 17;
        // The width is the screen's width less dp2px(60.0F), e.g. 1080 - 180 = 900 pixels; gravity
        // 17 is CENTER and height -2 is WRAP_CONTENT.
        params.width = DensityUtil.getScreenSize(this.activity, false).x - DensityUtil.dp2px(60.0F);
        params = this.layoutParams;
        params.height = -2;
        params.dimAmount = 0.5F;
        params.windowAnimations = 0;
        (this.confirmButton = (Button) this.findView(R.id.bt_dialog_orderinputall_confirm)).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Adds nothing to BaseDialog.dismiss; the confirm path calls dismissSafely instead.
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Confirm closes the dialog and then calls the stored listener, if one is set.
        if (view.getId() == R.id.bt_dialog_orderinputall_confirm) {
            this.dismissSafely();
            if (this.listener != null) {
                this.listener.onConfirm();
            }
        }

    }

    public void setListener(OrderInputCallback listener) {
        this.listener = listener;
    }

    public void showDialog() {
        this.setupViews();
        this.showWindow();
    }

    public interface OrderInputCallback {
        void onConfirm();
    }
}
