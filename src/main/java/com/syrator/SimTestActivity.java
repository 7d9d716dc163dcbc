/*
 * Checks the SIM card once READ_PHONE_STATE is held, requesting it first if needed and finishing
 * the activity if it is refused. After a one-second delay on a main-thread Handler, getSimInfo
 * reads the SIM state from TelephonyManager and builds a report for that state. The report can
 * include operator, country, identifiers and network type, plus advice lines. Each report is
 * appended to result and shown through showHintDialog. onDestroy clears the handler, so a check
 * still pending when the screen closes never runs.
 */
package com.syrator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.openui.R;

public class SimTestActivity extends BaseTestActivity {
    /**
     * Ties the permission request to its answer in onRequestPermissionsResult; any other request
     * code is ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1003;
    
    private TextView mTextTitle;
    private TextView mTextMsg;
    /**
     * Collects every report text that getSimInfo produces, across all of its branches.
     */
    private StringBuilder result = new StringBuilder();
    private Handler handler;
    private TelephonyManager telephonyManager;

    /**
     * 检查必要的权限
     */
    private boolean checkPermissions() {
        // Only READ_PHONE_STATE is checked; no other permission gates the test.
        int phoneResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        return phoneResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 开始检测 SIM 卡状态
     */
    private void checkSim() {
        mTextMsg.setText("正在检测 SIM 卡状态...\n");
        
        // The delayed runnable runs on the handler built in onCreate, so checkSim must not be
        // called before onCreate has set handler and mTextMsg.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSimInfo();
            }
        }, 1000);
    }
    
    /**
     * 将网络类型代码转换为可读的网络类型名称
     */
    private String getNetworkTypeName(int networkType) {
        // Codes not listed here, such as NETWORK_TYPE_UNKNOWN (0), fall to the default and print
        // as "未知 (0)".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS (2G)";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE (2G)";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS (3G)";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA (2G)";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO-0 (3G)";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO-A (3G)";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA (3G)";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA (3G)";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA (3G)";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE (4G)";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD (3G)";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP (3G)";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM (2G)";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD-SCDMA (3G)";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "WLAN";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR (5G)";
            default:
                return "未知 (" + networkType + ")";
        }
    }

    /**
     * 获取 SIM 卡信息
     */
    private void getSimInfo() {
        // Without a telephony manager there is nothing to read. The reason goes into the message
        // view and into a dialog called with false, unlike the true used for every report below.
        if (telephonyManager == null) {
            mTextMsg.append("电话管理器不可用");
            showHintDialog("SIM 卡检测", "电话管理器不可用\n请点击合格/不合格", false, null);
            return;
        }

        StringBuilder testResult = new StringBuilder();
        
        // Any exception from the telephony calls below lands in the catch, which still produces a
        // report and a dialog. A thrown check therefore never leaves the screen without a result.
        try {
            // 1. 检查 SIM 卡状态
            int simState = telephonyManager.getSimState();
            String simStateStr = getSimStateString(simState);
            testResult.append("SIM 卡状态：").append(simStateStr).append("\n");
            
            // 2. 根据状态显示不同信息
            if (simState == TelephonyManager.SIM_STATE_READY) {
                testResult.append("✓ SIM 卡正常\n\n");
                
                // 3. Android 10+ 无法读取敏感信息,只显示公开信息
                String iccid = "";
                String imsi = "";
                String imei = "";
                
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Android 10 以下可以尝试读取，无权限时后续项不再读取
                    try {
                        // The three reads run in this order, so a SecurityException on one leaves
                        // it and every later value empty while earlier ones keep what they read.
                        imsi = telephonyManager.getSubscriberId();
                        iccid = telephonyManager.getSimSerialNumber();
                        imei = telephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                    }
                } else {
                    // Android 10+ 敏感信息无法读取
                    iccid = "";
                    imsi = "";
                    imei = "";
                }
                
                // 4. 获取公开信息
                String operatorName = telephonyManager.getSimOperatorName();
                String countryIso = telephonyManager.getSimCountryIso();
                
                testResult.append("运营商：").append(TextUtils.isEmpty(operatorName) ? "未知" : operatorName).append("\n");
                // The country code is shown upper-cased, so "cn" prints as "CN"; an empty value
                // prints 未知 instead.
                testResult.append("国家代码：").append(TextUtils.isEmpty(countryIso) ? "未知" : countryIso.toUpperCase()).append("\n");
                
                // 5. 显示 SIM 卡信息
                if (!TextUtils.isEmpty(iccid)) {
                    testResult.append("ICCID: ").append(iccid).append("\n");
                } else {
                    testResult.append("ICCID: Android 10+ 无法读取\n");
                }
                
                if (!TextUtils.isEmpty(imsi)) {
                    // Of the three identifiers, only the IMSI goes through maskSensitiveInfo;
                    // ICCID and IMEI are appended as read.
                    testResult.append("IMSI: ").append(maskSensitiveInfo(imsi)).append("\n");
                } else {
                    testResult.append("IMSI: Android 10+ 无法读取\n");
                }
                
                if (!TextUtils.isEmpty(imei)) {
                    testResult.append("IMEI: ").append(imei).append("\n");
                } else {
                    testResult.append("IMEI: Android 10+ 无法读取\n");
                }
                
                // 6. 检查网络类型
                int networkType = telephonyManager.getNetworkType();
                String networkTypeStr = getNetworkTypeName(networkType);
                testResult.append("\n网络类型：").append(networkTypeStr).append("\n");
                
                // 7. 总结
                testResult.append("\n=== 建议 ===\n");
                testResult.append("✓ SIM 卡状态正常\n");
                
                // The operator line is added only when a name came back; the other summary lines
                // are unconditional in this branch.
                if (!TextUtils.isEmpty(operatorName)) {
                    testResult.append("✓ 已成功识别运营商\n");
                }
                
                testResult.append("✓ 可以正常使用移动网络服务");
                
                // Every branch ends the same way: append the report to result, then show it in a
                // dialog called with true.
                result.append(testResult);
                showHintDialog("SIM 卡检测", testResult.toString(), true, null);
                
            } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                testResult.append("\n× 未检测到 SIM 卡\n");
                testResult.append("\n=== 建议 ===\n");
                testResult.append("× 请检查 SIM 卡是否正确插入\n");
                testResult.append("× 尝试重新插拔 SIM 卡\n");
                testResult.append("× 检查 SIM 卡是否损坏");
                result.append(testResult);
                showHintDialog("SIM 卡检测", testResult.toString(), true, null);
            } else if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
                testResult.append("\n⚠ 需要输入 PIN 码解锁\n");
                testResult.append("\n=== 建议 ===\n");
                testResult.append("⚠ 请输入正确的 PIN 码\n");
                testResult.append("⚠ 如忘记 Pin 码，请联系运营商获取 PUK 码");
                result.append(testResult);
                showHintDialog("SIM 卡检测", testResult.toString(), true, null);
            } else if (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                testResult.append("\n⚠ 需要输入 PUK 码解锁\n");
                testResult.append("\n=== 建议 ===\n");
                testResult.append("⚠ SIM 卡已被锁定，请输入 PUK 码\n");
                testResult.append("⚠ PUK 码可向运营商索取\n");
                testResult.append("⚠ 连续输错 10 次 PUK 码会导致 SIM 卡报废");
                result.append(testResult);
                showHintDialog("SIM 卡检测", testResult.toString(), true, null);
            } else if (simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
                testResult.append("\n⚠ 网络被锁定\n");
                testResult.append("\n=== 建议 ===\n");
                testResult.append("⚠ 设备可能被网络运营商锁定\n");
                testResult.append("⚠ 请联系设备供应商或运营商解锁");
                result.append(testResult);
                showHintDialog("SIM 卡检测", testResult.toString(), true, null);
            } else {
                testResult.append("\n× SIM 卡状态异常\n");
                testResult.append("\n=== 建议 ===\n");
                testResult.append("× SIM 卡状态未知 (").append(simStateStr).append(")\n");
                testResult.append("× 请重启设备后重试\n");
                testResult.append("× 如问题持续，请联系运营商");
                result.append(testResult);
                showHintDialog("SIM 卡检测", testResult.toString(), true, null);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception has no message, StringBuilder appends the text "null" here.
            testResult.append("\n检测过程发生错误：").append(e.getMessage()).append("\n\n");
            testResult.append("=== 建议 ===\n");
            testResult.append("× 检测失败，请重试\n");
            testResult.append("× 确保已授予所有必要权限");
            result.append(testResult);
            showHintDialog("SIM 卡检测", testResult.toString(), true, null);
        }
    }
    
    /**
     * 将 SIM 状态码转换为可读的状态字符串
     */
    private String getSimStateString(int state) {
        // Only the five listed states get their own text; any other code keeps its number in the
        // text so it can still be told apart.
        switch (state) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "未插入 SIM 卡";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "需要 PIN 码解锁";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "需要 PUK 码解锁";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "网络已锁定";
            case TelephonyManager.SIM_STATE_READY:
                return "正常";
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return "未知状态";
            default:
                return "未知状态 (" + state + ")";
        }
    }

    /**
     * 脱敏敏感信息
     */
    private String maskSensitiveInfo(String info) {
        // getSimInfo only passes non-empty values, so this branch is reached only by other
        // callers.
        if (TextUtils.isEmpty(info)) {
            return "无法读取";
        }
        // Values of up to four characters are returned unmasked.
        if (info.length() <= 4) {
            return info;
        }
        // 显示前6位,后面用*代替
        String prefix = info.substring(0, Math.min(info.length(), 6));
        return prefix + "***";
    }

    /**
     * 请求必要的权限
     */
    private void requestPermissions() {
        String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE};
        // The user's answer arrives asynchronously in onRequestPermissionsResult, which starts
        // checkSim only on a grant.
        ActivityCompat.requestPermissions(this, perms, PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sim);
        
        // The handler is created before checkSim can run, because checkSim posts to it straight
        // away.
        handler = new Handler();
        // The application context is used to look up the telephony service; the result may be
        // null, which getSimInfo handles.
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextMsg = (TextView) findViewById(R.id.text_msg);

        mTextTitle.setText("SIM 卡检测");
        
        // 检查权限
        if (checkPermissions()) {
            // The views are found before this call because checkSim writes to mTextMsg
            // immediately.
            checkSim();
        } else {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops the delayed getSimInfo, so it cannot show a
            // dialog after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is read. An empty array, as when the request is cancelled,
            // counts as a refusal and finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
                checkSim();
            } else {
                Toast.makeText(this, "需要电话权限才能检测 SIM 卡", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
