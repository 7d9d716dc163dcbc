/*
 * Card number arrives only on success; errors reach onFailure without detail.
 */
package com.fenlanor.bluetoothlock.event.listener;

/**
 * 添加 IC 卡：status 1 进入添加模式，2 已添加
 */
public interface AddCardListener {
    void onSuccess(int status, long cardId);

    void onFailure();
}
