/*
 * Shows a lock's keyboard password and changes it on the lock over Bluetooth and then on the
 * server. The "isedit" extra picks one of two modes. In the read-only view, the Edit button opens
 * a second copy of this screen in edit mode. In edit mode, the Save button writes the password to
 * the lock and then PUTs lock_nokey_pwd to the server. A failed PUT is stored through
 * DbService_NoNet. A successful one posts code 14003 with the password, which both the read-only
 * copy underneath and the settings screen use to update their lock.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 锁密码
 **/
public class LockSettingPwdActivity extends BaseTitleActivity {
    private EditText pwdEdit;
    private BluetoothLockBean lock;
    /**
     * Set from the "isedit" extra in setRootView, before initData reads it; false unless the extra
     * is true.
     */
    private boolean isEdit = false;

    /**
     * Asks the base class for EventBus registration so the read-only copy can receive the 14003
     * result.
     */
    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void initData() {
        pwdEdit.setText(lock.getLock_nokey_pwd());
        // In read-only mode the field is disabled, so its text changes only through 14003 events.
        if (!isEdit) {
            pwdEdit.setEnabled(false);
        }
    }

    @Override
    public void initView() {
        pwdEdit = (EditText) findViewById(R.id.lockset_pwd);
    }

    /**
     * This is how the read-only copy refreshes after the edit copy posts and finishes; other
     * codes, a missing lock or an empty payload are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        if (eventBusBean.getCode() != 14003) {
            return;
        }
        if (lock == null) {
            return;
        }
        String pwd = (String) eventBusBean.getData();
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        lock.setLock_nokey_pwd((String) eventBusBean.getData());
        pwdEdit.setText(pwd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this copy directly and still reports the key as unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_lockset_pwd);
        setTitleText(getString(R.string.lockset_pwd));
        // Both extras are read here, before the mode branch below and before initData, which
        // relies on them.
        lock = getIntent().getParcelableExtra("key");
        isEdit = getIntent().getBooleanExtra("isedit", false);
        if (!isEdit) {
            setRightTextColorAndClick(getStringByID(R.string.ser_edit), R.color.black_666, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another copy rather than enabling this field, so the read-only copy
                    // stays behind and is refreshed through the 14003 event.
                    Intent intent = new Intent(LockSettingPwdActivity.this, LockSettingPwdActivity.class);
                    intent.putExtra("key", lock);
                    intent.putExtra("isedit", true);
                    startActivity(intent);
                }
            });
        } else {//保存密码到本地 还有修改云端密码
            setRightTextColorAndClick(getStringByID(R.string.ser_save), R.color.black_666, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty field is rejected; the text is sent to the lock unchanged,
                    // with no length or digit checks here.
                    if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        showToast(getStringByID(R.string.input_newadmin_pwd));
                        return;
                    }
                    // Initialises the shared Bluetooth manager before it is queried and used
                    // below.
                    BleLockManager.getInstance(LockSettingPwdActivity.this).init();
                    // Coarse location must be granted and Bluetooth enabled before anything is
                    // sent; otherwise the permission helper runs or a toast asks for Bluetooth,
                    // and nothing is sent.
                    if (PermissionUtils.isGrantedActivity(LockSettingPwdActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (BleLockManager.getInstance(LockSettingPwdActivity.this).isBluetoothEnabled(LockSettingPwdActivity.this)) {
                            LoadingDialog.showWithMessage(LockSettingPwdActivity.this, getStringByID(R.string.pwd_changes));
                            BleLockManager.getInstance(LockSettingPwdActivity.this).setAdminKeyboardPassword(LockSettingPwdActivity.this, lock, pwdEdit.getText().toString(), new LockCallbacks.PwdChangeCallback() {
                                @Override
                                public void onError(String errorMsg) {
                                    // The lock callback is not assumed to be on the main thread,
                                    // so the toast and dialog dismissal go through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(errorMsg);
                                            LoadingDialog.dismissInstance();
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(final String pwd) {
                                    final Map<String, String> params = new HashMap<>();
                                    params.put("lock_nokey_pwd", pwd);
                                    ZghlMClient.getInstance().okGoPUT(params, ApiConfig.getLocksUrl() + "/" + lock.getLock_uid(), new ZghlStateListener() {
                                        @Override
                                        public void onError(int id, String msg) {
                                            // The lock already has the new password, so a server
                                            // failure stores the PUT through DbService_NoNet with
                                            // the app token, parameters serialised by
                                            // NetDataFormat, URL and method; no 14003 is posted
                                            // and the screen stays open.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.dismissInstance();
                                                    showToast(getStringByID(R.string.lock_nonet));
                                                    NoNetRequest request = new NoNetRequest();
                                                    request.setHead(ZghlMClient.getInstance().getAPPToken());
                                                    request.setMap(NetDataFormat.toJSONString(params).toString());
                                                    request.setUrl(ApiConfig.getLocksUrl() + "/" + lock.getLock_uid());
                                                    request.setRequesttype("PUT");
                                                    new DbService_NoNet(LockSettingPwdActivity.this).saveNoNetRequest(request);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onSuccess(int id, String msg) {
                                            LoadingDialog.dismissInstance();
                                            showToast(getStringByID(R.string.pwd_changes_succ));
                                            // Posting before finish lets the read-only copy and
                                            // the settings screen pick up the new password.
                                            EventBus.getDefault().post(new EventBusBean<>(0, 14003, pwd));
                                            finish();
                                        }
                                    });
                                }

                            });
                        } else {
                            showToast(getStringByID(R.string.open_bluetooth));
                        }
                    } else {//打开定位
                        LocationPermissionHelper.getInstance().checkLocationPermission(LockSettingPwdActivity.this);
                    }
                }
            });
        }
    }

}
