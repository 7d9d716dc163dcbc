/*
 * Runs a full-screen display test: one second after start it clears the text and begins a 7-second
 * timer that steps the background through a fixed colour list. When the timer ends, a hint dialog
 * asks for the verdict with MicTestActivity as its target. The dialog's button dismisses it and
 * restarts the same cycle. pos is shared across ticks and reset at each finish, and onDestroy
 * cancels the running timer.
 */
package com.syrator;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.openui.R;

public class ScreenTestActivity extends BaseTestActivity {

    private RelativeLayout mRootLayout;
    private TextView mText;

    private CountDownTimer timer;

    private int[] colors={Color.RED, Color.YELLOW, Color.BLUE, Color.BLACK, Color.GREEN, Color.WHITE};

    int pos;

    private int count;//计时启动次数

    private void startTime(final int maxCountDown) {
        count++;
        // Ticks come each second for maxCountDown seconds; pos walks colors in order, and any tick
        // after the sixth only advances pos.
        timer = new CountDownTimer(maxCountDown*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                //抽象方法
                if(pos < colors.length)
                    mRootLayout.setBackgroundColor(colors[pos]);
                pos++;
            }
            public void onFinish() {
                //抽象方法
                pos = 0;
                // The button listener restarts the same 7-second cycle, and the update posted one
                // second later passes true to the dialog.
                showHintDialog("屏幕测试", "屏幕无坏点是“合格”，屏幕无有坏点是“不合格”！", false, MicTestActivity.class, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissHintDialog();
                        startTime(7); // dismiss后重新开始计时
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        upDateHintDialog(true);
                    }
                }, 1000);
            }
        }
        .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_test_lcd);

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mText = (TextView) findViewById(R.id.text);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mText.setText("");
                startTime(7);
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from touching views after the activity is
        // destroyed.
        if(timer != null) {
            timer.cancel();
        }
    }
}
