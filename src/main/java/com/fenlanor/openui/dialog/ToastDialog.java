/*
 * Static helpers that show a toast-like AlertDialog with an icon and a text, built from the
 * dialog_toast layout. One static field holds the most recent dialog. Each show call builds a new
 * dialog into that field and shows it, and dismissToast closes and clears only the dialog held
 * there.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlanor.openui.R;

public class ToastDialog {
    private static AlertDialog dialog;
    private static ImageView toastIcon;
    private static TextView toastText;

    public static AlertDialog createToast(Context context, String text, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
        dialog = builder.setView(view).create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        toastText = view.findViewById(R.id.toast);
        toastIcon = view.findViewById(R.id.img);
        // Null or empty text keeps the text already set in the layout.
        if (!TextUtils.isEmpty(text)) {
            toastText.setText(text);
        }
        toastIcon.setImageResource(icon);
        return dialog;
    }


    public static void dismissToast() {
        // Only the dialog in the static field is closed; one that a later show call replaced is
        // left as it is.
        Dialog current = ToastDialog.dialog;
        if (null != current && current.isShowing()) {
            ToastDialog.dialog.dismiss();
            ToastDialog.dialog = null;
        }
    }


    public static void showToast(Context context, String text, int icon) {
        dialog = null;
        if (null == dialog) {
            createToast(context, text, icon);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 仅在 activity 存在且未结束时显示
     */
    public static void showToastIfActive(Context context, String text, int icon, Activity activity) {
        // Nothing is shown when the activity is null or finishing, since showing a window on a
        // finishing activity can fail.
        if (null != activity) {
            if (!activity.isFinishing()) {
                dialog = null;
                if (null == dialog) {
                    createToast(context, text, icon);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }
}
