package com.fenlanor.bluetoothlock.event.listener;

/**
 * 添加限时密码结果
 */
public interface PwdAddListener extends ResultListener {
}
