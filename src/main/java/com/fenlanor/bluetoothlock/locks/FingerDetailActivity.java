/*
 * Shows one stored fingerprint of a lock and lets the user delete it from both the lock and the
 * server. setRootView reads the lock bean and the fingerprint record and installs a red delete
 * action in the title bar. initView binds the views and checks location permission and Bluetooth
 * state, and initData fills in the name and, for timed prints, the validity window. Deletion runs
 * in a fixed order: confirmation dialog, BleLockManager.deleteFingerPrint on the lock, then an
 * HTTP DELETE of the server record, which is saved as a NoNetRequest if it fails. A successful
 * server delete posts EventBus code 14001 and closes the screen.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.callback.LockCallbacks.UnbindCallback;
import com.fenlanor.bluetoothlock.locks.beans.FingerBean;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FingerDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView nameText;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;
    private TextView startText;
    private TextView endText;

    private BluetoothLockBean lockBean;
    /**
     * This record arrives in the "bean" extra. Its lf_data holds the lock-side fingerprint time as
     * a decimal string, the same value FingerAddSetActivity uploads, and getUid identifies the
     * server record in the delete URL.
     */
    private FingerBean.DataBean fingerData;

    private ConfirmDialog2 confirmDialog;

    @Override
    public void initData() {
        // Depends on setRootView and initView having already set fingerData and the views.
        nameText.setText(fingerData.getLf_name());
        // Type "2" is the timed kind created with a validity window and is shown with the switch
        // off. Any other value, null included, is treated as untimed and hides the window, which
        // matches the switch meaning in FingerAddActivity.
        if ("2".equals(fingerData.getLf_type())) {
            statusSwitch.setChecked(false);
            effectiveLayout.setVisibility(View.VISIBLE);
            String startDate = fingerData.getLf_stime();
            String endDate = fingerData.getLf_etime();
            // Stored times are passed through DateFormatUtils for display rather than shown as
            // uploaded.
            startText.setText(DateFormatUtils.formatDateTime(startDate));
            endText.setText(DateFormatUtils.formatDateTime(endDate));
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
        View statusText = findViewById(R.id.fingdetail_status_tv);
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Runs when the screen opens, ahead of any delete. It only shows a toast or asks for
        // permission and does not block the screen.
        BleLockManager.getInstance(this).init();
        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            LocationPermissionHelper.getInstance().checkLocationPermission(this);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击了返回键
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockdetail);
        setTitleText(getString(R.string.finger_detail));
        Intent intent = getIntent();
        lockBean = intent.getParcelableExtra("key");
        fingerData = intent.getParcelableExtra("bean");

        setRightTextColorAndClick(getStringByID(R.string.delete), R.color.red, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created on the first tap and reused after that; the confirm
                // listener is set again on each tap.
                if (confirmDialog == null)
                    confirmDialog = new ConfirmDialog2(FingerDetailActivity.this);
                confirmDialog.setMessageAndShow(getStringByID(R.string.isdeletfinger));

                confirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        LoadingDialog.showWithMessage(FingerDetailActivity.this, getStringByID(R.string.removethebinding));
                        // The lock is cleared first, using lf_data parsed as a long. A non-numeric
                        // lf_data makes Long.parseLong throw before the lock is contacted, and the
                        // server record is removed only after the lock reports success.
                        BleLockManager.getInstance(getApplicationContext()).deleteFingerPrint(FingerDetailActivity.this, lockBean, Long.parseLong(fingerData.getLf_data()), new UnbindCallback() {
                            @Override
                            public void onFailure(final String ex) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissInstance();
                                        showToast(ex);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                // The body is empty, and the record is addressed by its uid
                                // appended to the API URL, so a uid of 42 gives the API URL
                                // followed by "/42".
                                final Map<String, String> map = new HashMap<>();
                                ZghlMClient.getInstance().okGoDelete(map, ApiConfig.getApiUrl() + "/" + fingerData.getUid(), new ZghlStateListener() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingDialog.dismissInstance();
                                                // The same DELETE URL, app token and empty JSON body
                                                // are saved as a NoNetRequest. The fingerprint is
                                                // already gone from the lock at this point, and the
                                                // screen stays open with the loading dialog
                                                // dismissed.
                                                showToast(getStringByID(R.string.lock_nonet));

                                                //离线请求
                                                NoNetRequest noNetRequest = new NoNetRequest();
                                                noNetRequest.setHead(ZghlMClient.getInstance().getAPPToken());
                                                noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
                                                noNetRequest.setUrl(ApiConfig.getApiUrl() + "/" + fingerData.getUid());
                                                noNetRequest.setRequesttype("DELETE");
                                                new DbService_NoNet(FingerDetailActivity.this).saveNoNetRequest(noNetRequest);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int code, String data) {
                                        LoadingDialog.dismissInstance();
                                        showToast(getStringByID(R.string.deletesucc));
                                        // Posts code 14001 with a null payload; in this document,
                                        // FingerAddActivity and FingerAddStartActivity close on
                                        // that code.
                                        EventBus.getDefault().post(new EventBusBean<String>(0, 14001, null));
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
