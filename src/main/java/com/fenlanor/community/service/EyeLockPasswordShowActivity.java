/*
 * Shows an eight-character password from the "password" extra as two four-character halves, with a
 * five-minute countdown and a button that copies the password to the clipboard. setRootView reads
 * the extra before initView binds views and initData fills them. This screen also carries the same
 * input field, commit button, length watcher and computePassword as EyeLockPasswordActivity.
 * Committing recomputes a password from the input and the current time, replaces the shown one and
 * reruns initData, which restarts the countdown. The copy button always copies whichever password
 * is current.
 */
package com.fenlanor.community.service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.openui.base.BaseTitleActivity;

import java.util.Calendar;
import java.util.Date;

public class EyeLockPasswordShowActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Only one timer exists at a time: initData cancels the previous one before creating a new
     * one, and onDestroy cancels the last so ticks stop updating views after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    private TextView timerText;
    private TextView pwdPart1Text;
    private TextView pwdPart2Text;


    private Button commitButton;
    private EditText passwordInput;
    private char [] timeChars = new char[6];
    private char [] passwordChars = new char[8];
    private char [] outChars = new char[8];


    /**
     * Starts as the extra's value and is replaced on each commit. Both the halves display and the
     * copy button read it.
     */
    private String password ;
    private Button copyButton;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_eyelock_passwordshow);
        setTitleText(getString(R.string.eyelock_name));
        // getExtras() is dereferenced without a check, so the starting intent must carry extras
        // with this key.
        password = this.getIntent().getExtras().getString("password");
    }

    @Override
    public void initView() {
        timerText = (TextView) findViewById(R.id.eyelock_pwdshow_time);
        copyButton = (Button) findViewById(R.id.eyelock_passwordshow_copy);
        pwdPart1Text = (TextView) findViewById(R.id.eyelock_passwordshow_pwd1);
        pwdPart2Text = (TextView) findViewById(R.id.eyelock_passwordshow_pwd2);

        copyButton.setOnClickListener(this);

        passwordInput = (EditText) findViewById(R.id.eyelock_password_et);
        commitButton  = (Button) findViewById(R.id.eyelock_password_commit);

        commitButton.setOnClickListener(this);
        commitButton.setClickable(false);
        passwordInput.addTextChangedListener(new PasswordLengthWatcher());
    }

    @Override
    public void initData() {
        // Both substrings need at least eight characters. computePassword always produces exactly
        // eight.
        pwdPart1Text.setText(password.substring(0,4));
        pwdPart2Text.setText(password.substring(4,8));

        // Without this cancel, a recompute would leave two timers writing to timerText.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Runs for five minutes and ticks once per second.
        countDownTimer = new CountDownTimer(1000 * 60 * 5, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // For example, 299000 ms becomes 299 s, then minute 4 and second 59, displayed as
                // "04:59". A second of 5 is padded to "05".
                long secondTime = millisUntilFinished / 1000;
                int minute = (int)((secondTime)/60);
                int second = (int)((secondTime)%60);
                String stringSecond = second+"";
                if(second < 10){
                    stringSecond = "0"+stringSecond;
                }
                timerText.setText("0" + minute + ":" + stringSecond);
            }

            @Override
            public void onFinish() {
                timerText.setText("00:00");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling on destroy keeps a pending tick from writing to timerText after teardown.
        super.onDestroy();
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.eyelock_password_commit:
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());

                timeChars[0] = (char)(c.get(Calendar.YEAR) / 100);
                timeChars[1] = (char)(c.get(Calendar.YEAR) % 100);
                timeChars[2] = (char)(c.get(Calendar.MONTH) + 1);
                timeChars[3] = (char)(c.get(Calendar.DAY_OF_MONTH));
                timeChars[4] = (char)(c.get(Calendar.HOUR_OF_DAY));
                timeChars[5] = (char)(c.get(Calendar.MINUTE));
                String strInputPasswordKey = passwordInput.getText().toString();
                for(int i = 0;i < 8;i++){
                    if(i >= strInputPasswordKey.length()){
                        passwordChars[i] = 0;
                    }
                    else{
                        passwordChars[i] = strInputPasswordKey.charAt(i);
                    }
                }
                computePassword(timeChars,passwordChars,outChars);
                String computedPassword = "";
                for(int i = 0;i<outChars.length;i++){
                    computedPassword += outChars[i];
                }
                // Replaces the shown password, so a later copy takes the new value.
                password = computedPassword;

                // Reruns initData to redraw the halves and restart the five-minute countdown from
                // the beginning.
                initData();
                break;
            case R.id.eyelock_passwordshow_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the password as a plain-text clip with a null label.
                ClipData mClipData = ClipData.newPlainText(null, password);
                cmb.setPrimaryClip(mClipData);
                showToast(getStringByID(R.string.copysucc));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
    /**
     * 生成八位密码
     * @param dateTime  年月日时分 6 bytes
     * @param pwd       密码 8 bytes
     * @param outPwd    输出的密码 8 bytes
     */
    private void computePassword(char[] dateTime, char[] pwd, char[] outPwd) {

        long[] tmp = new long[15];
        final long[] mRandom = { 0x2681, 0x23E3, 0x2113, 0x1E8F, 0x1C73, 0x1AAD, 0x18F5, 0x17F5, 0x1607, 0x1591, 0x12DF, 0xF07, 0xD1F, 0xACF, 0x503,};


        tmp[0] = dateTime[0];
        tmp[1] = dateTime[1];
        tmp[2] = dateTime[2];
        tmp[3] = dateTime[3];
        tmp[4] = dateTime[4];
        tmp[5] = dateTime[5];

        //分钟个位归为3或7
        long min = tmp[5] % 10;
        if (min < 5) {
            tmp[5] = tmp[5] - min + 3;
        } else {
            tmp[5] = tmp[5] - min + 7;
        }

        for (int i = 0; i < 6; i++) {
            tmp[i + 6] = pwd[i] - '0';
        }
        tmp[12] = pwd[6] == 0 ? 10 : pwd[6] - '0';
        tmp[13] = pwd[7] == 0 ? 10 : pwd[7] - '0';

        //日期时间与输入密码求和
        tmp[14] = 0;
        for (int i = 0; i < 14; i++) {
            tmp[14] += tmp[i];
        }

        //求和小于25，则数据不合法
        if (tmp[14] < 25) {
            for (int i = 0; i < 8; i++) {
                outPwd[i] = (char) 0xF0;
            }
            return;
        }

        //tmp[i] * i * (i + 1) 求和
        long k = 0;
        long value;
        for (int i = 0; i < 15; i++) {
            value = tmp[i];
            value = value * i * (i + 1);
            k += value;
        }

        k ^= 0xAFFAL;

        outPwd[0] = (char) ((k % 1000) / 100);
        outPwd[1] = (char) ((k % 100) / 10);
        outPwd[2] = (char) ((outPwd[0] + k + outPwd[1]) % 10);
        outPwd[3] = (char) ((k / 0x17)  % 10);

        k = 0;
        for (int i = 0; i < 15; i++) {
            value = tmp[i];
            value = value * mRandom[i] * i * i;
            k += value;
        }
        k ^= 0xAFFAL;
        outPwd[4] = (char) ((k % 1000) / 100);
        outPwd[5] = (char) ((k % 100) / 10);
        outPwd[6] = (char) ((outPwd[4] + k + outPwd[5]) % 10);
        outPwd[7] = (char) ((k / 0x17)  % 10);

        for (int i = 0; i < 8; i++) {
            outPwd[i] += '0';
        }
    }
    /**
     * Controls this screen's commit button with the same six-character threshold as the input
     * screen.
     */
    private class PasswordLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();

            if (TextUtils.isEmpty(str) || str.length()<6) {
                commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                commitButton.setClickable(false);
            } else {
                commitButton.setBackgroundResource(R.drawable.btn_next);
                commitButton.setClickable(true);
            }
        }
    }
}
