/*
 * Builds one text report of the WIFI state and shows it both in the screen's message view and in
 * the verdict dialog, with no following screen. A missing service or a disabled radio ends the
 * report with a hint to turn WIFI on. When WIFI is on, a network id of -1 is reported as not
 * connected; otherwise the SSID, the RSSI in dBm and the link speed in Mbps are added.
 */
package com.syrator;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenlanor.openui.R;

/**
 * Reports whether WIFI is on and, when connected, the network name, signal and link speed.
 */
public class WifiTestActivity extends BaseTestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_wifi);
        TextView textTitle = findViewById(R.id.text_title);
        TextView textMsg = findViewById(R.id.text_msg);
        textTitle.setText("WIFI检测");

        StringBuilder wifiInfo = new StringBuilder();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            wifiInfo.append("× WIFI 未开启\n请打开 WIFI 后再来一次");
        } else {
            wifiInfo.append("✓ WIFI 已开启\n");
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getNetworkId() != -1) {
                wifiInfo.append("已连接：").append(info.getSSID()).append("\n");
                wifiInfo.append("信号强度：").append(info.getRssi()).append(" dBm\n");
                wifiInfo.append("连接速率：").append(info.getLinkSpeed()).append(" Mbps");
            } else {
                wifiInfo.append("× 未连接 WIFI 网络");
            }
        }
        textMsg.setText(wifiInfo);
        showHintDialog("WIFI检测", wifiInfo.toString(), true, null);
    }
}
