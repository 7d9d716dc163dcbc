package com.fenlanor.community.home;

/**
 * Failure path, run on the UI thread. The lock's error code becomes the message shown. Serves both
 * OpenDoorCallback and BluetoothOpenCallback; run() takes the path of the callback it was made with.
 */
class OpenFailureRunnable implements Runnable {
    final OpenDoorCallback callback;
    final BluetoothOpenCallback bluetoothCallback;
    final String message;

    OpenFailureRunnable(OpenDoorCallback callback, String str) {
        this.callback = callback;
        this.bluetoothCallback = null;
        this.message = str;

    }

    OpenFailureRunnable(BluetoothOpenCallback callback, String message) {
        this.callback = null;
        this.bluetoothCallback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (bluetoothCallback != null) {
            BluetoothOpenCallback callback = bluetoothCallback;
            callback.listener.fragment.playOpenResult(callback.listener.position, false, 1, message);
            // Refresh is re-enabled just as on success, but no ad is shown.
            callback.listener.fragment.refreshLayout.setEnableRefresh(true);
            return;
        }
        // Passes the lock's failure message on so finishKeyAnim can report it.
        this.callback.activity.finishKeyAnim(this.callback.row, this.callback.col, false, 1,this.message);


    }
}
