/*
 * Shows a centered, dimmed dialog from the add-lock layout whose only button closes it. The
 * constructor inflates the layout and stores the activity, and the caller then calls initAndShow,
 * which sizes the window, wires the button and displays it. initWindow reads ownerActivity for the
 * screen width, so it only works after the constructor has run.
 */
package com.fenlanor.bluetoothlock.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.openui.dialog.BaseDialog;
import com.fenlanor.openui.utils.DensityUtil;

/**
 * 无法识别锁弹框
 */
public class AddLockDialog extends BaseDialog implements View.OnClickListener {


    public AddLockDialog(@NonNull Activity context) {
        super(context);
        ownerActivity = context;
        showWithLayout(R.layout.dialog_addlock, 0);
    }

    private Activity ownerActivity;

    private Button confirmButton;

    private ConfirmListener confirmListener;


    private void initWindow() {
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width minus 60 dp; with gravity CENTER that leaves 30 dp on each
        // side, e.g. a 1080 px screen at density 3 gives 1080 - 180 = 900 px.
        layoutParams.width = DensityUtil.getScreenSize(ownerActivity, false).x - DensityUtil.dp2px(60);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        // The button is looked up only when the dialog is shown, so confirmButton stays null until
        // initAndShow runs.
        confirmButton = (Button) findView(R.id.bt_dialog_addlock_confirm);

        confirmButton.setOnClickListener(this);


    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The confirm button is the only view registered with this listener, so a click dismisses
        // the dialog and does nothing else.
        if (view.getId() == R.id.bt_dialog_addlock_confirm) {
            dismissSafely();
        }

    }

    public void setListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }


    public void initAndShow() {
        initWindow();
        showWindow();

    }

    public interface ConfirmListener {

        void onConfirm();


    }
}
