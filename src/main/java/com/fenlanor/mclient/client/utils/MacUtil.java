/*
 * Walks the network interfaces in system order and formats the first usable hardware address as
 * lowercase hex pairs joined by colons.
 */
package com.fenlanor.mclient.client.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC address of the first active network interface that has one; "0.0.0.0" when there is none.
 */
public class MacUtil {

    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Loopback interfaces, interfaces that are down and interfaces without a hardware
                // address are skipped.
                if (ni.isLoopback() || !ni.isUp() || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02x keeps the leading zero, so bytes 0A and 1B give "0a:1b". A colon goes
                    // in before every byte but the first.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.e("MacUtil", "" + e.getMessage());
        }
        // Also returned when listing the interfaces throws, after the error has been logged.
        return "0.0.0.0";
    }
}
