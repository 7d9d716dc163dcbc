/*
 * Encodes an Android Bitmap into an in-memory PNG byte array and can free the bitmap once it is
 * encoded.
 */
package com.fenlanor.openui.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Byte conversions of images.
 */
public class FileUtil {

    /**
     * PNG bytes of the bitmap; recycle frees the bitmap afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored. Recycling only after this call keeps
        // the pixels readable while they are encoded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
