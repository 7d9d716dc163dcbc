/*
 * Returns a lowercase identifier string by trying sources in a fixed order. The order is a random
 * UUID kept in the app's private preferences, the Android ID, the build serial, the ro.serialno
 * system property, the IMEI before Android Q, and a last fallback to the stored UUID or a fresh
 * random one. Each candidate must pass isValidUUID, and the first that does has its slashes
 * removed and its ASCII capitals lowered by toLowerCase. Every source takes its context from
 * UtilsLib.getContext().
 */
package com.fenlanor.mclient.client.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 唯一码
 */
public class AppUUID {

    private static final String UNKNOWN = "unknown";
    /**
     * Placeholder serials that isValidUUID rejects; because the input is also compared
     * upper-cased, a lowercase "0123456789abcdef" is rejected too.
     */
    private static final String[] INVALID_SERIALS = {"01234567890", "0123456789ABCDEF"};

    // 生成自定义的 UUID 并将其存储在 SharedPreferences 中
    private static String generateCustomUUID() {
        // Once a value is saved under "uuid", every later call returns it, which keeps the id
        // stable across launches until the app's data is cleared.
        SharedPreferences prefs = UtilsLib.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() saves asynchronously, but the in-memory preferences already hold the value,
            // so an immediate second call reads the same uuid.
            prefs.edit().putString("uuid", uuid).apply();
        }

        return uuid;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        // From Android Q on, ordinary apps cannot read the device ID, so null is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager)
                    UtilsLib.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // A missing phone permission gives null at once; any other exception is printed and
            // falls through to the final check.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns an empty ID into null, so callers need only a null check.
        return (!TextUtils.isEmpty(deviceId)) ? deviceId : null;
    }

    // 使用反射获取系统属性
    private static String getProxy(String property) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the object handed to invoke is ignored; any failure, including a
            // blocked reflective lookup, is printed and yields null.
            return (String) getMethod.invoke(systemPropertiesClass, property);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取uuid
     */
    @SuppressLint("MissingPermission")
    public static String getUUID() {
        String uuid = "";

        try {
            uuid = generateCustomUUID();
            if (isValidUUID(uuid)) {
                // Slashes are stripped before lowering; "AB/Cd" becomes "ABCd" and then "abcd".
                return toLowerCase(uuid.replace("/", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            uuid = Settings.Secure.getString(UtilsLib.getContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (isValidUUID(uuid)) {
                return toLowerCase(uuid.replace("/", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On O and later the serial is tried only for system apps; otherwise uuid keeps what
            // an earlier step left in it, a value already rejected, which the check below rejects
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isPreInstalledApp()) {
                    uuid = Build.getSerial();
                }
            } else {
                uuid = Build.SERIAL;
            }
            if (isValidUUID(uuid)) {
                return toLowerCase(uuid.replace("/", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            uuid = getProxy("ro.serialno");
            if (isValidUUID(uuid)) {
                return toLowerCase(uuid.replace("/", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same version test is inside getIMEI; here it also skips the call altogether.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                uuid = getIMEI();
                if (isValidUUID(uuid)) {
                    return toLowerCase(uuid.replace("/", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the preferences cannot be read, a fresh random UUID is used that is never saved, so
        // the next call may return a different id.
        try {
            uuid = generateCustomUUID();
        } catch (Exception e) {
            e.printStackTrace();
            uuid = UUID.randomUUID().toString();
        }
        return toLowerCase(uuid.replace("/", ""));
    }

    /**
     * True when the app's own ApplicationInfo carries FLAG_SYSTEM, meaning it was installed with
     * the system image; if the package cannot be found, it returns false.
     */
    private static boolean isPreInstalledApp() {
        PackageManager packageManager = UtilsLib.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(UtilsLib.getContext().getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    // 检查 UUID 是否有效的方法
    private static boolean isValidUUID(String serial) {
        // Null, empty and the exact text "unknown" are rejected; the comparison is case-sensitive,
        // so "UNKNOWN" passes.
        if (TextUtils.isEmpty(serial) || TextUtils.equals(UNKNOWN, serial)) {
            return false;
        }
        for (String invalidSerial : INVALID_SERIALS) {
            if (TextUtils.equals(serial, invalidSerial) || TextUtils.equals(serial.toUpperCase(), invalidSerial)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Lowers only ASCII 'A' to 'Z' by adding 32, the gap from 'A' (65) to 'a' (97). Every other
     * char, including non-ASCII capitals, is copied unchanged, so unlike String.toLowerCase() the
     * result never depends on the default locale. Null input returns null.
     */
    public static String toLowerCase(String _str) {
        if (_str == null)
            return null;

        char[] p = new char[_str.length()];
        for (int i = 0; i < _str.length(); i++) {
            if (_str.charAt(i) >= 'A' && _str.charAt(i) <= 'Z')
                p[i] = (char) (_str.charAt(i) + 32);
            else
                p[i] = _str.charAt(i);
        }
        return new String(p);
    }

}
