/*
 * Runs a one-shot mobile network check and shows the findings as a text report in a hint dialog.
 * onCreate starts the check at once when the phone-state and network-state permissions are held,
 * plus fine location from Android 10. Otherwise it requests them and lets
 * onRequestPermissionsResult either start the check or close the screen. checkNetwork waits 1.5
 * seconds on the shared Handler, then getNetworkInfo builds the report from ConnectivityManager
 * and TelephonyManager, with helpers that map type codes to labels and dBm values to grades. A
 * -999 from getSignalStrength marks an unknown reading, and each report is also appended to the
 * result buffer.
 */
package com.syrator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.openui.R;

import java.util.List;

public class Network4G5GTestActivity extends BaseTestActivity {

    /**
     * Ties requestPermissions to onRequestPermissionsResult; the callback ignores any other
     * request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1004;

    private TextView mTextTitle;
    private TextView mTextMsg;

    /**
     * Collects each report text getNetworkInfo produces, on the success, no-connection and
     * exception paths alike; nothing here clears it.
     */
    private StringBuilder result = new StringBuilder();
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    /**
     * Created in onCreate before checkNetwork can post to it, and emptied in onDestroy so the
     * delayed check cannot fire after the screen is gone.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_4g5g);

        handler = new Handler();
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextMsg = (TextView) findViewById(R.id.text_msg);

        mTextTitle.setText("4G/5G 网络检测");

        // The set tested here is the same set requestPermissions asks for, so a fully granted
        // request leads back to checkNetwork.
        if (checkPermissions()) {
            checkNetwork();
        } else {
            requestPermissions();
        }
    }

    private void checkNetwork() {
        // Shown while the delayed check is pending, and left in place until the report dialog
        // appears.
        mTextMsg.setText("正在检测移动网络...\n");
        
        // After 1.5 seconds getNetworkInfo runs on the main thread through the handler created in
        // onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNetworkInfo();
            }
        }, 1500);
    }

    /**
     * 检查所需权限是否授予
     */
    private boolean checkPermissions() {
        // Both permissions are needed on every API level; from Q fine location is also required,
        // matching the location checks that getSignalStrength and the cell-info block make before
        // calling getAllCellInfo.
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int networkStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        
        // Android 10+ 还需检查位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            return phoneStatePermission == PackageManager.PERMISSION_GRANTED
                    && networkStatePermission == PackageManager.PERMISSION_GRANTED
                    && locationPermission == PackageManager.PERMISSION_GRANTED;
        }
        
        return phoneStatePermission == PackageManager.PERMISSION_GRANTED
                && networkStatePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求所有必需权限
     */
    private void requestPermissions() {
        // Builds the same list that checkPermissions tests, with fine location added only on Q and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_NETWORK_STATE
                    },
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 获取网络信息
     */
    private void getNetworkInfo() {
        // Holds the report for this run only; whichever path ends the method copies it into result
        // and shows it as the dialog message.
        StringBuilder msg = new StringBuilder();

        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            
            // A null or disconnected active network ends the check with fixed advice text and
            // false as the dialog's third argument.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                msg.append("× 当前无网络连接\n");
                msg.append("\n=== 建议 ===\n");
                msg.append("× 请检查是否插入 SIM 卡\n");
                msg.append("× 确认数据流量已开启\n");
                msg.append("× 检查是否处于飞行模式");
                result.append(msg);
                showHintDialog("4G/5G 网络检测", msg.toString(), false, null);
                return;
            }

