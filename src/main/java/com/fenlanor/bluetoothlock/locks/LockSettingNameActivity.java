/*
 * Edits a lock's alias, prefilled from the lock passed in the "key" extra. Saving asks for
 * confirmation and then PUTs lock_alias to the lock's server URL. On success it posts code 14005
 * with the new name, which the settings screen applies to its lock and label, and then it closes.
 */
package com.fenlanor.bluetoothlock.locks;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 锁名称
 **/
public class LockSettingNameActivity extends BaseTitleActivity implements View.OnClickListener {
    private EditText nameEdit;
    private BluetoothLockBean lock;
    private ConfirmDialog2 dialog;
    /**
     * Captured when Save is tapped and read later by the confirm callback and the 14005 payload,
     * so a second tap before confirming replaces it.
     */
    private String newName;

    /**
     * Back closes the screen directly; the return value still reports the key as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void initData() {
        nameEdit.setText(lock.getLock_alias());
    }

    @Override
    public void initView() {
        nameEdit = (EditText) findViewById(R.id.lockset_edit_lockname);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_lock_setting_name);
        setTitleText(getString(R.string.lockset_name));
        setRightTextColorAndClick(getStringByID(R.string.ser_save), R.color.btn_blue_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = nameEdit.getText().toString();
                // Only a null or zero-length name is rejected; a name made of spaces is sent as
                // is.
                if (TextUtils.isEmpty(newName)) {
                    showToast(getStringByID(R.string.lockuser_name_put));
                    return;
                }
                // Created once and reused; each tap replaces its confirm listener.
                if (dialog == null) {
                    dialog = new ConfirmDialog2(LockSettingNameActivity.this);
                }
                dialog.setMessageAndShow(getStringByID(R.string.issave_lockname));
                dialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        Map<String, String> params = new HashMap<>();
                        params.put("lock_alias", newName);
                        ZghlMClient.getInstance().okGoPUT(params, ApiConfig.getLocksUrl() + "/" + lock.getLock_uid(), new ZghlStateListener() {
                            @Override
                            public void onError(int id, String msg) {
                                LoadingDialog.dismissInstance();
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(int id, String msg) {
                                LoadingDialog.dismissInstance();
                                showToast(getStringByID(R.string.save_succ));
                                EventBus.getDefault().post(new EventBusBean<>(0, 14005, newName));
                                finish();
                            }
                        });
                    }
                });
            }
        });
        // initData dereferences lock, so it depends on this method running first.
        lock = getIntent().getParcelableExtra("key");
    }


    @Override
    public void onClick(View v) {
    }
}
