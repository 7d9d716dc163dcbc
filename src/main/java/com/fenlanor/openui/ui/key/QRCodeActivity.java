/*
 * Scans QR codes with the camera and sends each decoded string to ZghlMClient.getScanOpenMsg,
 * vibrating first so the user knows a code was read. A successful lookup opens
 * QRCodeSuccessActivity with the returned string and closes this screen. A failed lookup shows a
 * tappable error overlay and pauses recognition until the overlay is tapped. The help dialog also
 * pauses recognition while it is open, and its dismiss listener restarts the camera. On the first
 * resume, marked by the sp_first_launch_qr flag, that dialog is shown instead of starting the
 * camera directly.
 */
package com.fenlanor.openui.ui.key;

import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.utils.SpUtil;

/**
 * 二维码扫描（手机开门）
 */
public class QRCodeActivity extends BaseTitleActivity implements QRCodeView.Delegate {

    private static final String TAG = QRCodeActivity.class.getSimpleName();

    /**
     * Holds the ZXingView bound in initView; every camera and recognition call in this screen goes
     * through it.
     */
    private QRCodeView scanView;//扫描

    private LinearLayout errorLayout;
    private TextView errorText;
    private boolean hintShown;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_qrcode);
        setTitleText(getStringByID(R.string.scan_open));
        setRightTextAndClick(getStringByID(R.string.help), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("onResume", "onResume");
        // The flag defaults to TRUE when it has never been stored, so the first resume opens the
        // help dialog. The flag is cleared at once, so later resumes go straight to the else
        // branch. On that first pass the camera starts only when the dialog is dismissed.
        boolean firstLaunch = (Boolean) SpUtil.get("sp_first_launch_qr", Boolean.TRUE);
        if (firstLaunch) {
            showHintDialog();
            SpUtil.put("sp_first_launch_qr", Boolean.FALSE);
        } else {
            // The camera is started again on every later resume because onPause and onStop stop
            // it.
            scanView.showScanRect();
            // 打开后置摄像头开始预览，但是并未开始识别
            scanView.startCamera();
            scanView.startSpot();
        }
    }

    @Override
    public void initData() {
        // 显示扫描框
        scanView.showScanRect();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtil.e(TAG, getStringByID(R.string.open_camera_fail));
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtil.e(TAG, "result:" + result);
        vibrateDevice();//震动通知
        queryScanOpenMsg(result);
    }

    /**
     * 查询二维码有关信息
     */
    private void queryScanOpenMsg(String code) {
        ZghlMClient.getInstance().getScanOpenMsg(code, new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // For code -2 an empty message is passed, so the overlay keeps whatever text
                // errorText already holds. Every other code replaces that text with the "please
                // scan" prompt.
                if (errorCode == -2) {
                    showError("");
                } else {
                    showError(getStringByID(R.string.please_scan_qrcode));
                }
            }

            @Override
            public void onSuccess(int code, String str) {
                // The server's string is passed under the extra key "code", which
                // QRCodeSuccessActivity reads. Finishing here keeps the scanner out of the back
                // stack.
                startAct(QRCodeSuccessActivity.class, "code", str);
                finish();
            }
        });
    }

    /**
     * 展示二维码错误信息
     *
     * @param msg
     */
    private void showError(String msg) {
        errorLayout.setVisibility(View.VISIBLE);
        // An empty or null message leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(msg)) {
            errorText.setText(msg);
        }
        // Recognition stays paused while the overlay is visible. The overlay's click listener in
        // initView hides it and restarts the camera and recognition.
        scanView.stopSpot();
    }

    /**
     * 提示弹窗
     */
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog2);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_hint, null);
        final AlertDialog dialog = builder.setView(view).create();
        // Touches outside the dialog do not close it, so the img_dismiss button is the visible way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Every dismissal path ends here and resumes scanning. This is how the first-launch branch
        // of onResume gets the camera running.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                scanView.showScanRect();
                // 打开后置摄像头开始预览，但是并未开始识别
                scanView.startCamera();
                scanView.startSpot();
            }
        });
        dialog.show();
        // Called after show so recognition stays paused while the dialog covers the preview.
        scanView.stopSpot();
    }

    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);//开启震动
    }

    @Override
    public void initView() {
        scanView = (ZXingView) findViewById(R.id.zxingview);
        errorLayout = findViewById(R.id.layout_error);
        errorText = findViewById(R.id.text_msg);
        scanView.setDelegate(this);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                scanView.startCamera();
                scanView.startSpot();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is also stopped in onPause. Either callback releases it, and onResume starts
        // it again.
        scanView.stopCamera();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        // The scan view is released before the base class tears down the activity.
        scanView.onDestroy();
        super.onDestroy();
    }
}
