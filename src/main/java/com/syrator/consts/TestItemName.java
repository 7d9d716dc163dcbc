/*
 * Collects the display labels of every hardware test item as String constants on one interface.
 * Callers refer to them as TestItemName.X or by implementing the interface. Each value is
 * user-facing text, not a key, so changing one changes what is shown.
 */
package com.syrator.consts;

public interface TestItemName {

    String MIC_TEST = "麦克风";
    String VOICE_TEST = "喇叭";
    String SCREEN_TEST = "屏幕";
    String TOUCH_TEST = "触摸";
    String BLUETOOTH_TEST = "蓝牙";
    String BATTERY_TEST = "电池";
    String CAMERA_TEST = "摄像头";
    String VIBRATOR_TEST = "振动器";
    String N4G_TEST = "4G/5G";
    String SIM_TEST = "SIM卡";
    String ID_CARD_TEST = "刷身份证";
    String WIFI = "WIFI";
    String GPS_TEST = "GPS";
    String NETWORK_TEST = "网络";
    String CARD_TEST = "刷卡";
    String PUSH_IN_OUT_TEST = "Push-in/out 口";
    String ALARM_TEST = "防拆报警";
    String L_HIGH_TRIGGER_TEST = "L+ 口和 high-trigger 口";
    String AGING_TEST = "老化测试";

}
