/*
 * Reads the current battery state one second after the screen opens and turns it into a single
 * text report, shown through the base class's showHintDialog. onCreate registers a battery-change
 * receiver and schedules getBatteryInfo on the handler. getBatteryInfo pulls the sticky battery
 * intent and labels each field with the small mapping helpers. It then adds rough time estimates
 * and advice, and appends the text to result. onDestroy clears pending handler callbacks and
 * unregisters the receiver, so the delayed read cannot fire after the activity is gone.
 */
package com.syrator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.fenlanor.openui.R;

public class BatteryTestActivity extends BaseTestActivity {
    /**
     * Collects the text of every report getBatteryInfo builds, error reports included; the code
     * only appends to it and never clears it.
     */
    private StringBuilder result = new StringBuilder();
    private TextView mTextTitle, mTextMsg;
    /**
     * Created in onCreate on the main thread, so the delayed report runs on the UI thread and can
     * touch views and dialogs directly.
     */
    private Handler handler;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BatteryReceiver batteryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_battery);
        handler = new Handler();
        mTextTitle = (TextView) this.findViewById(R.id.text_title);
        mTextMsg = (TextView) this.findViewById(R.id.text_msg);
        mTextTitle.setText("电池检测");

        // 注册电池广播接收器
        batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // This registration is paired with the unregister in onDestroy; the receiver's onReceive
        // is empty, and the report reads the sticky broadcast on its own in getBatteryInfo.
        this.registerReceiver(batteryReceiver, filter);

        // Must come after the handler and text views are set up, because checkBattery writes to
        // mTextMsg and posts on handler.
        checkBattery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback, including the one-second report task,
            // so it cannot run against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (batteryReceiver != null) {
            this.unregisterReceiver(batteryReceiver);
        }
    }

    private void checkBattery() {
        mTextMsg.setText("正在检测电池...\n");
        // Shows a progress line first, then builds the report after a 1000 ms delay on the
        // main-thread handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBatteryInfo();
            }
        }, 1000);
    }

    private void getBatteryInfo() {
        StringBuilder batteryInfo = new StringBuilder();
        try {
            // Passing a null receiver registers nothing and only returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null when there is none; null leads to the failure
            // report below.
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent == null) {
                batteryInfo.append("× 无法获取电池信息\n");
                batteryInfo.append("\n=== 建议 ===\n");
                batteryInfo.append("× 系统服务异常");
                result.append(batteryInfo);
                showHintDialog("电池检测", batteryInfo.toString(), false, null);
                return;
            }

            // 获取电池电量
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Float division turns the raw level into a percentage; for example, level 45 with
            // scale 100 gives 45.0, which the %.1f format prints as "45.0".
            float batteryPct = (float) level / scale * 100;
            batteryInfo.append("当前电量：").append(String.format("%.1f", batteryPct)).append("%\n");

            // 获取充电状态
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String chargeStatus = getChargingStatus(status);
            batteryInfo.append("充电状态：").append(chargeStatus).append("\n");

            // 获取充电类型
            int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            String chargeType = getPowerSource(plugged);
            batteryInfo.append("电源类型：").append(chargeType).append("\n");

            // 获取电池温度
            int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 325 prints as 32.5°C; the -1
            // default marks a missing extra and skips both temperature lines.
            if (temperature != -1) {
                double temp = temperature / 10.0;
                batteryInfo.append("电池温度：").append(temp).append("°C\n");
                // The raw tenths value is passed, not temp, because getTemperatureStatus compares
                // against thresholds in tenths.
                String tempStatus = getTemperatureStatus(temperature);
                batteryInfo.append("温度状态：").append(tempStatus).append("\n");
            }

            // 获取电池电压
            int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            if (voltage != -1) {
                batteryInfo.append("电池电压：").append(voltage).append(" mV\n");
            }

            // 获取电池技术信息
            String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            batteryInfo.append("电池技术：").append(technology != null ? technology : "未知").append("\n");

            // 获取电池健康状态 - 只在Android 9.0及以上版本使用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                String healthStatus = getBatteryHealth(health);
                batteryInfo.append("电池健康：").append(healthStatus).append("\n");
            }

            // 计算预计使用时间
            if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
                batteryInfo.append("\n=== 放电信息 ===\n");
                if (batteryPct > 20) {
                    // 粗略估算：每1%电量约使用3分钟
                    int estimatedMinutes = (int) (batteryPct * 3);
                    int hours = estimatedMinutes / 60;
                    batteryInfo.append("预计可用：约 ").append(hours).append(" 小时\n");
                } else {
                    batteryInfo.append("⚠ 电量较低，请及时充电\n");
                }
            } else {
                batteryInfo.append("\n=== 充电信息 ===\n");
                batteryInfo.append("✓ 正在充电中\n");
                if (batteryPct < 100) {
                    // 粗略估算：充电从0到100%约需250分钟
                    int chargeMinutes = (int) ((100 - batteryPct) * 2.5);
                    batteryInfo.append("预计充满还需：约 ").append(chargeMinutes).append(" 分钟\n");
                } else {
                    batteryInfo.append("电池已充满 ✓\n");
                }
            }

            // 健康建议
            batteryInfo.append("\n=== 建议 ===\n");
            // Bands are 80 and above for plenty, 20 up to just under 80 for moderate, and below 20
            // for low; exactly 20.0 counts as moderate.
            if (batteryPct >= 80) {
                batteryInfo.append("✓ 电量充足").append("\n");
            } else if (batteryPct >= 20) {
                batteryInfo.append("△ 电量适中，建议准备充电器").append("\n");
            } else {
                batteryInfo.append("⚠ 电量不足，请立即充电").append("\n");
            }

            // Uses the same tenths scale: above 450 means over 45.0°C, and below 100 means under
            // 10.0°C.
            if (temperature > 450) {
                batteryInfo.append("⚠ 电池温度过高，请停止使用并冷却").append("\n");
            } else if (temperature < 100) {
                batteryInfo.append("⚠ 电池温度过低，请在温暖环境使用").append("\n");
            } else {
                batteryInfo.append("✓ 电池温度正常").append("\n");
            }

            // Voltage is in millivolts, and anything outside 3400 to 4200 mV inclusive is flagged;
            // for example, 4250 mV warns while 3800 mV passes.
            if (voltage > 4200 || voltage < 3400) {
                batteryInfo.append("⚠ 电池电压异常，建议检查电池").append("\n");
            } else {
                batteryInfo.append("✓ 电池电压正常").append("\n");
            }

            result.append(batteryInfo);
            // The success path passes true as the third argument to showHintDialog, and both
            // failure paths pass false.
            showHintDialog("电池检测", batteryInfo.toString(), true, null);

        } catch (Exception e) {
            e.printStackTrace();
            batteryInfo.append("\n检测过程发生错误：").append(e.getMessage());
            batteryInfo.append("\n\n=== 建议 ===\n");
            batteryInfo.append("× 检测失败，请重试");
            result.append(batteryInfo);
            showHintDialog("电池检测", batteryInfo.toString(), false, null);
        }
    }

    /**
     * Maps EXTRA_STATUS constants to labels; -1 and any unlisted value become 未知.
     */
    private String getChargingStatus(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "充电中";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "放电中";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "已充满";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "未充电";
            default:
                return "未知";
        }
    }

    /**
     * Only the exact AC, USB or wireless values get a label; 0, -1 and any other value read as no
     * power source.
     */
    private String getPowerSource(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "交流电源 (充电器)";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB 端口";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "无线充电";
            default:
                return "未连接电源";
        }
    }

    /**
     * Unlisted health codes, such as -1, fall through to the default label.
     */
    private String getBatteryHealth(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "良好 ✓";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "过热 ⚠";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "损坏 ×";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "过压 ⚠";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "故障 ×";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "过冷 ⚠";
            default:
                return "未知";
        }
    }

    /**
     * Works in tenths of a degree and checks from hottest to coldest: 360 (36.0°C) is high, 150
     * (15.0°C) is low, and 200 to 350 inclusive is normal.
     */
    private String getTemperatureStatus(int temperature) {
        if (temperature > 450) {
            return "过热 ⚠";
        } else if (temperature > 350) {
            return "偏高 △";
        } else if (temperature < 100) {
            return "过冷 ⚠";
        } else if (temperature < 200) {
            return "偏低 △";
        } else {
            return "正常 ✓";
        }
    }

    // 电池广播接收器
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 暂时不做特殊处理
        }
    }
}
