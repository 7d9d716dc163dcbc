/*
 * Lists share targets, each tied to the Android package name of its app.
 */
package com.fenlanor.openui.utils;

/**
 * Apps the app shares to, with their package names.
 */
public enum Platform {
    Wechat("com.tencent.mm");

    final String packageName;

    Platform(String packageName) {
        this.packageName = packageName;
    }
}
