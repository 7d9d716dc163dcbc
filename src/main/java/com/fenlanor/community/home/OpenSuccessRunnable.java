package com.fenlanor.community.home;

/**
 * Success path, run on the UI thread. Serves both OpenDoorCallback (all-keys screen) and
 * BluetoothOpenCallback (key fragment); run() takes the path of the callback it was made with.
 */
class OpenSuccessRunnable implements Runnable {
    final OpenDoorCallback callback;
    final BluetoothOpenCallback bluetoothCallback;

    OpenSuccessRunnable(OpenDoorCallback callback) {
        this.callback = callback;
        this.bluetoothCallback = null;

    }

    OpenSuccessRunnable(BluetoothOpenCallback callback) {
        this.callback = null;
        this.bluetoothCallback = callback;
    }

    @Override
    public void run() {
        if (bluetoothCallback != null) {
            BluetoothOpenCallback callback = bluetoothCallback;
            //开锁成功
            callback.listener.fragment.playOpenResult(callback.listener.position, true, 5, "");
            // Pull-to-refresh is turned back on, and only a successful open goes on to show the ad
            // popup.
            callback.listener.fragment.refreshLayout.setEnableRefresh(true);
            callback.listener.fragment.showAdPopup();
            return;
        }
        // Finishes the key animation as a success with code 5 before showing the success dialog.
        this.callback.activity.finishKeyAnim(this.callback.row, this.callback.col, true, 5,"");
        this.callback.activity.showOpenSuccessDialog();

    }
}
