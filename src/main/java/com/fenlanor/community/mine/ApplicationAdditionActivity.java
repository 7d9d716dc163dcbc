/*
 * Builds a titled screen with four clickable rows (key, door, smart and NFC) and a permission
 * hint. initData hides the smart and NFC rows. initView looks up the views and routes every row's
 * clicks to onClick. onClick either starts another activity or calls the static AppCallbacks
 * hooks, and the door row first checks the location and Bluetooth permissions. AppCallbacks is
 * also called from initData and onDestroy.
 */
package com.fenlanor.community.mine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.mine.NFCActivity;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;

public class ApplicationAdditionActivity extends BaseTitleActivity implements View.OnClickListener {
    private LinearLayout keyLayout, doorLayout, smartLayout, nfcLayout;
    private TextView permissionText;
    protected static final int REQUEST_CODE = 0x0b;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mine_applica_addtion);
        setTitleText(getString(R.string.applicationaddition));
    }

    @Override
    public void initData() {
        // Relies on initView having already assigned smartLayout and nfcLayout; once they are
        // hidden, only the key and door rows can be tapped.
        AppCallbacks.onActivityStopped(ApplicationAdditionActivity.this);
        smartLayout.setVisibility(View.GONE);
        nfcLayout.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        keyLayout = (LinearLayout) findViewById(R.id.relat_key);
        doorLayout = (LinearLayout) findViewById(R.id.relat_door);
        smartLayout = (LinearLayout) findViewById(R.id.relat_smart);
        nfcLayout = (LinearLayout) findViewById(R.id.relat_nfc);
        permissionText = (TextView) findViewById(R.id.text_permisson);
        keyLayout.setOnClickListener(this);
        doorLayout.setOnClickListener(this);
        smartLayout.setOnClickListener(this);
        nfcLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relat_key://电子钥匙授权
                startAct(ApplyDoorKeyActivity.class);
                break;
            case R.id.relat_door:
                // AppCallbacks.onActivityPaused runs on every door tap, before any permission
                // check.
                AppCallbacks.onActivityPaused(ApplicationAdditionActivity.this);
                // Coarse location is checked first, and Bluetooth is looked at only once location
                // is granted. A user missing both is asked for location on this tap and for
                // Bluetooth on a later one.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // This class only ever makes the hint visible; nothing shown here hides it
                    // again.
                    permissionText.setVisibility(View.VISIBLE);
                    ToastUtil.show(getStringByID(R.string.permission_dialog_title_location), Toast.LENGTH_LONG);
                    PermissionManager.getInstance().requestCoarseLocationPermission(ApplicationAdditionActivity.this);
                } else {
                    if (PermissionUtils.isGrantedActivity(this, "android.permission.BLUETOOTH")) {
                        // With both permissions granted, isActivityBlocked picks the branch: true
                        // calls onActivityDestroyed, and false only shows the open_bluetooth
                        // toast.
                        if (AppCallbacks.isActivityBlocked(ApplicationAdditionActivity.this)) {
                            AppCallbacks.onActivityDestroyed(ApplicationAdditionActivity.this);
                        } else {
                            showToast(getStringByID(R.string.open_bluetooth));
                        }
                    } else {
                        permissionText.setVisibility(View.VISIBLE);
                        ToastUtil.show(getStringByID(R.string.permission_dialog_title_blue), Toast.LENGTH_LONG);
                        PermissionManager.getInstance().requestBluetoothPermission(ApplicationAdditionActivity.this);
                    }
                }
                break;
            case R.id.relat_smart:
                AppCallbacks.onActivityCreated(ApplicationAdditionActivity.this);
                break;
            case R.id.relat_nfc:
                startAct(NFCActivity.class);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AppCallbacks.onActivityResumed is called after super.onDestroy has already run.
        AppCallbacks.onActivityResumed(ApplicationAdditionActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish() directly, and super.onKeyDown is never called; every key, back
        // included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
