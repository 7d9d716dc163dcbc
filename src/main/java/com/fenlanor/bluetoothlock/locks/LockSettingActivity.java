/*
 * Shows a lock's settings screen with its alias and lock name, opens the alias and password
 * editors, and unbinds the lock. Editor screens report back over EventBus: code 14005 carries a
 * new alias and 14003 a new keyboard password, and both are written into the held lock. Unbinding
 * asks for confirmation first. A manager's lock is reset over Bluetooth and then deleted on the
 * server, while other users only delete the server record. A successful delete sets a flag that
 * makes onDestroy post a follow-up event chosen by the current session type.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.bluetoothlock.AppState;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout lockNameLayout;
    private RelativeLayout lockNoLayout;
    private RelativeLayout lockPwdLayout;

    private TextView lockAliasText;
    private TextView lockNoText;

    private TextView unbindButton;

    /**
     * Lock being configured, taken from the "key" extra; incoming events update its alias and
     * password in place, and it is handed to both editor screens.
     */
    private BluetoothLockBean lock;

    /**
     * Built on the first unbind tap and reused afterwards; its message and confirm listener are
     * set again on every tap.
     */
    private ConfirmDialog2 dialog;

    /**
     * Becomes true only after the server confirms the delete; onDestroy reads it to decide whether
     * to post a session event.
     */
    private boolean unbound = false;

    /**
     * Skips the superclass key handling and reports every key, back included, as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns true to ask the base class for EventBus registration, which onEventMainThread needs
     * in order to receive editor results.
     */
    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void initData() {
        lockAliasText.setText(lock.getLock_alias());
        lockNoText.setText(lock.getLock_name());
        // Prepares the shared Bluetooth manager singleton that the manager unbind path later calls
        // resetLock on.
        BleLockManager.getInstance(this).init();
    }

    @Override
    public void initView() {
        lockNameLayout = (RelativeLayout) findViewById(R.id.lockset_lockname);
        lockNameLayout.setOnClickListener(this);
        lockNoLayout = (RelativeLayout) findViewById(R.id.lockset_lockno);
        lockNoLayout.setOnClickListener(this);
        lockPwdLayout = (RelativeLayout) findViewById(R.id.lockset_lockpwd);
        lockPwdLayout.setOnClickListener(this);


        lockAliasText = (TextView) findViewById(R.id.lockset_lockname_tv);
        lockNoText = (TextView) findViewById(R.id.lockset_lockno_tv);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any is_manager value other than "Y", null included, hides the alias and password rows,
        // so non-managers see only the lock number.
        if("Y".equals(lock.getIs_manager())){
            //管理员
        }else{
            lockNameLayout.setVisibility(View.GONE);
            lockPwdLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both editors get the current lock under the "key" extra that they read back in their own
        // setRootView; the lock number row matches neither branch.
        if (id == R.id.lockset_lockname) {

            Intent lockNameIntent = new Intent(this, LockSettingNameActivity.class);
            lockNameIntent.putExtra("key", lock);
            startActivity(lockNameIntent);

        } else if (id == R.id.lockset_lockpwd) {
            Intent lockPwdIntent = new Intent(this, LockSettingPwdActivity.class);
            lockPwdIntent.putExtra("key", lock);
            startActivity(lockPwdIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only after a successful unbind: a lock session posts code 12002, otherwise a gateway
        // session posts 10002, and with neither flag set nothing is posted.
        if (unbound) {
            if (AppState.isLockSession) {
                EventBus.getDefault().post(new EventBusBean<>(0, 12002, ""));
            } else if (AppState.isGatewaySession) {
                EventBus.getDefault().post(new EventBusBean<>(11, 10002, ""));
            }
        }
    }

    /**
     * Runs on the main thread, so it may update the alias TextView directly; null or empty
     * payloads are ignored so an event never blanks a stored value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        switch (eventBusBean.getCode()) {
            case 14003:
                if (lock == null) {
                    break;
                }
                String pwd = (String) eventBusBean.getData();
                if (TextUtils.isEmpty(pwd)) {
                    break;
                }
                // The password is only stored on the lock, not shown here, so the next password
                // screen opened from this one starts with it.
                lock.setLock_nokey_pwd((String) eventBusBean.getData());
                break;
            case 14005:
                if (lock == null) {
                    break;
                }
                String alias = ((String) eventBusBean.getData());
                if (TextUtils.isEmpty(alias)) {
                    break;
                }
                lock.setLock_alias(alias);
                lockAliasText.setText(alias);
                break;
        }
    }

    @Override
    public void setRootView() {
        // The unbind listener dereferences lock only when tapped, so reading the lock at the end
        // of this method is early enough.
        setContentView(R.layout.activity_lock_setting);
        unbindButton = (TextView) findViewById(R.id.text_bar_right);
        unbindButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new ConfirmDialog2(LockSettingActivity.this);
                }

                // Managers and other users get different warnings because the manager path also
                // resets the physical lock.
                if ("Y".equals(lock.getIs_manager())) {
                    dialog.setMessageAndShow(getStringByID(R.string.lockunbundling1));
                } else {
                    dialog.setMessageAndShow(getStringByID(R.string.lockunbundling2));
                }
                dialog.setConfirmText(getStringByID(R.string.lcokunbundling));
                dialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The confirm dialog closes before the loading dialog opens; every result
                        // path below dismisses the loading dialog again.
                        dialog.dismiss();
                        LoadingDialog.showWithMessage(LockSettingActivity.this, getStringByID(R.string.removethebinding));
                        // For a manager, the server delete is sent only from resetLock's success
                        // callback, so a failed Bluetooth reset never issues the DELETE.
                        if ("Y".equals(lock.getIs_manager())) {
                            BleLockManager.getInstance(getApplicationContext()).resetLock(LockSettingActivity.this, lock, new LockCallbacks.UnbindCallback() {
                                @Override
                                public void onFailure(String errorMsg) {
                                    // The reset callback is not assumed to be on the main thread,
                                    // so the dialog and toast are posted through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismissInstance();
                                            showToast(errorMsg);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    // An empty body, held final so the offline fallback can
                                    // serialise the same map.
                                    final Map<String, String> parNoKeys = new HashMap<>();
                                    // Targets the locks URL plus "/" and the uid; for example, uid
                                    // 42 gives <locks URL>/42.
                                    ZghlMClient.getInstance().okGoDelete(parNoKeys, ApiConfig.getLocksUrl() + "/" + lock.getLock_uid(), new ZghlStateListener() {
                                        @Override
                                        public void onError(int id, String msg) {
                                            // The lock has already been reset, so a network
                                            // failure stores the DELETE through DbService_NoNet
                                            // with the app token, JSON body, URL and method, and
                                            // the screen stays open with unbound still false.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.dismissInstance();
                                                    showToast(getStringByID(R.string.lock_nonet));
                                                    NoNetRequest request = new NoNetRequest();
                                                    request.setHead(ZghlMClient.getInstance().getAPPToken());
                                                    request.setMap(JSON.toJSON(parNoKeys).toString());
                                                    request.setUrl(ApiConfig.getLocksUrl() + "/" + lock.getLock_uid());
                                                    request.setRequesttype("DELETE");
                                                    new DbService_NoNet(LockSettingActivity.this).saveNoNetRequest(request);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onSuccess(int id, String msg) {
                                            LoadingDialog.dismissInstance();
                                            showToast(getStringByID(R.string.lcokunbundling_succ));
                                            // Set before finish, so onDestroy, which runs
                                            // afterwards, posts the session event.
                                            unbound = true;
                                            DbService_BluetooLock service = new DbService_BluetooLock(LockSettingActivity.this);
                                            List<BluetoothLockBean> bluetoothLockRequestList = service.getBluetoothLockRequestList();
                                            // The local lock table is cleared only when it holds
                                            // exactly one row; with a null list, no rows or
                                            // several rows nothing is deleted locally.
                                            if (bluetoothLockRequestList != null && bluetoothLockRequestList.size() == 1) {
                                                //删除所有
                                                service.deleteAllBluetoothLock();
                                            }
                                            EventBus.getDefault().post(new EventBusBean<>(0, 14004, null));
                                            finish();
                                        }
                                    });
                                }
                            });
                        } else {
                            // Non-managers skip the Bluetooth reset and only delete the server
                            // record; on failure the server message is shown and, unlike the
                            // manager path, nothing is stored through DbService_NoNet.
                            Map<String, String> params = new HashMap<>();
                            ZghlMClient.getInstance().okGoDelete(params, ApiConfig.getLocksUrl() + "/" + lock.getLock_uid(), new ZghlStateListener() {
                                @Override
                                public void onError(int id, String msg) {
                                    LoadingDialog.dismissInstance();
                                    showToast(msg);
                                }

                                @Override
                                public void onSuccess(int id, String msg) {
                                    LoadingDialog.dismissInstance();
                                    showToast(getStringByID(R.string.lcokunbundling_succ));
                                    // Same completion steps as the manager path: flag, single-row
                                    // table clear, 14004 event, finish.
                                    unbound = true;
                                    DbService_BluetooLock service = new DbService_BluetooLock(LockSettingActivity.this);
                                    List<BluetoothLockBean> bluetoothLockRequestList = service.getBluetoothLockRequestList();
                                    if (bluetoothLockRequestList != null && bluetoothLockRequestList.size() == 1) {
                                        //删除所有
                                        service.deleteAllBluetoothLock();
                                    }
                                    EventBus.getDefault().post(new EventBusBean<>(0, 14004, null));
                                    finish();
                                }
                            });
                        }


                    }
                });
            }
        });
        // initView and initData both dereference lock, so they depend on this method running
        // before them.
        lock = getIntent().getParcelableExtra("key");

    }


}
