/*
 * Turns server epoch seconds into local-time text, normalises seconds text, and rebuilds the lock
 * SDK's JSON from a dotted version. Each format call makes its own SimpleDateFormat, so no
 * formatter instance is shared between calls or threads.
 */
package com.fenlanor.openui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times (epoch seconds as text) shown as dates, and the lock version text turned back into
 * the JSON the lock SDK takes.
 */
public class DateFormatUtils {

    /**
     * "yyyy-MM-dd" of epoch seconds given as text.
     */
    public static String formatDate(String seconds) {
        return toText(seconds, "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd HH:mm" of epoch seconds given as text.
     */
    public static String formatDateTime(String seconds) {
        return toText(seconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * "yyyy-MM-dd" of epoch seconds.
     */
    public static String formatDay(long seconds) {
        return formatDate(String.valueOf(seconds));
    }

    /**
     * "HH:mm" of epoch milliseconds.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Whole epoch seconds as the server takes them.
     */
    public static String formatSeconds(String seconds) {
        // This only trims and checks the text: " 42 " becomes "42". Text that is not a whole
        // number throws NumberFormatException.
        return String.valueOf(Long.parseLong(seconds.trim()));
    }

    /**
     * Now, in epoch seconds.
     */
    public static String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The lock version as stored ("5.3.2.1.1": protocolType.protocolVersion.scene.groupId.orgId)
     * back to the JSON object the lock SDK reads. Text in another form is returned as it is.
     */
    public static String formatVersion(String version) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        if (parts.length != 5) {
            return version;
        }
        // The parts are written without quotes, so the result is valid JSON only when all five are
        // numbers. "5.3.2.1.1" gives protocolType 5, protocolVersion 3, scene 2, groupId 1 and
        // orgId 1.
        return "{\"protocolType\":" + parts[0] + ",\"protocolVersion\":" + parts[1] + ",\"scene\":" + parts[2]
                + ",\"groupId\":" + parts[3] + ",\"orgId\":" + parts[4] + "}";
    }

    private static String toText(String seconds, String pattern) {
        // Null or blank text gives empty text; other text that is not a whole number throws.
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        if (seconds == null || seconds.trim().isEmpty()) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(seconds.trim()) * 1000));
    }
}
