/*
 * Shows a centered single-button dialog built from the dialog_openlockfail layout, optionally with
 * a caller-supplied message. Either constructor inflates the layout through showWithLayout.
 * showDialog then sizes the window and looks up the button and message views in setupViews before
 * calling showWindow, so those views are bound only at that point. Pressing the button dismisses
 * the dialog and then notifies the ConfirmCallback set through setListener, if there is one.
 */
package com.fenlanor.community.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.community.R;
import com.fenlanor.openui.dialog.BaseDialog;
import com.fenlanor.openui.utils.DensityUtil;

public class OpenLockFailDialog extends BaseDialog implements View.OnClickListener {
    private Button confirmButton;
    private ConfirmCallback listener;
    private TextView messageText;
    private Activity activity;
    private String message;

    public OpenLockFailDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        showWithLayout(R.layout.dialog_openlockfail, Gravity.NO_GRAVITY);
    }

    private void setupViews() {
        WindowManager.LayoutParams params = this.layoutParams;
        params.gravity = 17;
        // Width is the screen width less dp2px(60.0F); e.g. if getScreenSize(...).x is 1080 and
        // dp2px returns 180, the window is 900 pixels wide.
        params.width = DensityUtil.getScreenSize(this.activity, false).x - DensityUtil.dp2px(60.0F);
        params = this.layoutParams;
        // Gravity 17 above is Gravity.CENTER and -2 is WRAP_CONTENT, so the dialog is centered and
        // only as tall as its content.
        params.height = -2;
        params.dimAmount = 0.5F;
        params.windowAnimations = 0;
        (this.confirmButton = (Button) this.findView(R.id.bt_dialog_addlock_confirm)).setOnClickListener(this);
        this.messageText = (TextView) this.findView(R.id.tv_dialog_addlock);
        // A null or empty message leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(this.message)) {
            this.messageText.setText(message);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_dialog_addlock_confirm) {
            this.dismissSafely();
            if (this.listener != null) {
                this.listener.onConfirm();
            }
        }

    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    public void showDialog() {
        this.setupViews();
        this.showWindow();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    public OpenLockFailDialog(@NonNull Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        showWithLayout(R.layout.dialog_openlockfail, Gravity.NO_GRAVITY);
    }
}
