/*
 * Runs when storage permission is granted after the direct-update button. It starts the in-app
 * download through the owning manager and closes the update dialog unless the update is forced. A
 * denial is ignored.
 */
package com.fenlanor.community;

import com.fenlanor.openui.utils.PermissionManager;

class UpdatePermissionCallback implements PermissionManager.PermissionCallback {
    final UpdateClickListener listener;

    UpdatePermissionCallback(UpdateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        UpdateClickListener listener = this.listener;
        listener.owner.startUpdateDownload(listener.activity, listener.version, listener.size, listener.url, listener.md5);
        if (!listener.forceUpdate)
            listener.dialog.dismiss();
    }

    @Override
    public void onDenied() {
        // ignore
    }
}
