package com.fenlanor.community.home;

/**
 * Failure path, run on the UI thread. The lock's error code becomes the message shown.
 */
class OpenFailureRunnable implements Runnable {

    final BluetoothOpenCallback callback;
    final String message;

    OpenFailureRunnable(BluetoothOpenCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.listener.fragment.playOpenResult(callback.listener.position, false, 1, message);
        // Refresh is re-enabled just as on success, but no ad is shown.
        callback.listener.fragment.refreshLayout.setEnableRefresh(true);
    }
}
