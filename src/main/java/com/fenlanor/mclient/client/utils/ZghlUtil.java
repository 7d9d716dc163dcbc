/*
 * Reads app and device details through the context held by UtilsLib, so the package and version
 * methods need UtilsLib.init to have run first. Failed lookups become 0 or "" rather than
 * exceptions.
 */
package com.fenlanor.mclient.client.utils;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

/**
 * App and device facts sent with requests, and small text helpers.
 */
public class ZghlUtil {
    /**
     * Name the app reports itself under (set by the app); the package name when not set.
     */
    private static String packageName;

    public static void setPackage(String name) {
        packageName = name;
    }

    public static String getPackage() {
        // An unset or empty override falls back to the real package name.
        return TextUtils.isEmpty(packageName) ? UtilsLib.getContext().getPackageName() : packageName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Looks up the real package name, not the override, so the version details always
            // describe the installed app.
            return UtilsLib.getContext().getPackageManager().getPackageInfo(UtilsLib.getContext().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // Returns 0 when the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName() {
        try {
            // Prefixing "" turns the CharSequence label into a String; any failure gives "".
            return "" + UtilsLib.getContext().getApplicationInfo().loadLabel(UtilsLib.getContext().getPackageManager());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static byte[] base64Decode(String text) {
        // Malformed input makes Base64.decode throw IllegalArgumentException; it is not caught
        // here.
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String reverse(String text) {
        // Reverses char by char, so "abc" becomes "cba"; a null text throws.
        return new StringBuilder(text).reverse().toString();
    }
}
