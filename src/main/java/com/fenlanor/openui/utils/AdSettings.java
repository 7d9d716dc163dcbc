/*
 * Holds two mutable static settings that any class can set; the flag starts false and the listener
 * starts null.
 */
package com.fenlanor.openui.utils;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * App-download confirmation of YLH ads: when enabled, the listener is set on every ad view, so
 * a download asks the user first.
 */
public class AdSettings {
    public static boolean downloadConfirmEnabled = false;
    public static DownloadConfirmListener downloadConfirmListener;
}
