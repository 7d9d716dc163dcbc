/*
 * Shows how long a looping video has run, refreshed once a second by a Runnable that reposts
 * itself on a Handler, counting from the wall-clock start taken in onCreate. Back removes the
 * callback and stops playback, then asks for the verdict through the base class's hint dialog.
 * onDestroy removes the callback again for exits that bypass Back.
 */
package com.syrator;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenlanor.openui.R;

import java.io.File;

/**
 * Aging test: loops the video TestMainActivity copied to the app's video folder and counts the
 * running time. Back stops it and asks for the verdict.
 */
public class AgingTestActivity extends BaseTestActivity {
    private VideoView videoView;
    private TextView mTextMsg;
    private final Handler handler = new Handler();
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            mTextMsg.setText("老化测试运行中：" + elapsedText());
            // Reposting from inside run keeps the tick going until removeCallbacks takes it off
            // the queue.
            handler.postDelayed(this, 1000);
        }
    };

    private String elapsedText() {
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
        return seconds / 3600 + " 小时 " + seconds / 60 % 60 + " 分 " + seconds % 60 + " 秒";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_aging);
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText("老化测试");
        mTextMsg = findViewById(R.id.text_msg);
        videoView = findViewById(R.id.video_view);

        File file = new File(getExternalFilesDir("video"), "aging_tests_video.mp4");
        // Looping is set in the prepared callback, where the MediaPlayer is handed over.
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        // A missing or unplayable video only stops the picture; the timer keeps running.
        videoView.setOnErrorListener((mp, what, extra) -> true);
        if (file.exists()) {
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
        }
        startTime = System.currentTimeMillis();
        handler.post(tick);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(tick);
        videoView.stopPlayback();
        showHintDialog("老化测试", "已运行 " + elapsedText() + "\n期间画面、声音一直正常是“合格”，否则是“不合格”！", true, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
    }
}