            // 检查电话权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without phone-state permission the method returns without any dialog, so the
                // pending status text stays on screen.
                return;
            }

            // 获取网络类型
            int networkType = telephonyManager.getNetworkType();
            // Unknown codes still get a label carrying the raw number, so the report always has a
            // type line.
            String networkTypeName = getNetworkTypeName(networkType);
            
            msg.append("网络类型：").append(networkTypeName).append("\n");
            
            // 获取运营商信息
            String operatorName = telephonyManager.getNetworkOperatorName();
            String networkOperator = telephonyManager.getSimOperatorName();
            // Empty or null operator names print as the unknown label rather than a blank.
            msg.append("网络运营商：").append(TextUtils.isEmpty(operatorName) ? "未知" : operatorName).append("\n");
            msg.append("SIM 运营商：").append(TextUtils.isEmpty(networkOperator) ? "未知" : networkOperator).append("\n");
            
            // 获取信号强度
            int signalStrength = getSignalStrength();
            // A missing reading prints here as -999 dBm, while getSignalLevel turns the same value
            // into the unknown grade.
            msg.append("信号强度：").append(signalStrength).append(" dBm\n");
            msg.append("信号等级：").append(getSignalLevel(signalStrength)).append("\n");
            
            // 判断是否为 4G/5G 网络
            boolean is4G = is4GNetwork(networkType);
            // is5G is tested first below, so 5G wins over 4G; the two code sets shown do not
            // overlap.
            boolean is5G = is5GNetwork(networkType);
            
            msg.append("\n=== 网络代际 ===\n");
            if (is5G) {
                msg.append("✓ 当前连接 5G 网络\n");
            } else if (is4G) {
                msg.append("✓ 当前连接 4G 网络\n");
            } else {
                msg.append("△ 当前连接 ").append(networkTypeName).append("\n");
            }
            
            // 获取基站信息
            msg.append("\n=== 基站信息 ===\n");
            // getAllCellInfo is called only with fine-location permission; without it the section
            // prints that location permission is needed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
                if (cellInfos != null && !cellInfos.isEmpty()) {
                    // The count covers every reported cell, but the loop lists at most three, so
                    // with five cells the line says 5 and three bullets follow.
                    msg.append("可用基站数：").append(cellInfos.size()).append("\n\n");
                    
                    for (int i = 0; i < Math.min(cellInfos.size(), 3); i++) {
                        CellInfo cellInfo = cellInfos.get(i);
                        msg.append("• ");
                        
                        // Each entry is labelled by its CellInfo subclass, tested in this order,
                        // and an unmatched subclass is printed as an unknown cell type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (cellInfo instanceof CellInfoNr) {
                                CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                                msg.append("5G NR [PCI: ").append(cellInfoNr.getCellIdentity()).append("]\n");
                            } else if (cellInfo instanceof CellInfoLte) {
                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                msg.append("4G LTE [PCI: ").append(cellInfoLte.getCellIdentity().getPci()).append("]\n");
                            } else if (cellInfo instanceof CellInfoCdma) {
                                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                                msg.append("CDMA [NID: ").append(cellInfoCdma.getCellIdentity().getNetworkId()).append("]\n");
                            } else if (cellInfo instanceof CellInfoGsm) {
                                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                                msg.append("GSM [CID: ").append(cellInfoGsm.getCellIdentity().getCid()).append("]\n");
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoWcdma) {
                                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                                msg.append("WCDMA [PCI: ").append(cellInfoWcdma.getCellIdentity().getPsc()).append("]\n");
                            } else {
                                msg.append("未知类型基站\n");
                            }
                        }
                    }
                } else {
                    msg.append("无法获取基站信息\n");
                }
            } else {
                msg.append("需要位置权限才能获取基站信息\n");
            }
            
            // 网络连接状态
            msg.append("\n=== 连接状态 ===\n");
            // This section reuses the NetworkInfo fetched at the start of the method rather than
            // querying again.
            msg.append("连接类型：").append(getConnectionTypeName(activeNetwork.getType())).append("\n");
            msg.append("连接状态：").append(activeNetwork.getState() == NetworkInfo.State.CONNECTED ? "已连接 ✓" : "未连接 ×").append("\n");
            msg.append("漫游状态：").append(activeNetwork.isRoaming() ? " roaming ⚠" : "本地 ✓").append("\n");
            
            msg.append("\n=== 建议 ===\n");
            // The 5G and 4G advice lines grade the signal only when a reading exists, mirroring
            // the -999 check in getSignalLevel.
            if (is5G) {
                msg.append("✓ 已连接 5G 网络，可享受高速上网\n");
                msg.append("✓ 信号强度：").append(signalStrength == -999 ? "未知" : getSignalSuggestion(signalStrength)).append("\n");
            } else if (is4G) {
                msg.append("✓ 已连接 4G 网络，网络状况良好\n");
                msg.append("✓ 信号强度：").append(signalStrength == -999 ? "未知" : getSignalSuggestion(signalStrength)).append("\n");
            } else {
                msg.append("△ 当前网络类型为 ").append(networkTypeName).append("\n");
                msg.append("△ 如需更快的网络速度，建议切换到 4G/5G 网络\n");
            }
            
            // The warning needs a real reading below -110. At -110 the signal is graded poor with
            // no warning, while -111 gets the lowest grade and the warning.
            if (signalStrength != -999 && signalStrength < -110) {
                msg.append("⚠ 信号较弱，建议移动到开阔区域或靠近窗户\n");
            }

            result.append(msg);
            // true is passed only on this success path; the no-connection and exception paths pass
            // false.
            showHintDialog("4G/5G 网络检测", msg.toString(), true, null);
        } catch (Exception e) {
            e.printStackTrace();
            msg.append("\n检测过程发生错误：").append(e.getMessage()).append("\n");
            msg.append("\n=== 建议 ===\n");
            msg.append("× 检测失败，请重试\n");
            msg.append("× 确保已授予所有必要权限");
            result.append(msg);
            showHintDialog("4G/5G 网络检测", msg.toString(), false, null);
        }
    }

    /**
     * 获取网络类型名称
     */
    private String getNetworkTypeName(int networkType) {
        // Maps TelephonyManager type codes to a name with a generation tag; an unlisted code falls
        // to the default, so 99 becomes the unknown label followed by "(99)".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS (2G)";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE (2.5G)";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS (3G)";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA (3G)";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA (3G)";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA (3G)";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA (2G)";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO-0 (3G)";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO-A (3G)";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT (2G)";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN (2G)";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD (3G→4G)";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP (3G→4G)";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM (2G)";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD-SCDMA (3G)";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "WLAN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE (4G)";
            // NR is matched by the literal 20, the same value is5GNetwork compares against, so the
            // two must change together.
            case 20: // NETWORK_TYPE_NR (5G) - API 29+
                return "NR (5G)";
            default:
                return "未知 (" + networkType + ")";
        }
    }

    /**
     * 获取信号强度
     */
    private int getSignalStrength() {
        // Reads dBm from the first cell of getAllCellInfo only. It returns -999 when location
        // permission is missing, the list is null or empty, the first cell's type is unmatched, or
        // an exception is thrown.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return -999;
            }
            
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            if (cellInfos != null && !cellInfos.isEmpty()) {
                CellInfo cellInfo = cellInfos.get(0);
                
                // LTE is read on every API level, but the other types only on Q and later, so
                // before Q a non-LTE first cell yields -999.
                if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    return cellInfoLte.getCellSignalStrength().getDbm();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (cellInfo instanceof CellInfoNr) {
                        CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                        return cellInfoNr.getCellSignalStrength().getDbm();
                    } else if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        return cellInfoGsm.getCellSignalStrength().getDbm();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                        return cellInfoCdma.getCellSignalStrength().getDbm();
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        return cellInfoWcdma.getCellSignalStrength().getDbm();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -999;
    }

    /**
     * 获取信号等级描述
     */
    private String getSignalLevel(int signalStrength) {
        // The -999 sentinel must be caught before the thresholds, or it would fall into the lowest
        // tier.
        if (signalStrength == -999) {
            return "未知";
        }
        // Tiers are inclusive lower bounds in 10 dB steps: -95 fails >= -90 but passes >= -100, so
        // it lands in the middle tier with three stars.
        if (signalStrength >= -80) {
            return "优秀 (★★★★★)";
        } else if (signalStrength >= -90) {
            return "良好 (★★★★☆)";
        } else if (signalStrength >= -100) {
            return "一般 (★★★☆☆)";
        } else if (signalStrength >= -110) {
            return "较差 (★★☆☆☆)";
        } else {
            return "很差 (★☆☆☆☆)";
        }
    }

    /**
     * 获取信号强度建议
     */
    private String getSignalSuggestion(int signalStrength) {
        // Uses the same thresholds as getSignalLevel but has no -999 check, so callers must
        // exclude the sentinel first, as getNetworkInfo does.
        if (signalStrength >= -80) {
            return "优秀";
        } else if (signalStrength >= -90) {
            return "良好";
        } else if (signalStrength >= -100) {
            return "一般";
        } else if (signalStrength >= -110) {
            return "较差";
        } else {
            return "很差";
        }
    }

    /**
     * 判断是否为 4G 网络
     */
    private boolean is4GNetwork(int networkType) {
        // HSPAP and EHRPD count as 4G alongside LTE, matching their transitional labels in
        // getNetworkTypeName.
        return networkType == TelephonyManager.NETWORK_TYPE_LTE
                || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                || networkType == TelephonyManager.NETWORK_TYPE_EHRPD;
    }

    /**
     * 判断是否为 5G 网络
     */
    private boolean is5GNetwork(int networkType) {
        // Because of the API check, the NR code counts as 5G only on Q and later; on earlier
        // releases it goes through the non-4G/5G branch.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q 
                && networkType == 20; // NETWORK_TYPE_NR
    }

    /**
     * 获取连接类型名称
     */
    private String getConnectionTypeName(int connectionType) {
        // Maps the legacy ConnectivityManager type of the active network; any other type shows its
        // raw number.
        switch (connectionType) {
            case ConnectivityManager.TYPE_MOBILE:
                return "移动数据";
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "蓝牙";
            case ConnectivityManager.TYPE_ETHERNET:
                return "以太网";
            default:
                return "未知 (" + connectionType + ")";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending callback and message, including the delayed
            // getNetworkInfo posted by checkNetwork.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is judged as a whole: one denied entry finishes the activity, while an
        // empty array leaves allGranted true and starts the check.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            
            if (allGranted) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
                checkNetwork();
            } else {
                Toast.makeText(this, "需要电话和网络权限才能检测", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
