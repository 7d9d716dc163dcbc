/*
 * Gives one shared instance. Its startAuthFlow passes the lock's version, admin password, key, AES
 * key string and MAC to BleLockManager's openDoorWithoutBean together with the callback.
 */
package com.fenlanor.community;

import android.app.Activity;

import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;

/**
 * Opens a Bluetooth lock from the key data the server sent; the result goes to the callback.
 */
public class DefaultAppCallbacks {
    private static DefaultAppCallbacks instance;

    /**
     * Marked synchronized, so two threads calling it for the first time at once still get the same
     * instance.
     */
    public static synchronized DefaultAppCallbacks getInstance() {
        if (instance == null) instance = new DefaultAppCallbacks();
        return instance;
    }

    public void startAuthFlow(Activity activity, String lockUid, String lockVersion, String adminPwd, String lockKey,
                              String aesKeyStr, String lockMac, LockCallbacks.UnbindCallback callback) {
        BleLockManager.getInstance(activity).openDoorWithoutBean(activity, lockVersion, adminPwd, lockKey, aesKeyStr, lockMac, callback);
    }
}
