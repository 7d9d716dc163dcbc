/*
 * Registers a gate by scanning a QR code. The scanned text is shown in the ID field, the phone
 * vibrates, and the text is sent through ZghlMClient.addUnit together with the default room's
 * identifiers. Camera and scanning start in onResume, stop in onPause and onStop, and the view is
 * released in onDestroy. On the first resume a hint dialog is shown instead, and scanning starts
 * only when the dialog is dismissed; the help button opens the same dialog.
 */
package com.fenlanor.openui.ui.services;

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

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddUnitActivity extends BaseTitleActivity implements QRCodeView.Delegate {
    private static final String TAG = AddUnitActivity.class.getSimpleName();

    private LinearLayout errorLayout;
    private TextView messageText;
    private QRCodeView qrCodeView;
    private EditText idInput;

    private boolean scanEnabled;

    /**
     * Blocks the screen with a loading dialog until the client calls back. On success it toasts
     * and closes the screen; on error it dismisses the dialog and toasts the text the client
     * passed.
     */
    private void addUnit(String gateUID) {
        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<>();

        // Every field except gate_guid comes from the client's current default room, and gate_name
        // is filled with that room number rather than anything the user types.
        params.put("gate_name", ZghlMClient.getInstance().getDefRoomNumber());
        params.put("gate_guid", gateUID);
        params.put("project_uid", ZghlMClient.getInstance().getDefRoomProjectUID());
        params.put("building_uid", ZghlMClient.getInstance().getDefRoomBuildingUID());
        params.put("room_uid", ZghlMClient.getInstance().getDefRoomid());

        ZghlMClient.getInstance().addUnit(params, new ZghlStateListener() {
            @Override
            public void onError(int errorcode, String challenge) {
                //错误回调
                LoadingDialog.dismissInstance();
                showToast(challenge);
            }

            @Override
            public void onSuccess(int successcode, String resultStr) {
                //成功回调
                LoadingDialog.dismissInstance();
                showToast(getStringByID(R.string.add_success));
                finish();
            }
        });

    }

    private void showError(String msg) {
        errorLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            messageText.setText(msg);
        }
        qrCodeView.stopSpot();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    /**
     * Stops spotting while the dialog is open. The dismiss listener restarts the camera and
     * spotting, so scanning resumes whether the dialog is closed by its dismiss image or by back.
     */
    private void showHintDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog2);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_addunit_hint, null);
        final AlertDialog alertDialog = builder.setView(dialogView).create();
        // Outside taps do not close the dialog, so the user must use the dismiss image or back.
        alertDialog.setCanceledOnTouchOutside(false);
        dialogView.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                qrCodeView.showScanRect();
                qrCodeView.startCamera();
                qrCodeView.startSpot();
            }
        });
        alertDialog.show();
        qrCodeView.stopSpot();
    }

    @Override
    public void initData() {
        qrCodeView.showScanRect();
    }

    @Override
    public void initView() {
        idInput = findViewById(R.id.et_id);
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        errorLayout = findViewById(R.id.layout_error);
        messageText = findViewById(R.id.text_msg);
        qrCodeView.setDelegate(this);
        // Tapping the error panel hides it and restarts the camera and spotting.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                qrCodeView.startCamera();
                qrCodeView.startSpot();
            }
        });
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean msgEvent) {
        // Event code 60012 shows the event's data as a long toast; other codes are ignored.
        if (msgEvent.getCode() == 60012) {
            Toast toast = Toast.makeText(mContext, msgEvent.getData().toString(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag defaults to true, so the first resume shows the hint and stores false. Every
        // later resume starts scanning directly.
        boolean firstLaunch = (boolean) SpUtil.get("sp_first_launch_qr", true);
        if (firstLaunch) {
            showHintDialog();
            SpUtil.put("sp_first_launch_qr", false);
        } else {
            qrCodeView.showScanRect();
            qrCodeView.startCamera();
            qrCodeView.startSpot();
        }
    }

    /**
     * 处理扫描二维码结果
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtil.e(TAG, "result:" + result);
        // The raw scan text goes into the ID field and is sent as gate_guid with no format check.
        idInput.setText(result);
        vibrate();
        addUnit(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtil.e(TAG, getStringByID(R.string.open_camera_fail));
    }

    @Override
    protected void onStop() {
        super.onStop();
        qrCodeView.stopCamera();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_addunit);
        setTitleText(getStringByID(R.string.device_add));

        setRightTextAndClick(getStringByID(R.string.help), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog();
            }
        });
    }
}
