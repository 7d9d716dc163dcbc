/*
 * Receives the lock SDK's result for a key pressed on the all-keys screen and hands it to the UI
 * thread, keeping the key's row and column so the result animation lands on that key.
 */
package com.fenlanor.community.home;

import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.mclient.client.utils.LogUtil;

class OpenDoorCallback implements LockCallbacks.UnbindCallback {
    final ZGAllKeysActivity activity;
    final int row;
    final int col;


    OpenDoorCallback(ZGAllKeysActivity Activity, int Row, int Col) {
        this.activity = Activity;
        this.row = Row;
        this.col = Col;
    }

    @Override
    public void onFailure(String msg) {

        try {
            // Any exception from posting is logged instead of propagating into the lock SDK.
            activity.runOnUiThread(new OpenFailureRunnable(this, msg));

        } catch (Exception e) {

            LogUtil.e("BaseActivity", "Exception: " + e);
        }

    }

    @Override
    public void onSuccess() {

        activity.runOnUiThread(new OpenSuccessRunnable(this));

    }
}
