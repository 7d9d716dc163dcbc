/*
 * EventDispatcher swaps the SDK's argument order so that feature comes first.
 */
package com.fenlanor.bluetoothlock.event.listener;

/**
 * 锁特性与电量
 */
public interface ElectricityListener {
    void onSuccess(int feature, int electricQuantity);

    void onFailure();
}
