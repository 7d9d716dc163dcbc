/*
 * Shows one lock's menu of functions. setRootView takes the lock from the "key" extra and sets the
 * title, initView sends six entries to onClick, and onClick opens the matching screen with the
 * same lock. EventBus messages keep the held lock up to date while the menu stays open, or close
 * the menu once the lock is unbound.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门锁：所选门锁的功能（临时密码、指纹、IC卡、授权、开门记录、设置），各以 "key" 带上这把锁打开
 */
public class LockMainActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * The only lock state here; later screens are opened with this bean, so updates from events
     * reach any screen opened after them.
     */
    private BluetoothLockBean lockBean;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_lock_main);
        lockBean = getIntent().getParcelableExtra("key");
        // The alias wins when set, otherwise the lock name is used; an empty alias counts as
        // unset.
        setTitleText(TextUtils.isEmpty(lockBean.getLock_alias()) ? lockBean.getLock_name() : lockBean.getLock_alias());
    }

    @Override
    public void initView() {
        findViewById(R.id.lockmain_password).setOnClickListener(this);
        findViewById(R.id.lockmain_finger).setOnClickListener(this);
        findViewById(R.id.lockmain_iccard).setOnClickListener(this);
        findViewById(R.id.lockmain_authorization).setOnClickListener(this);
        findViewById(R.id.lockmain_record).setOnClickListener(this);
        findViewById(R.id.lockmain_setting).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the five listed falls through to LockSettingActivity, which is how the
        // setting entry is handled.
        Class<?> screen = id == R.id.lockmain_password ? PasswordActivity.class
                : id == R.id.lockmain_finger ? FingerListActivity.class
                : id == R.id.lockmain_iccard ? ICcardListActivity.class
                : id == R.id.lockmain_authorization ? AuthorizationActivity.class
                : id == R.id.lockmain_record ? OpenDoorRecordActivity.class : LockSettingActivity.class;
        startActivity(new Intent(this, screen).putExtra("key", lockBean));
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // 14005: renamed in the settings; 14003: new keypad password; 14004: unbound, the lock is gone
        if (eventBusBean.getCode() == 14005 && !TextUtils.isEmpty((String) eventBusBean.getData())) {
            // Reached only with a non-empty String, so the title is never blanked; the held bean
            // is updated too, so screens opened afterwards get the new alias.
            lockBean.setLock_alias((String) eventBusBean.getData());
            setTitleText(lockBean.getLock_alias());
        } else if (eventBusBean.getCode() == 14003 && !TextUtils.isEmpty((String) eventBusBean.getData())) {
            // Nothing is shown for this; the new password only travels with the bean to screens
            // opened afterwards.
            lockBean.setLock_nokey_pwd((String) eventBusBean.getData());
        } else if (eventBusBean.getCode() == 14004) {
            finish();
        }
    }
}
