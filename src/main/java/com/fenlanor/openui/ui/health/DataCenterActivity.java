/*
 * Shows the activity_datacenter layout titled health_manage and closes on the back key. startTime
 * arms a CountDownTimer whose onFinish calls getViewDataNext, which bumps count and arms a new
 * 300-second timer, so once started the loop repeats with only one timer live.
 */
package com.fenlanor.openui.ui.health;

import android.os.CountDownTimer;
import android.view.KeyEvent;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;

public class DataCenterActivity extends BaseTitleActivity {

    private static final String TAG = "DataCenterActivity";
    private int count=0;
    private CountDownTimer timer;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_datacenter);
    }

    @Override
    public void initView() {
        setTitleText(getStringByID(R.string.health_manage));
    }

    @Override
    public void initData() {

    }


    @Override
    protected void onResume() {
        super.onResume();

        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The activity finishes on back, yet false is returned for every key, so the event is never
     * marked as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    private void refresh() {

    }


    private void getViewDataNext(int count){
        LogUtil.d(TAG,"getViewDataNext  count = " + count);
        this.count++;
        startTime(300);
    }


    /**
     * delay is in seconds: 300 gives a 300000 ms countdown with 1000 ms ticks. Cancelling the old
     * timer first leaves a single pending onFinish.
     */
    private void startTime(int delay) {
        if(timer != null){
            timer.cancel();
        }
        timer = new CountDownTimer(delay * 1000, 1000) {
            private long elapsedTime;
            @Override
            public void onTick(long l) {
                // 计时过程
            }
            @Override
            public void onFinish() {
                // 计时完毕的方法
                getViewDataNext(DataCenterActivity.this.count);
            }
        }.start();
    }
}
