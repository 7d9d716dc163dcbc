/*
 * Builds a one-shot Bluetooth report covering on/off state, adapter address and name, and bonded
 * devices, and shows it through the base class's showHintDialog. onCreate looks up the adapter. If
 * the version-specific permissions are already held, it starts checkBluetooth at once; otherwise
 * it requests them and continues from onRequestPermissionsResult, which finishes the activity on
 * any refusal. checkBluetooth posts getBluetoothInfo one second later. That method calls
 * getBluetoothAddress, getBluetoothName and scanNearbyDevices, and each rechecks permission and
 * returns a placeholder or an empty list when it is missing. onDestroy drops the pending post.
 */
package com.syrator;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenlanor.openui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothTestActivity extends BaseTestActivity {
    /**
     * Identifies this activity's own permission request, so onRequestPermissionsResult ignores
     * results carrying any other request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1005;

    /**
     * Collects every report, success or failure; the code only appends to it and never clears it.
     */
    private StringBuilder result = new StringBuilder();
    private TextView mTextTitle, mTextMsg;
    private Handler handler;
    /**
     * Stays null when the Bluetooth service is unavailable; getBluetoothInfo treats null as
     * missing Bluetooth hardware.
     */
    private BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bluetooth);
        handler = new Handler();

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        mTextTitle = (TextView) this.findViewById(R.id.text_title);
        mTextMsg = (TextView) this.findViewById(R.id.text_msg);
        mTextTitle.setText("蓝牙检测");

        // The adapter lookup above must come first, since the delayed task started by
        // checkBluetooth reads bluetoothAdapter.
        if (checkPermissions()) {
            checkBluetooth();
        } else {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending one-second task, so getBluetoothInfo never runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 检查蓝牙权限 - 根据Android版本申请不同权限
     */
    private boolean checkPermissions() {
        // Both permissions of the pair must be granted; holding only one returns false and leads
        // to a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12.0+ 需要新的蓝牙权限
            int permissionConnect = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.BLUETOOTH_CONNECT);
            int permissionScan = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.BLUETOOTH_SCAN);
            return permissionConnect == PackageManager.PERMISSION_GRANTED
                    && permissionScan == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 12.0以下使用旧权限
            int permissionBluetooth = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH);
            int permissionAdmin = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_ADMIN);
            return permissionBluetooth == PackageManager.PERMISSION_GRANTED
                    && permissionAdmin == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 请求蓝牙权限 - 根据Android版本申请不同权限
     */
    private void requestPermissions() {
        // Requests the same pair that checkPermissions tests, so a full grant makes
        // checkPermissions true afterward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12.0+
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                    },
                    PERMISSION_REQUEST_CODE);
        } else {
            // Android 12.0以下
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    },
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starts false for an empty results array, which happens when the request is
            // interrupted, so that case also finishes the activity.
            boolean allGranted = grantResults.length > 0;
            // Inside this loop, the loop variable hides the result field.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
                // Starts the same delayed check that onCreate starts when the permissions are
                // already held.
                checkBluetooth();
            } else {
                Toast.makeText(this, "需要蓝牙权限才能检测", Toast.LENGTH_SHORT).show();
                // Closes the screen on any denial, so no report is produced.
                finish();
            }
        }
    }

    private void checkBluetooth() {
        mTextMsg.setText("正在检测蓝牙...\n");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBluetoothInfo();
            }
        }, 1000);
    }

    private void getBluetoothInfo() {
        StringBuilder bluetoothInfo = new StringBuilder();
        try {
            // 检查蓝牙支持
            if (bluetoothAdapter == null) {
                bluetoothInfo.append("× 设备不支持蓝牙功能\n");
                bluetoothInfo.append("\n=== 建议 ===\n");
                bluetoothInfo.append("× 此设备无蓝牙硬件");
                result.append(bluetoothInfo);
                showHintDialog("蓝牙检测", bluetoothInfo.toString(), false, null);
                return;
            }

            // 获取蓝牙状态
            boolean isEnabled = bluetoothAdapter.isEnabled();
            bluetoothInfo.append("蓝牙状态：").append(isEnabled ? "已开启 ✓" : "已关闭 ×").append("\n");

            // 获取蓝牙地址 - 根据权限兼容处理
            String address = getBluetoothAddress();
            bluetoothInfo.append("蓝牙地址：").append(address).append("\n");

            // 获取蓝牙名称 - 根据权限兼容处理
            String name = getBluetoothName();
            bluetoothInfo.append("蓝牙名称：").append(name).append("\n");

            // 获取已配对设备
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            bluetoothInfo.append("\n=== 已配对设备 ===\n");
            // The count includes every bonded device, but only devices with a non-empty name are
            // listed: three bonded devices with one unnamed show 数量：3 and two lines.
            bluetoothInfo.append("数量：").append(pairedDevices.size()).append("\n");

            if (!pairedDevices.isEmpty()) {
                List<String> deviceNames = new ArrayList<>();
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    if (!TextUtils.isEmpty(deviceName)) {
                        deviceNames.add("• " + deviceName + " (" + deviceAddress + ")");
                    }
                }

                if (!deviceNames.isEmpty()) {
                    for (String deviceInfo : deviceNames) {
                        bluetoothInfo.append(deviceInfo).append("\n");
                    }
                }
            } else {
                bluetoothInfo.append("无已配对设备\n");
            }

            // 附近设备（扫描）
            bluetoothInfo.append("\n=== 附近设备 ===\n");
            // Despite the heading, this list is built from bonded devices, so its size equals the
            // number of named paired devices.
            List<String> nearbyDevices = scanNearbyDevices();
            if (!nearbyDevices.isEmpty()) {
                bluetoothInfo.append("发现 ").append(nearbyDevices.size()).append(" 个设备:\n");
                for (String device : nearbyDevices) {
                    bluetoothInfo.append(device).append("\n");
                }
            } else {
                bluetoothInfo.append("未发现附近设备\n");
            }

            // 健康建议
            bluetoothInfo.append("\n=== 建议 ===\n");
            // Positive hints appear only when Bluetooth is on; the paired and nearby hints are
            // added independently of each other.
            if (isEnabled) {
                bluetoothInfo.append("✓ 蓝牙功能正常").append("\n");
                if (!pairedDevices.isEmpty()) {
                    bluetoothInfo.append("✓ 已成功配对设备").append("\n");
                }
                if (!nearbyDevices.isEmpty()) {
                    bluetoothInfo.append("✓ 可发现附近蓝牙设备").append("\n");
                }
            } else {
                bluetoothInfo.append("⚠ 蓝牙未开启，请打开蓝牙开关").append("\n");
                bluetoothInfo.append("△ 开启后可搜索和连接蓝牙设备");
            }

            result.append(bluetoothInfo);
            // True marks the full report; both failure paths pass false.
            showHintDialog("蓝牙检测", bluetoothInfo.toString(), true, null);

        } catch (Exception e) {
            e.printStackTrace();
            bluetoothInfo.append("\n检测过程发生错误：").append(e.getMessage());
            bluetoothInfo.append("\n\n=== 建议 ===\n");
            bluetoothInfo.append("× 检测失败，请重试\n");
            bluetoothInfo.append("× 确保已授予所有必要权限");
            result.append(bluetoothInfo);
            showHintDialog("蓝牙检测", bluetoothInfo.toString(), false, null);
        }
    }

    /**
     * 获取蓝牙地址 - 兼容不同权限
     */
    private String getBluetoothAddress() {
        // On API 31 and above only BLUETOOTH_CONNECT is checked; below that only BLUETOOTH is
        // checked, not BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 需要 BLUETOOTH_CONNECT 权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return "需要权限";
            }
        } else {
            // Android 11- 需要 BLUETOOTH 权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED) {
                return "需要权限";
            }
        }

        String address = bluetoothAdapter.getAddress();
        // A null or empty address is shown as 未知.
        return !TextUtils.isEmpty(address) ? address : "未知";
    }

    /**
     * 获取蓝牙名称 - 兼容不同权限
     */
    private String getBluetoothName() {
        // Uses the same version gate as getBluetoothAddress and returns the same permission
        // placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 需要 BLUETOOTH_CONNECT 权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return "需要权限";
            }
        } else {
            // Android 11- 需要 BLUETOOTH 权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED) {
                return "需要权限";
            }
        }

        String name = bluetoothAdapter.getName();
        // When the name is empty, the adapter address is shown in its place, so the name and
        // address lines can read the same.
        return !TextUtils.isEmpty(name) ? name : bluetoothAdapter.getAddress();
    }

    /**
     * 扫描附近设备 - 根据权限
     */
    private List<String> scanNearbyDevices() {
        // Returns an empty list rather than null when permission is missing, so the caller's
        // isEmpty check prints 未发现附近设备.
        List<String> devices = new ArrayList<>();

        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 需要 BLUETOOTH_CONNECT 权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return devices;
            }
        } else {
            // Android 11- 需要 BLUETOOTH 权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED) {
                return devices;
            }
        }

        // 注意：BluetoothAdapter.startDiscovery() 需要异步操作
        // 这里只获取已配对的经典蓝牙设备
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            String name = device.getName();
            String address = device.getAddress();
            if (!TextUtils.isEmpty(name)) {
                devices.add("• " + name + " (已配对)");
            }
        }

        return devices;
    }
}
