/*
 * Copies a bitmap into ARGB_8888; mutable decides whether the copy can be drawn on. Bitmap.copy
 * returns null when it cannot convert, and that null is passed on.
 */
package com.fenlanor.openui.utils;

import android.graphics.Bitmap;

/**
 * Prepares a camera photo for upload.
 */
public class BitmapUtil {

    /**
     * An ARGB_8888 copy of the photo, so the upload works on its own bitmap while the shown one
     * may be recycled by a retake.
     */
    public static Bitmap processBitmap(Bitmap bitmap, boolean mutable) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, mutable);
    }
}
