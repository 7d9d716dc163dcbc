/*
 * Looks up a hidden BluetoothDevice method by reflection on btClass and invokes it on device. Any
 * failure of the lookup or the call is thrown to the caller, and the method's Boolean result is
 * unboxed.
 */
package com.fenlanor.openui.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Calls BluetoothDevice methods that are not public API.
 */
public class BluetoothReflectUtils {

    /**
     * Confirms (or refuses) a pairing request without asking the user.
     */
    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm) throws Exception {
        Method method = btClass.getMethod("setPairingConfirmation", boolean.class);
        return (Boolean) method.invoke(device, confirm);
    }
}
