/*
 * Keeps one shared, non-cancelable loading dialog in a static field and shows or dismisses it
 * through static calls. show can be called from any thread because it posts to the main looper. It
 * builds the dialog on first use or reuses it, and on any failure tears it down and rebuilds it
 * through recreate. dismissInstance clears the static state. The back key finishes the host
 * activity and also closes the dialog.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;

import java.lang.ref.WeakReference;
import java.util.Objects;


public class LoadingDialog extends Dialog {
    /**
     * The one shared dialog. It is null before the first show and after dismissInstance has
     * cleared it.
     */
    private static LoadingDialog instance;
    /**
     * A weak reference, so the static field does not keep an activity alive. dismissInstance reads
     * it to decide whether dismissing is still allowed.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Set only by the three-argument constructor, and finished by onKeyDown on back.
     */
    private Activity activity;

    public LoadingDialog(Context context) {
        super(context);
        LoadingDialog.contextRef = new WeakReference<>(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        contextRef = new WeakReference<>(context);
    }

    public LoadingDialog(Context context, int themeResId, Activity activity) {
        super(context, themeResId);
        this.activity = activity;
        contextRef = new WeakReference<>(context);
    }

    /**
     * Not cancelable, so back and outside taps do not cancel it on their own; the back key is
     * handled in onKeyDown instead.
     */
    public static LoadingDialog create(Activity activity) {
        instance = new LoadingDialog( activity, R.style.LoadingDialogStyle, activity);
        instance.setCancelable(false);
        instance.setContentView(R.layout.dialog_no_title);
        Objects.requireNonNull(instance.getWindow()).getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    public static void dismissInstance() {
        // Does nothing unless the dialog is showing. The dialog is dismissed only while the stored
        // context is an Activity that is not finishing, and the static fields are cleared either
        // way.
        if (instance != null && instance.isShowing()) {
            try {
                Context context = contextRef != null ? contextRef.get() : null;
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    instance.dismiss();
                }
                instance = null;
                contextRef = null;
            } catch (Exception e) {
                LogUtil.e("DialogProgress", "dismiss error" + e);
            }
        }
    }

    private static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    private static LoadingDialog recreate(Activity activity) {
        dismissInstance();
        // This check comes after the old instance has been cleared, so an unusable activity leaves
        // no instance at all.
        if (activity == null || activity.isFinishing() || isActivityDestroyed(activity)) {
            return null;
        }
        try {
            LoadingDialog newDialog = new LoadingDialog(
                    activity.getApplicationContext(),
                    R.style.LoadingDialogStyle,
                    activity
            );
            newDialog.setCancelable(false);
            newDialog.setContentView(R.layout.dialog_no_title);
            Objects.requireNonNull(newDialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
            // The activity is checked again just before show, and the new dialog is stored even if
            // it was not shown.
            if (!(activity.isFinishing() || isActivityDestroyed(activity))) {
                newDialog.show();
            }
            instance = newDialog;
            return newDialog;
        } catch (Exception e) {
            LogUtil.e("DialogProgress", "重建失败" + e);
            return null;
        }
    }

    public static void show(Activity activity) {
        // The first check runs on the caller's thread so nothing is posted for an activity that is
        // already gone. The posted runnable checks again because the activity can finish before it
        // runs.
        if (activity == null || activity.isFinishing() || isActivityDestroyed(activity)) {
            LogUtil.e("DialogProgress", "Activity 不可用，不显示对话框");
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (activity.isFinishing() || isActivityDestroyed(activity)) {
                    return;
                }
                if (instance == null) {
                    instance = create(activity);
                } else {
                    // An existing dialog is reused, and only contextRef moves to the caller, which
                    // dismissInstance then checks.
                    contextRef = new WeakReference<>(activity);
                }
                if (!instance.isShowing()) {
                    instance.show();
                }
            } catch (Exception e) {
                LogUtil.e("DialogProgress", "显示异常" + e);
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                }
                // Any exception leads to a rebuild. recreate returns null when the activity is
                // unusable or the rebuild fails, which leaves instance null.
                instance = recreate(activity);
            }
        });
    }

    public static void showWithMessage(Activity activity, String message) {
        show(activity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the host activity and closes the dialog. Returning true stops the default
        // back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity != null) {
                activity.finish();
                activity = null;
            }
            dismissInstance();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
