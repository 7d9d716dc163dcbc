/*
 * Extends the all-keys screen with Bluetooth lock keys. onGateListReady appends a lock group, and
 * onOtherKeyClick sends type-3 taps to openDoorNearby. That method checks location and then
 * Bluetooth permission, records the key's views in the grid arrays, starts the timeout and opening
 * animation, and begins the auth flow with an OpenDoorCallback. Results return on the UI thread
 * through finishKeyAnim and showOpenSuccessDialog.
 */
package com.fenlanor.community.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.DefaultAppCallbacks;
import com.fenlanor.community.R;
import com.fenlanor.community.dialog.OpenLockFailDialog;
import com.fenlanor.mclient.client.beans.AllKeysGateList;
import com.fenlanor.mclient.client.beans.AllKeysInfo;
import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.dialog.AdDialog;
import com.fenlanor.openui.ui.key.AllKeysActivity;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;

public class ZGAllKeysActivity extends AllKeysActivity {

    protected static final int REQUEST_CODE = 11;

    final void showOpenSuccessDialog() {
        AdDialog adDialog = new AdDialog(this);
        adDialog.showDialog();
    }

    private void openDoorNearby(View view, ImageView bgImageView, CustomCircleProgressBar progressBar,  int listPos, int childPos) {

        AppCallbacks.onActivityPaused(this);

        // Location is checked before Bluetooth; after requesting it the method returns, so the
        // user must tap the key again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show(getStringByID(R.string.permission_dialog_title_location), 1);
            PermissionManager.getInstance().requestCoarseLocationPermission(this);
            return;
        }
        if (PermissionUtils.isGrantedActivity(this, "android.permission.BLUETOOTH")) {
            if (AppCallbacks.isActivityBlocked(this)) {
                // Stored at [listPos][childPos], the same indices given to OpenDoorCallback as row
                // and column, so the result can be matched to this key.
                keyViews[listPos][childPos] = view;
                keyBgImages[listPos][childPos] = bgImageView;
                keyProgressBars[listPos][childPos] = progressBar;
                // Disabled before the open starts so repeat taps do not start a second flow.
                view.setEnabled(false);
                try {
                    // An out-of-range index or any failure in this block is logged rather than
                    // thrown.
                    DoorKeyInfo doorKeyInfo = gateList.get(listPos).getChildren().get(childPos);
                    doorKeyInfo.setOpen(false);
                    // The timeout starts before the animation and the auth flow.
                    startOpenTimeout(listPos, childPos, 12, getStringByID(R.string.opendoor_near));
                    playOpeningAnim(bgImageView, progressBar, 3);
                    openLockWithKey(doorKeyInfo, listPos, childPos, view);
                } catch (Exception e) {
                    LogUtil.e("BaseActivity", "Exception: " + e);
                }
            } else {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            ToastUtil.show(getStringByID(R.string.permission_dialog_title_blue), 1);
            PermissionManager.getInstance().requestBluetoothPermission(this);
        }

    }

    /**
     * 蓝牙开锁
     *
     * @param bean     钥匙信息
     * @param listPos  key列表position
     * @param childPos 子项position
     * @param view     开门view
     */
    private void openLockWithKey(DoorKeyInfo bean, int listPos, int childPos, View view) {
        // The lock version is formatted into a string that is passed to the auth flow with the
        // key's credentials and MAC.
        String time = DateFormatUtils.formatVersion(bean.getLock_version());

        DefaultAppCallbacks.getInstance().startAuthFlow(this, bean.getLock_uid(), time, bean.getLock_admin_pwd()
                , bean.getLock_key(), bean.getAes_key_str()
                , bean.getLock_mac(), new OpenDoorCallback(this, listPos, childPos));


    }

    @Override
    protected void onGateListReady(AllKeysInfo data) {
        // Adds the lock group only when both the lock list and its children are non-null, and
        // appends it after the existing groups.
        if (data.getLock_list() != null && data.getLock_list().getChildren() != null)
        {
            AllKeysGateList gateList = new AllKeysGateList(getStringByID(R.string.bluetooth_lock_name), data.getLock_list().getChildren(), 2);
            this.gateList.add(gateList);
        }
    }

    @Override
    public void onOtherKeyClick(int type, View view, ImageView imageView, CustomCircleProgressBar progressBar,int listPos, int childPos) {
        // Only type 3 is handled; other types are ignored here.
        if (type == 3) {  //蓝牙开门
            openDoorNearby(view, imageView, progressBar,listPos,childPos);
        }

    }

    @Override
    public void showOpenFailDialog(String message){
        super.showOpenFailDialog(message);
        if(!TextUtils.isEmpty(message)){
            OpenLockFailDialog mOpenLockFailDialog = new OpenLockFailDialog(this,message);
            mOpenLockFailDialog.showDialog(); //展示开锁失败弹窗
        }
    }


    @Override
    public void initView() {
        // Runs after the superclass sets up the view.
        super.initView();
        AppCallbacks.onActivityStopped(this);
    }
}
