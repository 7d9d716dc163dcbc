/*
 * Shows a newly issued temporary password together with its end time and the lock it belongs to,
 * and copies the password to the clipboard when the button is pressed. setRootView reads the
 * extras "type", "endtime", "key" and "pwd" and picks the title from the type. initData then fills
 * the views from those fields, so it relies on setRootView and initView having run first.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.utils.SpanUtils;

/**
 * 临时密码返回结果
 */

public class PasswordSuccActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView passwordView;
    private TextView endTimeView;
    private TextView lockNameView;
    private Button copyButton;
    private BluetoothLockBean lockBean;

    // 1限时密码。2单次密码
    private int type = 1;
    /**
     * Password text from the "pwd" extra. It is shown in the view and is also the clipboard
     * content.
     */
    private String password;
    /**
     * End time string from the "endtime" extra, shown after the "valid until" text.
     */
    private String endTime;

    @Override
    public void initData() {
        passwordView.setText(password);
        endTimeView.setText(getStringByID(R.string.willbevaliduntil) + endTime);

        // The lock alias is used when it is non-empty; otherwise the lock name is used, because
        // TextUtils.isEmpty treats null and "" alike.
        String alias = lockBean.getLock_alias();
        // 锁别名
        if (TextUtils.isEmpty(alias))
            alias = lockBean.getLock_name();

        // Builds the hint text, the quoted device name with its own foreground color, and the lock
        // text into one spannable label.
        SpannableStringBuilder spannableStringBuilder = new SpanUtils()
                .append(getStringByID(R.string.service_pwd_hint8))
                .append("“" + alias + "”")			// 设备名称
                .setForegroundColor(Color.parseColor("#333333"))
                .append(getStringByID(R.string.lock))
                .create();

        lockNameView.setText(spannableStringBuilder);
    }

    @Override
    public void initView() {
        copyButton = (Button) findViewById(R.id.passwordsucc_btn);
        copyButton.setOnClickListener(this);

        passwordView = (TextView) findViewById(R.id.passwordsucc_pwd);
        endTimeView = (TextView) findViewById(R.id.passwordsucc_endtime);
        lockNameView = (TextView) findViewById(R.id.passwordsucc_lock_name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.passwordsucc_btn) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text with a null label, and it replaces whatever is on the primary
            // clip.
            ClipData mClipData = ClipData.newPlainText(null, password);
            cm.setPrimaryClip(mClipData);
            showToast(getStringByID(R.string.copysucc));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_password_succ);

        // A missing "type" extra gives 0, which, like any value other than 1 or 2, sets no title
        // here.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            setTitleText(getString(R.string.password_limit));
        } else if (type == 2) {
            setTitleText(getString(R.string.password_single));
        }

        endTime = getIntent().getStringExtra("endtime");
        lockBean = getIntent().getParcelableExtra("key");
        password = getIntent().getStringExtra("pwd");
    }
}
