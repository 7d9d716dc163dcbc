/*
 * Wraps fastjson parsing so callers get null instead of an exception. Empty input and parse
 * failures both return null, and failures are logged under the target class name.
 */
package com.fenlanor.mclient.client.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON text to beans and back (fastjson). Empty or unreadable text gives null.
 */
public class NetDataFormat {

    public static <T> T getDataByT(Class<T> clazz, String json) {
        // TextUtils.isEmpty is true for both null and "", so neither one reaches the parser.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogUtil.e("NetDataFormat", clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Malformed text ends in the catch and yields null, so callers cannot tell a bad reply from an
     * empty one.
     */
    public static <T> List<T> getDataByTArray(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            LogUtil.e("NetDataFormat", clazz.getSimpleName() + "[]: " + e.getMessage());
            return null;
        }
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
