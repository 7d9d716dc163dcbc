/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur script and returns the same object it
 * was given.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allocation = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation copies the input's type so the sizes match; copyTo then overwrites
        // the caller's bitmap; setRadius accepts values above 0 up to 25.
        Allocation outAllocation = Allocation.createTyped(rs, allocation.getType());
        blurScript.setRadius(radius);
        blurScript.setInput(allocation);
        blurScript.forEach(outAllocation);
        outAllocation.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }
}
