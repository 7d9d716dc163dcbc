package com.fenlanor.community.home;

/**
 * Success path, run on the UI thread.
 */
class OpenSuccessRunnable implements Runnable {

    final BluetoothOpenCallback callback;

    OpenSuccessRunnable(BluetoothOpenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        //开锁成功
        callback.listener.fragment.playOpenResult(callback.listener.position, true, 5, "");
        // Pull-to-refresh is turned back on, and only a successful open goes on to show the ad
        // popup.
        callback.listener.fragment.refreshLayout.setEnableRefresh(true);
        callback.listener.fragment.showAdPopup();
    }
}
