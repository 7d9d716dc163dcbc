/*
 * Shows the tamper-alarm screen and opens the base class's verdict dialog straight away; the
 * operator triggers the switch and judges, and no following screen is passed.
 */
package com.syrator;

import android.os.Bundle;
import android.widget.TextView;

import com.fenlanor.openui.R;

/**
 * Tamper alarm: the operator triggers the tamper switch and judges the alarm.
 */
public class AlarmTestActivity extends BaseTestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_alarm);
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText("防拆报警");
        showHintDialog("防拆报警", "请触发防拆开关，设备发出报警是“合格”，否则是“不合格”！", true, null);
    }
}
