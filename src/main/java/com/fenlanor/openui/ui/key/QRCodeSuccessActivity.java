/*
 * Shows the string that QRCodeActivity passes under the "code" intent extra in a single text view.
 * initView has to bind codeText before initData sets its text.
 */
package com.fenlanor.openui.ui.key;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;

/**
 * 获取信息成功界面
 */
public class QRCodeSuccessActivity extends BaseTitleActivity {

    private TextView codeText;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_qrcode_success);
        setTitleText(getStringByID(R.string.qrcode_pwd));
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        // A missing extra gives null, which TextView shows as empty text.
        codeText.setText(code);
    }

    @Override
    public void initView() {
        codeText = findViewById(R.id.text_code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back simply finishes this screen; the scanner already finished itself before opening
            // this one.
            finish();
        }
        return false;
    }
}
