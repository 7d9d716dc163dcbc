/*
 * Parses text with the caller's pattern in the default time zone and returns epoch seconds, cut
 * down from milliseconds by integer division. Text that cannot be parsed gives "0".
 */
package com.fenlanor.openui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates typed or picked by the user, turned into the epoch seconds the server takes.
 */
public class DateUtils {

    /**
     * Epoch seconds, as text, of date read with pattern; "0" when it does not match the pattern.
     */
    public static String dateToTimestamp(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return "0";
        }
    }
}
