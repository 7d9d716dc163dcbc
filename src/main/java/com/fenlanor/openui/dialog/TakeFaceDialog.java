/*
 * Centered dialog whose only control is a confirm text that closes it. showDialog writes centered,
 * dimmed, fixed-width values into layoutParams, wires the confirm view and shows the window
 * asynchronously.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

public class TakeFaceDialog extends BaseDialog implements View.OnClickListener {


    private TextView confirmView;
    private Activity hostActivity;


    public TakeFaceDialog(@NonNull Activity activity) {
        super(activity);
        hostActivity = activity;
        showWithLayout(R.layout.dialog_takeface,0);
    }

    private void setupViews() {

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.getScreenSize(hostActivity, false).x - DensityUtil.dp2px(60f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        layoutParams.windowAnimations=0;

        confirmView = (TextView) findView(R.id.tv_dialog_confirm);
        confirmView.setOnClickListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_dialog_confirm) {
            // Closing also drops any show or hide work still queued on the handler.
            dismissSafely();
        }
    }

    /**
     * Shows asynchronously through showWindow, so the dialog may not be visible yet when this returns.
     */
    public void showDialog() {
        setupViews();
        showWindow();
    }

}
