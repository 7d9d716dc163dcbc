/*
 * onSuccess fires once per reported enrollment step, so expect several calls.
 */
package com.fenlanor.bluetoothlock.event.listener;

/**
 * 添加指纹：step 1/2/3 录入进度，4 成功（带指纹编号），-1 失败
 */
public interface FingerprintAddListener {
    void onSuccess(int step, long fingerprintNo);

    void onFailure();
}
