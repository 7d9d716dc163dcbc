package com.fenlanor.bluetoothlock.event.listener;

/**
 * 删除键盘密码结果
 */
public interface DeletePwdListener extends ResultListener {
}
