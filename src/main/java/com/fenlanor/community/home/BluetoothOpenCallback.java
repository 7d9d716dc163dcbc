/*
 * Receives the result of the lock flow started by OpenDoorClickListener and moves it onto the UI
 * thread of that listener's fragment's activity, wrapped in OpenFailureRunnable or
 * OpenSuccessRunnable. If posting throws, for example because the fragment has no activity and
 * getActivity returns null, the exception is only logged and the result is dropped.
 */
package com.fenlanor.community.home;

import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.mclient.client.utils.LogUtil;

class BluetoothOpenCallback implements LockCallbacks.UnbindCallback {

    final OpenDoorClickListener listener;

    BluetoothOpenCallback(OpenDoorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(String code) {
        try {
            // The runnable gets this callback, which gives it the listener and its fragment, and
            // the failure code unchanged.
            listener.fragment.getActivity().runOnUiThread(new OpenFailureRunnable(this, code));
        } catch (Exception e) {
            LogUtil.e("openBluelock", "Exception: " + e);
        }
    }

    @Override
    public void onSuccess() {
        try {
            listener.fragment.getActivity().runOnUiThread(new OpenSuccessRunnable(this));
        } catch (Exception e) {
            LogUtil.e("openBluelock", "Exception: " + e);
        }
    }
}
