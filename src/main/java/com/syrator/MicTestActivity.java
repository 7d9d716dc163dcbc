/*
 * Runs a microphone check: it records two seconds from the mic into a 3GP file, plays it back, and
 * lets the operator judge pass or fail through the base class's hint dialog. Control starts in
 * onCreate, which calls startTest either at once or from onRequestPermissionsResult once
 * RECORD_AUDIO is granted; recordAndPlay then drives startRecord, stopRecord and startPlay on
 * delayed handler callbacks. The recorder and player fields hold shared state: stopRecord and
 * stopPlay release them and set them to null, so startRecord and startPlay build new ones on each
 * attempt. onDestroy clears pending callbacks before releasing both.
 */
package com.syrator;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.openui.R;

import java.io.File;
import java.io.IOException;

/**
 * @description: 麦克风测试
 */

public class MicTestActivity extends BaseTestActivity {

    private TextView mText;
    private Handler handler;
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Only a default; onCreate replaces it with a path under the app's external files directory
     * before any recording starts.
     */
    private String soundFileName = "/sdcard/sound.3gp";
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 100;

    /**
     * MediaRecorder needs this order: audio source, then output format, then output file and
     * encoder, all before prepare. Any failure is rethrown as a RuntimeException, which
     * startRecord catches.
     */
    private void initRecord() {
        try {
            recorder = new MediaRecorder();
            // 设置音频录入源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录制音频的输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // 设置录制音频临时文件的存储路径
            recorder.setOutputFile(soundFileName);
            // 设置音频编码方式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            Log.d("MicTestActivity", "MediaRecorder 初始化成功");
        } catch (Exception e) {
            Log.e("MicTestActivity", "MediaRecorder 初始化失败: " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("录音初始化失败: " + e.getMessage());
        }
    }

    // 录音 2 秒后播放
    private void recordAndPlay() {
        startRecord();
        // Timeline: recording starts at 0 ms, stops and playback starts at 2000 ms, and the dialog
        // is updated again at 4000 ms, whether or not playback has begun by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRecord();
                upDateHintDialog("麦克风检测", "录音正在播放，听到声音是“合格”，没听到是“不合格”！\n 下一项为 相机检测，进入较慢", false);
                startPlay();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upDateHintDialog(true);
                    }
                }, 2000);
            }
        }, 2000);
    }


    /**
     * 开始播放
     */
    private void startPlay() {
        // Releases any earlier player first, so a retry never leaves two players holding
        // resources.
        stopPlay();
        player = new MediaPlayer();
        try {
            player.setDataSource(soundFileName);
            // prepare方法是同步的
            // prepareAsync 是异步的
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MicTestActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Deleting the old file keeps a failed recording from playing back an earlier take.
        File file = new File(soundFileName);
        if (file.exists()) {
            file.delete();
        }
        
        // 录音器已释放时重新初始化
        if (recorder == null) {
            try {
                recorder = new MediaRecorder();
                initRecord();
            } catch (RuntimeException e) {
                Log.e("MicTestActivity", "创建录音器失败: " + e.getMessage());
                upDateHintDialog("麦克风测试", "录音初始化失败，请重试！", true);
                return;
            }
        }
        
        // An IOException from prepare is reported as a failed test, while any other exception only
        // asks the user to retry.
        try {
            // 开始录制
            recorder.prepare();
            recorder.start();
            Log.d("MicTestActivity", "开始录音");
        } catch (IOException e) {
            Log.e("MicTestActivity", "录音启动失败: " + e.getMessage());
            e.printStackTrace();
            upDateHintDialog("麦克风测试", "录音异常是【不合格】！", true);
        } catch (Exception e) {
            Log.e("MicTestActivity", "录音未知错误: " + e.getMessage());
            e.printStackTrace();
            upDateHintDialog("麦克风测试", "录音失败，请重试！", true);
        }
    }

    /**
     * 开始麦克风测试
     */
    private void startTest() {
        recordAndPlay();
        // The click listener reads the clicked TextView's text and acts only on the retry title:
        // it stops playback, resets the dialog text and records again. Any other text is ignored.
        showHintDialog("麦克风检测", "正在录音，将录制 2 秒！", false, CameraTestActivity.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ((TextView) v).getText().toString();
                switch (title) {
                    case "麦克风检测（点此重试）":
                        stopPlay();
                        upDateHintDialog("麦克风检测", "正在录音，将录制 2 秒！", false);
                        recordAndPlay();
                        break;
                }
            }
        });
    }

    /**
     * The null check lets this run more than once, as it does from startPlay, the retry handler
     * and onDestroy.
     */
    private void stopPlay() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void stopRecord() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // right after start. It is caught so that reset and release still run.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("MicTestActivity", "停止录音失败: " + e.getMessage());
            }
            recorder.reset(); // 重置状态
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mic);
        // Created on the main thread, so the delayed runnables run on the UI thread.
        handler = new Handler();
        
        // 使用应用专属目录存储录音文件
        soundFileName = getExternalFilesDir(null).getAbsolutePath() + "/sound.3gp";
        
        // 检查录音权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) 
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("MicTestActivity", "录音权限未授予，请求权限");
            // 申请录音权限
            ActivityCompat.requestPermissions(this, 
                new String[]{Manifest.permission.RECORD_AUDIO}, 
                PERMISSION_REQUEST_RECORD_AUDIO);
        } else {
            Log.d("MicTestActivity", "录音权限已授予，开始测试");
            // 已有权限，直接开始测试
            startTest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending record and playback callbacks so they cannot touch released objects after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        stopRecord();
        stopPlay();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, 
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
            // An empty result array, as from an interrupted request, counts as a denial and closes
            // the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("MicTestActivity", "录音权限已授予");
                // 权限已授予，开始测试
                startTest();
            } else {
                Log.e("MicTestActivity", "录音权限被拒绝");
                Toast.makeText(this, "需要录音权限才能测试麦克风", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
