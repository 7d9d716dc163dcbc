/*
 * Wraps an AppCompatDialog built from a layout or a ready view, and adds show, hide and
 * window-style calls that can be made off the UI thread, plus state callbacks. A subclass calls
 * initWithLayout or initWithView first. Until then dialog, contentView and layoutParams are null
 * and the dialog-facing calls do nothing. showWindow, hide and applyWindowStyle each start a new
 * thread that only posts work to the shared main-looper handler, so their effects land later on
 * the UI thread. Cancel and dismiss events from the dialog come back through onCancel and
 * onDismiss and go on to one optional DialogStateListener.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.fenlanor.openui.R;

public abstract class BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    /**
     * The single receiver for onCancel, onDismiss, onHide and onShow; while it is null those
     * events are dropped.
     */
    private DialogStateListener listener;
    protected Activity activity;
    protected AppCompatDialog dialog;
    protected View contentView;
    protected View rootView;
    /**
     * Set by the init methods from the window's attributes. Subclasses and ApplyWindowRunnable
     * write to it afterwards, and null means no init method has run yet.
     */
    protected WindowManager.LayoutParams layoutParams;
    /**
     * Bound to the main looper so that hide(), showWindow() and the window-style updates touch the
     * dialog on the UI thread, even though a worker thread starts them.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public BaseDialog(@NonNull Activity activity) {
        this.activity = activity;

    }

    /**
     * Inflates with no parent, so the inflater ignores layout params on the layout's root; the
     * window settings below decide the size instead. Back key and outside touch both cancel, and
     * this object is registered as both cancel and dismiss listener.
     */
    protected void initWithLayout(@LayoutRes int layout, @StyleRes int animation) {
        contentView = LayoutInflater.from(activity).inflate(layout, null);
        dialog = new AppCompatDialog(this.activity, R.style.CommonDialog);
        dialog.getWindow().requestFeature(Integer.MIN_VALUE);
        dialog.setContentView(contentView);
        rootView = contentView;
        dialog.setCancelable(true);

        dialog.setOnCancelListener(this);
        dialog.setCanceledOnTouchOutside(true);//外部触摸取消
        dialog.setOnDismissListener(this);

        layoutParams = dialog.getWindow().getAttributes();
        // MATCH_PARENT width with BOTTOM gravity makes a full-width sheet along the screen bottom,
        // and dimAmount 0 leaves the content behind it undarkened.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.alpha = 1f;

        layoutParams.dimAmount = 0.0f;
        layoutParams.gravity = Gravity.BOTTOM;

        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setWindowAnimations(animation);
        contentView.setFitsSystemWindows(true);
    }

    /**
     * Same window setup as initWithLayout, for a view the caller built, except that no window
     * animation is set here.
     */
    protected void initWithView(@NonNull View view) {
        contentView = view;
        dialog = new AppCompatDialog(activity, R.style.CommonDialog);
        dialog.getWindow().requestFeature(Integer.MIN_VALUE);
        //填充用户自定义的View
        dialog.setContentView(contentView);
        rootView = contentView;
        dialog.setOnCancelListener(this);
        dialog.setCancelable(true);//按返回键取消
        dialog.setCanceledOnTouchOutside(true);//触摸取消
        layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.alpha = 1f;

        layoutParams.dimAmount = 0.0f;
        layoutParams.gravity = Gravity.BOTTOM;//在下侧
        dialog.getWindow().setAttributes(layoutParams);

        contentView.setFitsSystemWindows(true);
    }

    /**
     * Does nothing before an init method has run. Unlike dismissSafely, it leaves queued handler
     * work in place.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Also removes every runnable already queued on the shared handler, so a pending showWindow() or
     * hide() does not run after the dismiss. One whose worker thread has not posted yet still can.
     */
    public void dismissSafely() {
        if (dialog != null) {
            dialog.dismiss();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns null before an init method has run, and also when the id is not found in the content
     * view.
     */
    protected View findView(@IdRes int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }

    public AppCompatDialog getDialog() {
        return dialog;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public View getContentView() {
        return contentView;
    }


    /**
     * The new thread only posts to the main-looper handler, so hiding happens on the UI thread
     * after this returns. hide() keeps the dialog for a later show, and onHide fires only if a
     * dialog exists.
     */
    public void hide() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.hide();
                            notifyHidden();
                        }
                    }
                });
            }
        }).start();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The three notify methods do nothing while no listener is set.
     */
    protected void notifyDismissed() {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    protected void notifyHidden() {
        if (listener != null) {
            listener.onHide(this);
        }
    }

    protected void notifyShown() {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    /**
     * Returns at once for chaining, and the settings are applied later on the UI thread. Each
     * call, like showWindow, posts from its own new thread, so the order of the calls does not fix
     * the order in which their work reaches the main queue.
     */
    public BaseDialog applyWindowStyle(boolean fullScreen, boolean cancelable, boolean canceledOnTouchOutside, float dimAmount, @StyleRes int windowAnimations) {

        new Thread(new WindowSetupTask
                (this, fullScreen, dimAmount, windowAnimations, cancelable, canceledOnTouchOutside)).start();
        return this;
    }

    /**
     * Carries one applyWindowStyle request. Its run executes on the worker thread and only posts
     * ApplyWindowRunnable to the dialog's main-looper handler.
     */
    static class WindowSetupTask implements Runnable {
        final BaseDialog baseDialog;
        final boolean fullscreen;
        final float dimAmount;
        final int windowAnim;
        final boolean cancelable;
        final boolean canceledOnTouchOutside;

        WindowSetupTask(BaseDialog baseDialog, boolean fullscreen, float dimAmount, int windowAnim, boolean cancelable, boolean canceledOnTouchOutside) {
            this.baseDialog = baseDialog;
            this.fullscreen = fullscreen;
            this.dimAmount = dimAmount;
            this.windowAnim = windowAnim;
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }

        @Override
        public void run() {
            //此处保证在主线程中更新UI
            baseDialog.handler.post(new ApplyWindowRunnable(this));
        }

        /**
         * Applies the captured request on the UI thread, reading every value from the task.
         */
        static class ApplyWindowRunnable implements Runnable {
            final WindowSetupTask task;

            ApplyWindowRunnable(WindowSetupTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Nothing runs before init, because layoutParams is null then. Below, -1 keeps the
                // current dimAmount or windowAnimations: with dimAmount -1 the 0.0f set by init
                // stays, while 0.5f would replace it.
                if (task.baseDialog.layoutParams != null) {
                    if (task.baseDialog.dialog.getWindow() != null) {
                        // true adds FLAG_FULLSCREEN and false adds FLAG_FORCE_NOT_FULLSCREEN.
                        // Flags are only added here, so a flag set by an earlier call stays.
                        task.baseDialog.dialog.getWindow().addFlags
                                (task.fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN :
                                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    //设置窗口背景灰度
                    task.baseDialog.layoutParams.dimAmount = -1 == task.dimAmount ? task.baseDialog.layoutParams.dimAmount : task.dimAmount;
                    task.baseDialog.layoutParams.windowAnimations = -1 == task.windowAnim ? task.baseDialog.layoutParams.windowAnimations : task.windowAnim;
                    task.baseDialog.dialog.setCancelable(task.cancelable);
                    task.baseDialog.dialog.setCanceledOnTouchOutside(task.canceledOnTouchOutside);
                }
            }
        }
    }

    /**
     * A cancel reports onCancel and then onHide. The dismiss that follows a cancel also reaches
     * onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onCancel(this);
        }
        notifyHidden();
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        notifyDismissed();
    }


    /**
     * Replaces any earlier listener, and null turns notifications off.
     */
    public BaseDialog setListener(DialogStateListener listener) {
        this.listener = listener;
        return this;
    }

    protected void showWithPopAnim(@LayoutRes int layout) {
        initWithLayout(layout, R.style.PopAnim);
    }

    protected void showWithLayout(int layout, int dialogAnim) {
        initWithLayout(layout, dialogAnim);
    }

    /**
     * A null view is ignored, which leaves the dialog uninitialized.
     */
    protected void showWithView(View view) {
        if (view != null) {
            initWithView(view);
        }
    }


    /**
     * Each run adds FLAG_FULLSCREEN again before showing. The dialog is shown and onShow fires
     * only when the activity is not finishing and the dialog is not already visible, so repeated
     * calls do not fire onShow twice for one visible dialog.
     */
    public void showWindow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //此处保证在主线程中更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                            if (activity != null && !activity.isFinishing() && !dialog.isShowing()) {
                                dialog.show();
                                notifyShown();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void showToast(String message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
