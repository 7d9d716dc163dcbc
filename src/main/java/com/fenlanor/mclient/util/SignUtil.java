/*
 * sign adds the month to the MAC input, so the same phone gets a new code each calendar month. Any
 * failure gives "0000".
 */
package com.fenlanor.mclient.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Four-digit door code for a phone number: HMAC-SHA256 with the user's secret key over the phone
 * and the current month (the code is valid to the month's end), cut down as in HOTP (RFC 4226).
 */
public class SignUtil {
    /** set from the login's secret_key on every home data refresh */
    public static String secretKey = "23917234";

    public static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Taken from the device clock in its default time zone, as six digits of year and
            // month.
            String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
            byte[] h = mac.doFinal((text + month).getBytes(StandardCharsets.UTF_8));
            // The low four bits of the last byte choose an offset from 0 to 15. SHA-256 output is
            // 32 bytes, so o + 3 stays inside the array.
            int o = h[h.length - 1] & 0x0f;
            // Masking the top byte with 0x7f drops the sign bit, so bin is never negative.
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            // %04d keeps leading zeros, so a remainder of 42 becomes "0042".
            return String.format(Locale.US, "%04d", bin % 10000);
        } catch (Exception e) {
            return "0000";
        }
    }
}
