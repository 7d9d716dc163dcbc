/*
 * Static helpers that each start one Glide request into an ImageView. Each picks a source type
 * (URL text, Uri, File, resource id) and options such as a cross-fade, a fixed-size centre crop,
 * placeholders, top-only rounding, drawn-on text or a GIF loop limit. Nothing is kept between
 * calls, and a new load into the same view replaces the one before it.
 */
package com.fenlanor.openui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Image loading with Glide; each load is bound to the life of its ImageView.
 */
public class GlideImageLoader {

    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void loadUrlCrossFade(String url, ImageView imageView) {
        // The cross-fade blends from the placeholder or the previous drawable into the new image
        // instead of swapping it in at once.
        Glide.with(imageView).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    public static void loadUriCrossFade(Uri uri, ImageView imageView) {
        Glide.with(imageView).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    public static void loadCenterCropUrl(String url, int width, int height, ImageView imageView) {
        // The image is decoded for a width x height target and centre-cropped to fill it: a
        // 1200x800 image into 300x300 is scaled to 450x300, then 75 pixels are cut from each side.
        Glide.with(imageView).load(url).override(width, height).centerCrop().into(imageView);
    }

    public static void loadCenterCropUri(Uri uri, int width, int height, ImageView imageView) {
        Glide.with(imageView).load(uri).override(width, height).centerCrop().into(imageView);
    }

    public static void loadWithPlaceholder(String url, int placeholder, int error, ImageView imageView) {
        // placeholder and error are drawable resource ids: the first shows while loading, the
        // second if the load fails.
        Glide.with(imageView).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * Rounds only the two top corners, by radius pixels.
     */
    public static void loadFileTopRoundedCorners(int radius, File file, ImageView imageView) {
        // The four radii run top-left, top-right, bottom-right, bottom-left, so the bottom corners
        // stay square.
        Glide.with(imageView).load(file).transform(new GranularRoundedCorners(radius, radius, 0, 0)).into(imageView);
    }

    /**
     * Shows the image with text written across its lower part.
     */
    public static void loadWithWatermark(String url, ImageView imageView, String watermark) {
        // Asks for a Bitmap rather than a Drawable so the pixels can be drawn on before display.
        // The custom target sets the view itself in each callback.
        Glide.with(imageView).asBitmap().load(url).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // The text is drawn on a mutable ARGB_8888 copy, because Canvas needs a mutable
                // bitmap and this leaves the resource Glide hands over unchanged.
                Bitmap marked = resource.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(marked);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // An alpha of 160 out of 255 makes the text partly see-through white.
                paint.setColor(Color.argb(160, 255, 255, 255));
                // Text size scales with the image: a 1080-pixel-wide bitmap gets 90-pixel text.
                paint.setTextSize(marked.getWidth() / 12f);
                paint.setTextAlign(Paint.Align.CENTER);
                // With centre alignment, x is the middle of the text. The baseline sits at 85% of
                // the height, and a null watermark draws nothing.
                canvas.drawText(watermark == null ? "" : watermark, marked.getWidth() / 2f, marked.getHeight() * 0.85f, paint);
                view.setImageBitmap(marked);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // errorDrawable may be null, which leaves the view empty.
                view.setImageDrawable(errorDrawable);
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // Runs when Glide clears the request, for example when the view is reused for
                // another load, so the old marked bitmap stops showing.
                view.setImageDrawable(placeholder);
            }
        });
    }

    public static void loadGifFromResource(int resId, ImageView imageView) {
        Glide.with(imageView).asGif().load(resId).into(imageView);
    }

    /**
     * Plays the GIF loopCount times; 0 or less keeps it looping.
     */
    public static void loadGifWithLoopCount(int resId, ImageView imageView, int loopCount) {
        // The listener changes the drawable before it is shown. Returning false from both methods
        // lets Glide go on to set the result or the error into the view as usual.
        Glide.with(imageView).asGif().load(resId).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // GifDrawable.LOOP_FOREVER means endless looping, so 3 plays three times while 0
                // or -1 loop without end.
                resource.setLoopCount(loopCount > 0 ? loopCount : GifDrawable.LOOP_FOREVER);
                return false;
            }
        }).into(imageView);
    }
}
