/*
 * Finishes the store button's fallback once storage permission is granted. It starts the in-app
 * download through the owning manager and closes the update dialog only for optional updates. A
 * denial does nothing.
 */
package com.fenlanor.community;

import com.fenlanor.openui.utils.PermissionManager;

class MarketPermissionCallback implements PermissionManager.PermissionCallback {
    final MarketClickListener listener;

    MarketPermissionCallback(MarketClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        MarketClickListener listener = this.listener;
        listener.owner.startUpdateDownload(listener.activity, listener.version, listener.size, listener.url, listener.md5);
        if (!listener.forceUpdate)
            listener.dialog.dismiss();
    }

    @Override
    public void onDenied() {
        // ignore
    }
}
