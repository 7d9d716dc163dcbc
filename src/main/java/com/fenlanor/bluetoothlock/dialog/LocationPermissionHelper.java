/*
 * Lazily created singleton that asks for coarse location at runtime and reacts when the user
 * refuses. checkLocationPermission starts the request through PermissionUtils. On a denial, the
 * revoked check decides between an explanatory DialogPermission and a plain toast. Confirming that
 * dialog opens the app settings screen with REQUEST_CODE_LOCATION. A grant or a cancel of the
 * dialog does nothing.
 */
package com.fenlanor.bluetoothlock.dialog;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fenlanor.bluetoothlock.R;
import com.fenlanor.openui.dialog.DialogPermission;
import com.fenlanor.openui.utils.ActivityUtils;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;

import java.util.List;

/**
 * 位置权限请求辅助
 */
public class LocationPermissionHelper {

    private static LocationPermissionHelper instance;

    /**
     * Passed to ActivityUtils.openAppSettings when the user confirms the permission dialog.
     */
    public static final int REQUEST_CODE_LOCATION = 107;

    /**
     * Synchronized so that two threads making the first call at once cannot each create their own
     * instance.
     */
    public static final synchronized LocationPermissionHelper getInstance() {
        if (instance == null) {
            instance = new LocationPermissionHelper();
        }
        return instance;
    }

    /**
     * 弹出位置权限提示框
     *
     */
    private void requestLocationPermission(Activity activity) {
        // The dialog is built with the LOCAL permission type and uses the activity that made the
        // request.
        DialogPermission perDialog = new DialogPermission(activity, DialogPermission.PERMISSION_TYPE.LOCAL);
        perDialog.setListener(new DialogPermission.PermissionListener() {
            @Override
            public void onConfirm() {
                ActivityUtils.openAppSettings(activity, REQUEST_CODE_LOCATION);
            }

            @Override
            public void onCancel() {

            }
        });
        perDialog.showPermissionDialog();

    }

    /**
     * 动态判断权限
     */
    public void checkLocationPermission(FragmentActivity activity) {
        PermissionUtils.requestPermissionsActivity(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // The settings dialog appears only when isRevokedActivity reports the
                // coarse-location permission for this activity. Every other denial just shows a
                // toast saying the next step cannot be done.
                if (PermissionUtils.isRevokedActivity(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestLocationPermission(activity);
                } else {
                    ToastUtil.show(activity.getString(R.string.permission_ondenied_cant_do_next));
                }
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);

    }
}
