/*
 * Groups the result callbacks for lock operations as nested interfaces; the outer class only
 * serves as a namespace and holds no state.
 */
package com.fenlanor.bluetoothlock.callback;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

/**
 * BleLockManager 各操作的结果回调，可能在蓝牙线程回调
 */
public class LockCallbacks {

    public interface ScanDeviceCallback {
        void onDeviceFound(ExtendedBluetoothDevice device);
    }

    /**
     * onSuccess 的参数依次对应添加管理员时锁返回的数据
     */
    public interface AddAdminCallback {
        void onSuccess(ExtendedBluetoothDevice device, String lockVersion, String adminPassword, String lockKey,
                       String noKeyPassword, String deletePassword, String electricQuantity, long unlockDate,
                       String aesKey, int specialValue, String modelNum, String hardwareVersion, String firmwareVersion);

        void onError(String error);
    }

    /**
     * Unbinding reports failure through onFailure rather than onError, unlike the other callbacks
     * here.
     */
    public interface UnbindCallback {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * step 1/2/3 为录入进度，4 添加成功（fingerprintNo 为锁内指纹编号），-1 添加失败
     */
    public interface FingerprintCallback {
        void onProgress(int step, long fingerprintNo);

        void onError(String error);
    }

    /**
     * status 1 锁进入添加模式，2 已添加（cardId 为卡号）
     */
    public interface AddCardCallback {
        void onResult(int status, long cardId);

        void onError(String error);
    }

    /**
     * onSuccess carries the new keypad password itself.
     */
    public interface PwdChangeCallback {
        void onSuccess(String password);

        void onError(String error);
    }

    /**
     * Arguments come feature first, then electric quantity, matching ElectricityListener rather
     * than the order of the SDK's onSearchDeviceFeature.
     */
    public interface FeatureCallback {
        void onSuccess(int feature, int electricQuantity);

        void onError(String error);
    }

    /**
     * Catch-all callback whose success carries one string; its meaning depends on the operation
     * that was started.
     */
    public interface LockCallback {
        void onSuccess(String result);

        void onError(String error);
    }
}
