/*
 * Provides shared helpers for test screens: a pass/fail hint dialog with a five-second
 * auto-confirm countdown, saving a verdict and moving on, and copying an asset to storage.
 * showHintDialog builds the dialog and wires both buttons to saveTestToNextActivity. That method
 * stores the result through LSSpUtil2, then starts the next activity, finishes or stays, depending
 * on the singleStep intent extra and the finish flag. The dialog, its views and the countdown live
 * in fields, so the update and re-show methods act on whatever dialog the latest showHintDialog
 * call created. onDestroy cancels the timer and dismisses that dialog.
 */
package com.syrator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BaseTestActivity extends AppCompatActivity {
    /**
     * Assigned only in the two-argument onCreate overload below.
     */
    public Context mContext;
    private TextView mTextTitle, mTextMsg, mTextCancel, mTextContinue;
    private AlertDialog alertDialog;
    /**
     * Label without the countdown suffix, so each tick rebuilds the text instead of appending to
     * it.
     */
    private String mContinueButtonText; // 保存原始按钮文本
    private CountDownTimer autoClickTimer; // 倒计时定时器

    /**
     * Copies one asset byte for byte to packageSDCardPath + assetsName. The two are joined with no
     * separator, so the directory must end in / (e.g. /sdcard/app/ plus a.bin gives
     * /sdcard/app/a.bin). An existing file is overwritten, and any failure is only logged.
     */
    public void copyToSDCard(Context context, String assetsName, String packageSDCardPath) {
        // 加载assets中的文件
        InputStream assestInputStream;
        try {
            assestInputStream = context.getAssets().open(assetsName);
            File file = new File(packageSDCardPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(packageSDCardPath + assetsName);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len = assestInputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, len);
            }
            fileOutputStream.close();
            assestInputStream.close();
        } catch (Throwable e) {
            LogUtil.d("BaseTestActivity",e.getMessage());
        }
    }

    public void dismissHintDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        mContext = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存测试结果
     * @param title 测试标题
     * @param msg 测试结果
     * @param nextActivity 下一个页面（选项测试用）
     * @param finish 是否结束当前页面
     */
    public void saveTestToNextActivity(String title, String msg, Class nextActivity, boolean finish) {
        // The storage key is the title up to the first full-width （; for example, 按键测试（第1项） is
        // saved as 按键测试, and a title without one is kept whole.
        String[] titleParts = title.split("（");
        String key = titleParts.length > 0 ? titleParts[0] : title;

        LogUtil.d("BaseTestActivity", "saveTestToNextActivity - title: " + key + ", msg: " + msg + ", finish: " + finish);

        LSSpUtil2.put(key, msg);
        LogUtil.d("BaseTestActivity", "测试结果已保存: " + key + " = " + msg);

        // 检查是否是单步测试模式
        boolean singleStep = getIntent().getBooleanExtra("singleStep", false);
        LogUtil.d("BaseTestActivity", "singleStep: " + singleStep + ", nextActivity: " + (nextActivity != null ? nextActivity.getSimpleName() : "null"));

        // 连续测试模式下，根据nextActivity启动下一个Activity
        if (!singleStep) {
            if (nextActivity != null) {
                LogUtil.d("BaseTestActivity", "启动下一个 Activity: " + nextActivity.getSimpleName());
                Intent intent = new Intent(this, nextActivity);
                startActivity(intent);
            } else {
                LogUtil.d("BaseTestActivity", "没有下一个 Activity，结束当前页面");
                finish(); // 没有下一个Activity，直接结束当前页面
            }
        } else {
            LogUtil.d("BaseTestActivity", "单步模式，不自动跳转");
        }

        // finish applies in both modes. The single-step cancel path passes false so the activity
        // can recreate itself; the other button paths pass true.
        if (finish) {
            LogUtil.d("BaseTestActivity", "执行 finish()");
            finish();
        }
    }

    /**
     * 取消自动点击计时器
     */
    private void cancelAutoClickTimer() {
        if (autoClickTimer != null) {
            autoClickTimer.cancel();
            autoClickTimer = null;
        }
    }

    /**
     * 开始自动点击计时器（5秒后自动点击合格按钮）
     */
    private void startAutoClickTimer() {
        // Cancelling a running timer first means a newly shown dialog never leaves an older
        // countdown still ticking.
        if (autoClickTimer != null) {
            autoClickTimer.cancel();
        }

        // Counts down five seconds in one-second ticks. Integer division truncates, so 4,999 ms
        // left shows as 4s. onFinish clicks the continue button only if it is enabled at that
        // moment; otherwise nothing happens and the timer does not restart.
        autoClickTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                if (mTextContinue != null) {
                    mTextContinue.setText(mContinueButtonText + " (" + seconds + "s)");
                }
            }

            @Override
            public void onFinish() {
                LogUtil.d("BaseTestActivity", "倒计时结束，自动点击合格按钮");
                if (mTextContinue != null && mTextContinue.isEnabled()) {
                    mTextContinue.performClick();
                }
            }
        };
        autoClickTimer.start();
    }

    public void showHintDialog(String title, String msg, Class next){
        showHintDialog(title, msg, true,next,null);
    }

    /**
     * Only re-shows a dialog that exists but is hidden, with new texts and buttons enabled, so
     * showHintDialog must have built it first.
     */
    public void showUpdateHintDialog(String title, String msg) {
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
            upDateHintDialog(title, msg, true);
        }
    }

    /**
     * Greys and disables both buttons when click is false, or sets them to black and enables them
     * when true. It does nothing unless the dialog is showing.
     */
    public void upDateHintDialog(boolean click) {
        if (alertDialog != null && alertDialog.isShowing()) {
            if (!click) {
                mTextContinue.setTextColor(Color.parseColor("#666666"));
                mTextCancel.setTextColor(Color.parseColor("#666666"));
            } else {
                mTextContinue.setTextColor(Color.parseColor("#000000"));
                mTextCancel.setTextColor(Color.parseColor("#000000"));
            }
            mTextContinue.setEnabled(click);
            mTextCancel.setEnabled(click);
        }
    }
    public void showHintDialog(String title, String msg,boolean click, Class next){
        showHintDialog(title, msg, click,next,null);
    }
    public void showHintDialog(String title, String msg, Class next, View.OnClickListener onClickListener) {
        showHintDialog(title, msg, true, next, onClickListener);
    }

    /**
     * Builds a fresh dialog on every call and replaces the stored dialog and view fields. The
     * continue button saves 合格 and the cancel button saves 不合格 for this title, and each cancels
     * the countdown first.
     */
    public void showHintDialog(String title, String msg, boolean click, Class next, View.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hint, null);
        alertDialog = builder.setView(view).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        // A new LayoutParams replaces the window attributes, shifting the dialog 240 pixels on the
        // y axis; the dim amount is then set to zero.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.y = 240;
        window.setAttributes(layoutParams);
        alertDialog.getWindow().setDimAmount(0f);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes key code 84 only; other keys get normal handling, and
                // since the dialog is not cancelable, they cannot dismiss it.
                return keyCode == 84;
            }
        });
        mTextTitle = view.findViewById(R.id.text_title);
        mTextMsg = view.findViewById(R.id.text_msg);
        mTextCancel = view.findViewById(R.id.text_cancel);
        mTextContinue = view.findViewById(R.id.text_continue);
        // The caller's listener answers taps on the title (e.g. retry or restart the step).
        mTextTitle.setOnClickListener(onClickListener);

        // 检查是否为单步测试模式，如果是则修改按钮文本
        boolean singleStep = getIntent().getBooleanExtra("singleStep", false);
        // Single-step mode only relabels the buttons as retry and exit; the same listeners still
        // save 合格 or 不合格.
        if (singleStep) {
            mTextCancel.setText("再来一次");
            mTextContinue.setText("退出");
        } else {
            mTextCancel.setText("不合格");
            mTextContinue.setText("合格");
        }

        mTextTitle.setText(title);
        mTextMsg.setText(msg);

        // 保存原始按钮文本
        mContinueButtonText = mTextContinue.getText().toString();

        // 开始5秒倒计时
        startAutoClickTimer();

        // The countdown started just above runs its ticks and auto-click later on the main thread,
        // after this method has attached both listeners.
        mTextContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消自动点击计时器
                cancelAutoClickTimer();

                // 检查是否为单步测试模式
                boolean singleStep = getIntent().getBooleanExtra("singleStep", false);
                LogUtil.d("BaseTestActivity", "合格/退出 按钮被点击, singleStep=" + singleStep);

                // Both branches make the same call. With singleStep true, saveTestToNextActivity
                // skips navigation and just finishes. Otherwise it starts next, or finishes when
                // next is null, and then finishes.
                if (singleStep) {
                    // 单步模式：保存结果并退出
                    LogUtil.d("BaseTestActivity", "单步模式 - 退出测试");
                    saveTestToNextActivity(title,"合格",next,true); // 会检查singleStep，不会跳转
                } else {
                    // 连续模式：保存结果并跳转
                    LogUtil.d("BaseTestActivity", "连续模式 - 合格，跳转下一项");
                    saveTestToNextActivity(title,"合格",next,true);
                }
            }
        });

        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消自动点击计时器
                cancelAutoClickTimer();

                // 检查是否为单步测试模式
                boolean singleStep = getIntent().getBooleanExtra("singleStep", false);
                LogUtil.d("BaseTestActivity", "不合格/再来一次 按钮被点击, singleStep=" + singleStep);

                if (singleStep) {
                    // 单步模式：保存结果，重启当前Activity
                    LogUtil.d("BaseTestActivity", "单步模式 - 再来一次");
                    // finish=false keeps the activity alive so that recreate(), run 100 ms later,
                    // reruns the whole test from onCreate.
                    saveTestToNextActivity(title,"不合格",next,false); // 会检查singleStep，不会跳转
                    // 延迟重启Activity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("BaseTestActivity", "执行 recreate()");
                            recreate();
                        }
                    }, 100);
                } else {
                    // 连续模式：保存结果并跳转
                    LogUtil.d("BaseTestActivity", "连续模式 - 不合格，跳转下一项");
                    saveTestToNextActivity(title,"不合格",next,true);
                }
            }
        });

        // When click is true, the buttons keep their layout colours; only the update methods set
        // them to black explicitly.
        if (!click){
            mTextContinue.setTextColor(Color.parseColor("#666666"));
            mTextCancel.setTextColor(Color.parseColor("#666666"));
        }
        mTextContinue.setEnabled(click);
        mTextCancel.setEnabled(click);

        LogUtil.d("BaseTestActivity", "对话框显示 - click=" + click + ", 退出按钮启用: " + mTextContinue.isEnabled() + ", 再来一次按钮启用: " + mTextCancel.isEnabled());

        alertDialog.show();
    }

    /**
     * Acts only while a dialog is showing: replaces its title and message and applies the same
     * enable and colour rule as the one-argument update.
     */
    public void upDateHintDialog(String title, String msg, boolean click) {
        if (alertDialog != null && alertDialog.isShowing()) {
            mTextTitle.setText(title);
            mTextMsg.setText(msg);
            if (!click) {
                mTextContinue.setTextColor(Color.parseColor("#666666"));
                mTextCancel.setTextColor(Color.parseColor("#666666"));
            } else {
                mTextContinue.setTextColor(Color.parseColor("#000000"));
                mTextCancel.setTextColor(Color.parseColor("#000000"));
            }
            mTextContinue.setEnabled(click);
            mTextCancel.setEnabled(click);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending onFinish from clicking a button, and so saving a
        // result or starting an activity, after destruction.
        super.onDestroy();
        // 取消定时器
        cancelAutoClickTimer();
        // 关闭对话框
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Re-shows a hidden dialog with its buttons enabled; the countdown is not restarted.
     */
    public void showHintDialog() {
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
            upDateHintDialog(true);
        }
    }
}
