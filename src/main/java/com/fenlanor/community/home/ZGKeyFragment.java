/*
 * Key list fragment that adds Bluetooth lock handling to KeyFragment. Keys whose type is "lock"
 * get their own background, name and area text, plus an OpenDoorClickListener that starts the
 * unlock flow. AppCallbacks is initialised before the base data load, and debug output is switched
 * off on each resume. Failure messages get an extra dialog on top of the base behaviour.
 */
package com.fenlanor.community.home;

import android.text.TextUtils;

import com.fenlanor.community.R;
import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.dialog.OpenLockFailDialog;
import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.openui.dialog.AdDialog;
import com.fenlanor.openui.ui.main.KeyFragment;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class ZGKeyFragment extends KeyFragment {

    public static final synchronized ZGKeyFragment newInstance() {
        return new ZGKeyFragment();
    }

    protected static final int LOCK_KEY_TYPE = 11;

    @Override
    public void initData() {
        // AppCallbacks must be set up before the base class starts loading keys.
        AppCallbacks.init(getActivity());
        super.initData();
    }

    @Override
    public void onResume() {
        // Debug is turned off on every resume, before the base resume logic runs.
        AppCallbacks.setDebugEnabled(false);
        super.onResume();
    }


    @Override
    protected void convertOtherKey(ViewHolder viewHolder, DoorKeyInfo keyInfo, int position) {
        super.convertOtherKey(viewHolder, keyInfo, position);

        //如果是蓝牙锁,展示蓝牙锁图片和设置
        if (TextUtils.equals("lock", keyInfo.getKey_type())) {
            viewHolder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_key_bg_3);
            String alias = keyInfo.getLock_alias();
            // The alias falls back to the lock name. If both are empty, the name text set by the
            // superclass stays.
            if (TextUtils.isEmpty(alias)){
                alias = keyInfo.getLock_name();
            }

            if (!TextUtils.isEmpty(alias)){
                viewHolder.setText(R.id.text_name, alias);
            }
            viewHolder.setText(R.id.text_area_name, getStringById(R.string.bluetooth_lock_name));

            //点击开门
            viewHolder.setOnClickListener(R.id.img_key_bg, new OpenDoorClickListener(this,keyInfo,position,viewHolder));
        }
    }

    @Override
    public void openAllKeys() {
        startAct(ZGAllKeysActivity.class);
    }

    @Override
    public void showOpenFailDialog(String error_msg) {
        super.showOpenFailDialog(error_msg);
        // The base handling always runs. The OpenLockFailDialog is added only for a non-empty
        // message.
        if (!TextUtils.isEmpty(error_msg)) {
            OpenLockFailDialog openLockFailDialog = new OpenLockFailDialog(getActivity(), error_msg);
            openLockFailDialog.showDialog();
        }
    }


    final void showAdPopup(){
        AdDialog adDialog = new AdDialog(getActivity());
        adDialog.showDialog();
    }

}
