/*
 * One shared instance encodes and decodes Base64 through Android's Base64 class.
 */
package com.fenlanor.mclient.util;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Util {
    private static final Base64Util instance = new Base64Util();

    public static Base64Util getInstance() {
        return instance;
    }

    public String encode(byte[] data) {
        // NO_WRAP keeps the whole output on a single line, however long the input.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
