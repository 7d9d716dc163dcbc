/*
 * Plays a DTMF tone for 3000 ms on the music stream at full volume while the verdict dialog is up,
 * passing ScreenTestActivity as the screen to follow. The ToneGenerator is created in onCreate and
 * released in onDestroy.
 */
package com.syrator;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.widget.TextView;

import com.fenlanor.openui.R;

/**
 * Speaker test: plays a tone for 3 s and asks whether it was heard. In a chained run the screen
 * test follows.
 */
public class VoiceTestActivity extends BaseTestActivity {
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_voice);
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText("喇叭检测");

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 3000);
        showHintDialog("喇叭检测", "正在播放提示音，听到声音是“合格”，听不到是“不合格”！", true, ScreenTestActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toneGenerator.release();
    }
}
