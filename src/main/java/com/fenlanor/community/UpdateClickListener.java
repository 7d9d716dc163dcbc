/*
 * Handles the update dialog's direct-update button. It keeps the update details and dialog, shows
 * a storage-permission toast and asks for storage permission. The download itself starts only in
 * UpdatePermissionCallback.onGranted.
 */
package com.fenlanor.community;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;

class UpdateClickListener implements View.OnClickListener {
    final AppUpdateManager owner;
    final FragmentActivity activity;
    final String version;
    final String size;
    final String url;
    final String md5;
    final boolean forceUpdate;
    final AlertDialog dialog;

    UpdateClickListener(AppUpdateManager owner, FragmentActivity activity, String version, String size, String url, String md5, boolean forceUpdate, AlertDialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.version = version;
        this.size = size;
        this.url = url;
        this.md5 = md5;
        this.forceUpdate = forceUpdate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The toast is shown on every click, before the permission result arrives.
        ToastUtil.show(activity.getResources().getString(R.string.permission_dialog_title_storage), 1);
        PermissionManager.getInstance().requestStoragePermissions(activity, new UpdatePermissionCallback(this));
    }
}
