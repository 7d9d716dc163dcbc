/*
 * Failure dialog for a lock operation. It uses the same centered, dimmed window as the add-lock
 * dialog, but its message line can be replaced. Both constructors inflate the fail layout, and the
 * two-argument one also stores a message. initWindow writes that message into the text view only
 * when it is non-empty, so otherwise the layout's own text stays. Callers construct the dialog and
 * then call initAndShow. The confirm button only dismisses it.
 */
package com.fenlanor.bluetoothlock.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.openui.dialog.BaseDialog;
import com.fenlanor.openui.utils.DensityUtil;

/**
 * 开关锁失败弹框
 */
public class OpenLockFailDialog extends BaseDialog implements View.OnClickListener {


    public OpenLockFailDialog(@NonNull Activity context) {
        super(context);
        this.ownerActivity = context;
        showWithLayout(R.layout.dialog_openlockfail2, 0);
    }

    private Activity ownerActivity;

    private Button confirmButton;

    private RetryListener retryListener;

    private String message;

    private TextView messageText;


    private void initWindow() {
        layoutParams.gravity = Gravity.CENTER;
        // Same sizing as the add-lock dialog: screen width minus 60 dp, centered, height wrapping
        // the content, and the background dimmed by half.
        layoutParams.width = DensityUtil.getScreenSize(ownerActivity, false).x - DensityUtil.dp2px(60);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;

        // The view IDs are the add-lock ones, so the fail layout must declare a button and a text
        // view under these IDs. Otherwise findView cannot return them.
        confirmButton = (Button) findView(R.id.bt_dialog_addlock_confirm);

        confirmButton.setOnClickListener(this);

        messageText = (TextView) findView(R.id.tv_dialog_addlock);
        // A null or empty message keeps the text that the layout already has.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }


    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The only registered click is confirm, which closes the dialog.
        if (view.getId() == R.id.bt_dialog_addlock_confirm) {
            dismissSafely();
        }
    }

    public void setListener(RetryListener listener) {
        this.retryListener = listener;
    }


    public void initAndShow() {
        initWindow();
        showWindow();

    }

    public OpenLockFailDialog(@NonNull Activity context, String message) {
        super(context);
        this.ownerActivity = context;
        // The message must be set before initAndShow, because initWindow copies it into the view
        // only once, at show time.
        this.message = message;
        showWithLayout(R.layout.dialog_openlockfail2, 0);


    }

    public interface RetryListener {

        void onRetry();


    }
}
