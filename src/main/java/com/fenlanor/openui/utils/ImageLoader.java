/*
 * Loads a resource or a path into an ImageView at a fixed size, centre-cropped, through Glide.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Thumbnails of picked photos, cut to the given size.
 */
public class ImageLoader {

    public static void loadResource(int resId, ImageView imageView, int width, int height) {
        // Bound to the view, so the request ends with the view's host. width and height are the
        // decode size in pixels.
        Glide.with(imageView).load(resId).override(width, height).centerCrop().into(imageView);
    }

    /**
     * path is a file path or a content uri text.
     */
    public static void loadImage(Context context, String path, ImageView imageView, int width, int height) {
        // Bound to the given context instead, so the load lives as long as that context does.
        Glide.with(context).load(path).override(width, height).centerCrop().into(imageView);
    }
}
