/*
 * Shows the user's door password split into its first four and remaining characters, together with
 * its end date, a hint, and a QR code built from the password plus the current time in seconds.
 * initData reads the password from the client and closes the screen when it is missing or shorter
 * than eight characters. Otherwise it fills the views bound in initView and starts refreshQrCode.
 * Each refresh encodes the code on a worker thread, sets it on the UI thread and reposts itself on
 * the base handler 290 seconds later, a loop that onDestroy stops.
 */
package com.fenlanor.openui.ui.services;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.QRResult;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.SpanUtils;

/**
 * 功能描述: 密码开门详情
 */
public class PwdOpenDoorActivity extends BaseTitleActivity {

    private ImageView qrImageView;
    private TextView firstCodeView, secondCodeView;
    private TextView endDateView;
    private TextView hintView;

    // 固定的码，还有有效时间，生成二维码
    private String firstCode;
    private String endDate;

    /**
     * Epoch milliseconds of the latest refresh; its value in seconds goes into the QR content.
     */
    private long lastRefreshTime;
    private String fullPassword;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshQrCode();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_pwd_open_door);
        setTitleText(getString(R.string.service_pwd_open));
    }

    @Override
    public void initData() {
        // initData fills views directly, so initView must have bound them first.
        String doorPassword = ZghlMClient.getInstance().getDoorPassword();
        if (TextUtils.isEmpty(doorPassword) || doorPassword.length() < 8) {
            finish();
            return;
        }

        // Example: "12345678" gives "1234" and "5678"; any characters past eight also go into the
        // second part.
        firstCode = doorPassword.substring(0, 4);
        String secondCode = doorPassword.substring(4, doorPassword.length());

        firstCodeView.setText(firstCode);
        secondCodeView.setText(secondCode);

        endDate = ZghlMClient.getInstance().getDoorPasswordEndDate();
        endDateView.setText(String.format(getResources().getString(R.string.service_pwd_end_data), endDate));

        // 设置富文本
        hintView.setText(new SpanUtils()
                .append(getResources().getString(R.string.service_pwd_hint0))
                .append(getResources().getString(R.string.service_pwd_hint5))
                .setForegroundColor(Color.parseColor("#333333"))
                .append(getResources().getString(R.string.service_pwd_hint1))
                .create());

        // 生成二维码
        fullPassword = firstCode + secondCode;
        // fullPassword rejoins both parts, so it equals the whole password.
        refreshQrCode();
    }

    @Override
    public void initView() {
        qrImageView = (ImageView) findViewById(R.id.img_qr);
        firstCodeView = (TextView) findViewById(R.id.text_code_1);
        secondCodeView = (TextView) findViewById(R.id.text_code_2);
        endDateView = (TextView) findViewById(R.id.text_end_date);
        hintView = (TextView) findViewById(R.id.text_hint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private void refreshQrCode() {
        lastRefreshTime = System.currentTimeMillis();
        // Example: a refresh at 123456789 ms encodes 123456 as the seconds value next to the
        // password.
        final String qrContent = NetDataFormat.toJSONString(
                new QRResult(fullPassword, lastRefreshTime / 1000));

        // 异步生成二维码
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encoding runs off the main thread; the 300 dp size is converted to pixels for
                // this screen.
                final Bitmap qrBitmap = QRCodeEncoder.syncEncodeQRCode(qrContent, DensityUtil.dp2px(300f));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrImageView.setImageBitmap(qrBitmap);
                    }
                });
            }
        }).start();

        // 290 × 1000 = 290000 ms until the next refresh, which posts the next one in turn.
        handler.postDelayed(refreshRunnable, 290 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending refresh ends the loop, so no encoding starts after the screen is
        // gone.
        handler.removeCallbacks(refreshRunnable);
    }
}
