/*
 * EventDispatcher.result maps Error.SUCCESS to onSuccess and any other Error to onFailure.
 */
package com.fenlanor.bluetoothlock.event.listener;

/**
 * 只有成功或失败的锁操作结果
 */
public interface ResultListener {
    void onSuccess();

    void onFailure();
}
