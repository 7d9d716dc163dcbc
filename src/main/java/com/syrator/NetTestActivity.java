package com.syrator;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenlanor.mclient.client.utils.MacUtil;
import com.fenlanor.openui.R;

/**
 * @description: 网络测试，根据 MAC 地址判断是否合格
 */

public class NetTestActivity extends BaseTestActivity {

    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_net);
        initView();
        showHintDialog("网络测试", "请连接网络，程序将自动检测网络！", false, AutoTestActivity.class);
        // MAC 地址为 0.0.0.0 时判为不合格
        if (TextUtils.equals("0.0.0.0", MacUtil.getMacAddress())) {
            saveTestToNextActivity("网络测试", "不合格", AutoTestActivity.class, false);
        } else {
            saveTestToNextActivity("网络测试", "合格", AutoTestActivity.class, false);
        }
    }

    /**
     * Shows the class's simple name, "NetTestActivity", in the text view.
     */
    private void initView() {
        mText = (TextView) findViewById(R.id.text);
        String name = NetTestActivity.class.getSimpleName();
        mText.setText(name);
    }
}
