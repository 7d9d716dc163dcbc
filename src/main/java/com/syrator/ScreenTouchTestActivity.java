/*
 * Runs a touch test whose completion is reported by a SingleTouchView through onTestCompleted,
 * then moves on to VoiceTestActivity. The next step depends on the launching intent: with
 * singleStep set it opens a hint dialog, otherwise it saves and continues at once. A seek bar
 * resizes the view's test rectangle, and a 40-second handler message records 不合格 if no completion
 * has arrived. mIsCompleted is the shared state that both the timeout and the
 * saveTestToNextActivity override read.
 */
package com.syrator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrator.view.SingleTouchView;
import com.fenlanor.openui.R;

public class ScreenTouchTestActivity extends BaseTestActivity implements SingleTouchView.CallBack {
    private static final String TAG = "ScreenTouchTestActivity";
    private static final int TIME_OUT = 40000; // 40秒
    private static final int TIME_OUT_FLAG = 1;

    private SingleTouchView mTouchView;
    private TextView tv_touch_tips, tv_rect_size_label;
    private SeekBar seekbar_rect_size;
    private boolean mIsCompleted = false;

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT_FLAG:
                    // isFinishing keeps a late message from opening a dialog or starting the next
                    // screen for an activity that is already leaving.
                    if (!isFinishing() && !mIsCompleted) {
                        // 40秒后超时
                        if (getIntent().getBooleanExtra("singleStep", false)) {
                            showHintDialog("触摸", "不合格", VoiceTestActivity.class);
                        } else {
                            // This 不合格 also goes through the saveTestToNextActivity override,
                            // which leaves it unchanged because mIsCompleted is false on this
                            // path.
                            saveTestToNextActivity("触摸", "不合格", VoiceTestActivity.class, true);
                        }
                    }
                    break;
            }
        }
    };

    // 调节滑动条
    private void setupSeekBar() {
        int min = 40;
        int max = mTouchView.getRectWidth();
        // Progress is offset by the 40 minimum. A starting width of 200 sets progress 160, and a
        // later progress of 60 gives width 100.
        seekbar_rect_size.setProgress(max - min);
        tv_rect_size_label.setText("测试区域大小：" + max);

        // The listener is attached after the first setProgress, so that initial value does not
        // call setRectWidth on the view.
        seekbar_rect_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int currentWidth = min + progress;
                tv_rect_size_label.setText("测试区域大小：" + currentWidth);
                mTouchView.setRectWidth(currentWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch in the window hides the tip before normal dispatch, including one on the seek
        // bar. Returning super's value keeps the event reaching the views.
        tv_touch_tips.setVisibility(View.GONE);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_finger_touch_test);

        mTouchView = findViewById(R.id.single_touch_view);
        tv_touch_tips = findViewById(R.id.tv_touch_tips);
        tv_rect_size_label = findViewById(R.id.tv_rect_size_label);
        seekbar_rect_size = findViewById(R.id.seekbar_rect_size);

        // Registers this activity so the view's completion report reaches onTestCompleted.
        mTouchView.setCallBack(this);
        mIsCompleted = false;

        // 初始化滑动条
        setupSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The timeout is restarted on every onStart, not queued once in onCreate. Only the checks
        // in handleMessage stop it from acting after a pass.
        super.onStart();
        // 启动40秒超时计时器
        mHandler.removeMessages(TIME_OUT_FLAG);
        mHandler.sendEmptyMessageDelayed(TIME_OUT_FLAG, TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so handleMessage cannot run against a destroyed activity.
        mHandler.removeMessages(TIME_OUT_FLAG);
        super.onDestroy();
    }

    /** Only a completed trace passes: the 退出 pressed after a timeout keeps 不合格. */
    @Override
    public void saveTestToNextActivity(String title, String msg, Class nextActivity, boolean finish) {
        super.saveTestToNextActivity(title, mIsCompleted ? msg : "不合格", nextActivity, finish);
    }

    @Override
    public void onTestCompleted() {
        // The flag must be set before saving; otherwise the saveTestToNextActivity override would
        // turn this 合格 into 不合格.
        mIsCompleted = true;
        if (getIntent().getBooleanExtra("singleStep", false)) {
            // 单步模式
            showHintDialog("触摸", "合格", VoiceTestActivity.class);
        } else {
            // 自动模式
            saveTestToNextActivity("触摸", "合格", VoiceTestActivity.class, true);
        }
    }
}
