/*
 * Shows one authorization passed in as the "bean" extra and lets the user delete it on the server.
 * initData fills the phone line, with the country code when AppSettings enables it, and for
 * la_type "2" the start and end times. initView finds the views and initialises the Bluetooth lock
 * manager, then checks the location permission and whether Bluetooth is on. The delete text in the
 * title opens a confirm dialog; confirming sends a DELETE for the grant's uid, and only on success
 * posts event 14006, which makes the list screen reload, and closes this screen.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.locks.beans.AuthBean;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AuthorizationDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView nameText, startText, endText;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;

    /**
     * Read from the "bean" extra in setRootView; initData dereferences it directly, so it must be
     * set before initData runs.
     */
    private AuthBean.DataBean authBean;

    @Override
    public void initData() {
        // With country codes enabled the line reads "+", the code, two spaces and then the phone
        // number.
        if (AppSettings.showCountryCode) {
            nameText.setText("+" + authBean.getCountry_code()+"  " + authBean.getLa_phone());
        } else {
            nameText.setText(authBean.getLa_phone());
        }

        // Same type rule as the list screen: "2" is time-limited and shows the window, anything
        // else is permanent. The switch is only set here to reflect that and is not read back.
        if ("2".equals(authBean.getLa_type())) {
            statusSwitch.setChecked(false);
            effectiveLayout.setVisibility(View.VISIBLE);

            String start = authBean.getLa_stime();
            String end = authBean.getLa_etime();
            startText.setText(DateFormatUtils.formatDateTime(start));
            endText.setText(DateFormatUtils.formatDateTime(end));
        } else {
            statusSwitch.setChecked(true);
            effectiveLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        nameText = findViewById(R.id.fingdetail_name);
        statusSwitch = findViewById(R.id.fingdetail_status);
        effectiveLayout = findViewById(R.id.fingdetail_effective_lin);
        startText = findViewById(R.id.fingdetail_effective_tv_start);
        endText = findViewById(R.id.fingdetail_effective_tv_end);

        findViewById(R.id.fingdetail_status_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // With the location permission already granted only the Bluetooth state is checked and a
        // toast asks to turn it on; without it the permission request is handed to
        // LocationPermissionHelper.
        BleLockManager.getInstance(this).init();
        //搜索蓝牙需要定位权限
        if (PermissionUtils.isGrantedActivity(AuthorizationDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if(!BleLockManager.getInstance(this).isBluetoothEnabled(AuthorizationDetailActivity.this)) {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            LocationPermissionHelper.getInstance().checkLocationPermission(AuthorizationDetailActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default: {
                break;
            }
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

    /**
     * Created on the first delete tap and reused afterwards; each tap shows it again and replaces
     * its confirm listener.
     */
    private ConfirmDialog2 confirmDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockdetail);
        setTitleText(getString(R.string.authorization_detail));
        authBean = getIntent().getParcelableExtra("bean");
        setRightTextColorAndClick(getStringByID(R.string.delete), R.color.red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog2(AuthorizationDetailActivity.this);
                }
                confirmDialog.setMessageAndShow(getStringByID(R.string.whetherremoveauthorization));
                confirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        LoadingDialog.showWithMessage(AuthorizationDetailActivity.this, getStringByID(R.string.removethebinding));
                        // The request body is empty; the grant is identified only by its uid in
                        // the URL path.
                        Map<String, String> params = new HashMap();
                        ZghlMClient.getInstance().okGoDelete(params, ApiConfig.getAuthorizationUrl() + "/" + authBean.getUid(), new ZghlStateListener() {
                            @Override
                            public void onError(int code, String msg) {
                                // On failure the screen stays open and the server message is
                                // shown, so the user can retry.
                                LoadingDialog.dismissInstance();
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(int code, String body) {
                                LoadingDialog.dismissInstance();
                                showToast(getStringByID(R.string.deletesucc));
                                // The list screen reacts to code 14006 alone and ignores the null
                                // data.
                                EventBus.getDefault().post(new EventBusBean<BluetoothLockBean>(0, 14006, null));
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }
}
