/*
 * Holds the device manufacturer string from Build.MANUFACTURER in a package-visible field.
 */
package com.fenlanor.openui.utils;

import android.os.Build;

/**
 * Which maker's system the phone runs, read from the build's manufacturer.
 */
public class OSUtils {
    /**
     * Set once when the class loads; refresh() reads it again.
     */
    static String maker = Build.MANUFACTURER;

    /**
     * Reads the maker again.
     */
    public static void refresh() {
        maker = Build.MANUFACTURER;
    }
}
