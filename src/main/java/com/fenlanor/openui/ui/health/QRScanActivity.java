/*
 * Hosts a QR scanner that puts the decoded text into the ID field, vibrates, and passes the text
 * to MiwitrackerService.getLocationInfo. Camera work follows the activity lifecycle. onResume
 * either opens the help dialog on first launch or starts the camera and spot detection. onPause
 * and onStop stop the camera, and onDestroy releases the scan view. The help dialog stops
 * detection while it is open, and its dismiss listener starts the camera again. Every lifecycle
 * method uses the scan view, which initView binds, so initView has to run before initData and
 * onResume.
 */
package com.fenlanor.openui.ui.health;

import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.SpUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * describe:二维码扫描界面
 */
public class QRScanActivity extends BaseTitleActivity implements QRCodeView.Delegate {

    private static final String TAG = QRScanActivity.class.getSimpleName();

    private QRCodeView scanView;
    private EditText idInput;
    private LinearLayout errorLayout;
    private TextView messageText;
    private boolean scanStarted;

    /**
     * Shows the error panel. A null or empty message keeps the text the panel already had. Spot
     * detection stops until the panel is tapped; the tap listener set in initView then hides the
     * panel and restarts the camera and detection.
     */
    private void showError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        scanView.stopSpot();
    }

    private void vibrate() {
        // Vibrates for 200 ms as feedback for a decoded code.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Sets the layout and title, and adds a help action on the right of the title bar that opens
     * the same hint dialog shown on first launch.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_blescan);
        setTitleText(getStringByID(R.string.device_add));
        setRightTextAndClick(getStringByID(R.string.help), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintDialog();
            }
        });
    }

    /**
     * 扫描帮助弹框
     */
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog2);

        View viewHint = LayoutInflater.from(this).inflate(R.layout.dialog_qr_hint, null);
        final AlertDialog alertDialog = builder.setView(viewHint).create();
        // Touching outside does not close the dialog, so the close icon is the intended way out.
        // Any dismissal still runs the dismiss listener below.
        alertDialog.setCanceledOnTouchOutside(false);
        viewHint.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Restores scanning when the dialog closes, in the same order onResume uses:
                // frame, then camera, then spot detection.
                scanView.showScanRect();
                scanView.startCamera();
                scanView.startSpot();
            }
        });

        alertDialog.show();
        // Detection stops right after show() so no code is decoded behind the open dialog.
        scanView.stopSpot();
    }

    @Override
    public void initData() {

        // Draws the scan frame early. The camera itself starts in onResume or after the hint
        // dialog closes.
        scanView.showScanRect();
    }

    @Override
    public void initView() {
        idInput = findViewById(R.id.et_id);
        scanView = (ZXingView) findViewById(R.id.zxingview);
        errorLayout = findViewById(R.id.layout_error);
        messageText = findViewById(R.id.text_msg);

        // Registers this activity for the scan callbacks below: success, camera error and
        // brightness.
        scanView.setDelegate(this);

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes showError: hides the panel and resumes the camera and detection that it
                // stopped.
                errorLayout.setVisibility(View.GONE);
                scanView.startCamera();
                scanView.startSpot();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Releases the scan view before the superclass teardown runs.
        scanView.onDestroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        switch (event.getCode()) {
            // For code 60012 the payload is shown as a long toast through toString(), so getData()
            // must not be null here. Other codes are ignored.
            case 60012:
                Toast.makeText(mContext, event.getData().toString(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            // Key code 4 is KeyEvent.KEYCODE_BACK, which closes the activity. The method returns
            // false for every key, back included.
            case 4:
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
    protected void onResume() {
        super.onResume();
        // The flag defaults to true, so a missing value counts as first launch. It is saved as
        // false right after the dialog opens, so later resumes start scanning directly.
        boolean isFirst = (boolean) SpUtil.get("sp_first_launch_qr", true);
        if(isFirst) {
            showHintDialog();
            SpUtil.put("sp_first_launch_qr", false);
        } else {
            scanView.showScanRect();
            scanView.startCamera();
            scanView.startSpot();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera that fails to open is only logged; nothing is shown on screen.
        LogUtil.e(TAG, getStringByID(R.string.open_camera_fail));
    }

    @Override
    public void onScanQRCodeSuccess(String s) {
        LogUtil.e(TAG, "result:" + s);

        // The same decoded string fills the ID field and is the argument to getLocationInfo.
        idInput.setText(s);
        vibrate();
        MiwitrackerService.getInstance().getLocationInfo(s);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        scanView.stopCamera();
    }
}
