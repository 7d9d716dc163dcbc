/*
 * Process-wide static flags; each starts false and keeps whatever value was last assigned.
 */
package com.fenlanor.bluetoothlock;

/**
 * 锁页面从哪里打开，由打开它们的页面设置；关闭时据此通知列表或首页刷新
 */
public class AppState {
    public static boolean openedFromList;
    public static boolean openedFromScan;
    public static boolean isLockSession;
    public static boolean isGatewaySession;
}
