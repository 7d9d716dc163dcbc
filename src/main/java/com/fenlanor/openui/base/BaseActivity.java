/*
 * Base for the app's activities. onCreate sets up the status bar, screen and window options from
 * overridable hooks, creates a Handler and registers with EventBus when asked. Then, if hasR() is
 * true, it calls setRootView, initView and initData in that order. onDestroy undoes the
 * registration and closes the shared toast and loading dialogs. Touches outside a focused text
 * field hide the soft keyboard, getResources resets the configuration on every call, and helpers
 * start activities with one extra and show toasts.
 */
package com.fenlanor.openui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlanor.openui.R;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.ToastDialog;
import com.fenlanor.openui.utils.StatusBarUtils;
import com.fenlanor.openui.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    public boolean isResumed;
    private void hideKeyboard(IBinder iBinder) {
        if (null != iBinder) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
    /**
     * True only when the focused view is an EditText and the touch lies strictly outside its
     * bounds; a null or non-EditText view gives false, so the caller never reads a token from
     * null. Example: a field at (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to 250, so
     * a touch at (50, 210) hides the keyboard.
     */
    private boolean isShouldHideKeyboard(View view, MotionEvent motionEvent) {
        if ((view instanceof EditText)) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            boolean isInEt = motionEvent.getX() > (float)left && motionEvent.getX() < (float)right && motionEvent.getY() > (float)top && motionEvent.getY() < (float)bottom;
            return !isInEt;
        }
        return false;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only action 0, the initial down of a gesture, is checked; the event is always passed on
        // to the superclass, so hiding the keyboard never consumes the touch.
        if (event.getAction() == 0) {
            View v = this.getCurrentFocus();
            if (this.isShouldHideKeyboard(v, event)) {
                this.hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public int getStatusBarHeight() {
        // Returns 0 on API level 19 and below, or when the platform dimension is not found.
        int result = 0;
        int resourceId;
        if (Build.VERSION.SDK_INT > 19) {
            resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = this.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    public String getStringByID(int resId) {
        return this.getResources().getString(resId);
    }

    protected static final String TAG = "BaseActivity";
    public Handler handler;
    protected Activity mContext;

    public boolean hasEventBus() {
        return false;
    }

    public boolean hasR() {
        return true;
    }

    public boolean hideStatusBar() {
        return false;
    }

    public boolean immerse() {
        return false;
    }

    public abstract void initData();

    public abstract void initView();

    public boolean lightMode() {
        return false;
    }

    @Override
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this.immerse()) {
            StatusBarUtils.setImmersive(this);
            this.setStatusBarColor(R.color.transparent);
        } else {
            this.setStatusBarColor(this.statusBarColor());
        }

        super.onCreate(savedInstanceState);
        if (this.lightMode()) {
            this.setStatusBarLightMode();
        } else {
            this.setStatusBarDarkMode();
        }

        // 128 keeps the screen on while this window is visible, and 1 locks the orientation to
        // portrait.
        this.getWindow().setFlags(128, 128);
        this.setRequestedOrientation(1);
        if (this.hideStatusBar()) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            // 4102 combines the hide-navigation, fullscreen and immersive-sticky flags (2 + 4 +
            // 4096).
            decorView.setSystemUiVisibility(4102);
        }

        // Created on the thread running onCreate; onDestroy and showToast(String, int) expect it
        // to exist.
        this.handler = new Handler();
        if (this.hasEventBus()) {
            EventBus.getDefault().register(this);
        }

        this.mContext = this;
        // BaseTitleActivity returns false from hasR() and runs these three calls itself after
        // installing its frame.
        if (this.hasR()) {
            this.setRootView();
            this.initView();
            this.initData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.hasEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        ToastDialog.dismissToast();
        LoadingDialog.dismissInstance();

        // Drops messages with code 0 still queued on this handler.
        this.handler.removeMessages(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed=true;
    }

    public abstract void setRootView();

    public void setStatusBarColor(@ColorRes int color) {
        StatusBarUtils.setStatusBarColor(this, color);
    }

    public void setStatusBarDarkMode() {
        StatusBarUtils.setDarkMode(this);
    }

    public void setStatusBarLightMode() {
        StatusBarUtils.setLightMode(this);
    }

    public void showToast(String msg) {

        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(msg);
        }
    }

    public void startAct(Class aty) {
        Intent it = new Intent(this, aty);
        this.startActivity(it);
    }

    public void startAct(Class aty, String tag, String msg) {
        Intent it = new Intent(this, aty);
        it.putExtra(tag, msg);
        this.startActivity(it);
    }

    public void startAct(Class aty, String tag, long id) {
        Intent it = new Intent(this, aty);
        it.putExtra(tag, id);
        this.startActivity(it);
    }

    public void startActForResult(Class aty, String tag, String msg, int requestcode) {
        Intent it = new Intent(this, aty);
        it.putExtra(tag, msg);
        this.startActivityForResult(it, requestcode);
    }

    public int statusBarColor() {
        return R.color.white;
    }
    public void showToast(String msg,int time){
        // The toast is dismissed after a fixed 1000 ms unless the activity is finishing; time is
        // only passed on to ToastDialog.
        ToastDialog.showToastIfActive(this, msg,time,this);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mContext.isFinishing())
                ToastDialog.dismissToast();
            }
        },1000);

    }

}
