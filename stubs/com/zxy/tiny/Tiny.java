// Stand-in for the Tiny image compression library (com.zxy.tiny, not on Maven Central): decodes a
// file or bitmap with android.graphics, scales it down to at most 1920 px on the longer side and
// writes it as a JPEG into the temporary directory (the app's cache directory on Android), off the
// main thread; the callback runs on the main thread.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Tiny {
    private static final int MAX_SIDE = 1920;
    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public FileCompressor source(File file) {
        return new FileCompressor(file, null);
    }

    public FileCompressor source(Bitmap bitmap) {
        return new FileCompressor(null, bitmap);
    }

    public static class FileCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** JPEG quality, 0..100. */
        public int quality = 76;
    }

    public static class FileCompressor {
        private final File file;
        private final Bitmap bitmap;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressor(File file, Bitmap bitmap) {
            this.file = file;
            this.bitmap = bitmap;
        }

        public FileCompressor asFile() {
            return this;
        }

        public FileCompressor withOptions(FileCompressOptions options) {
            if (options != null) this.options = options;
            return this;
        }

        public void compress(final FileCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    String out = compressNow();
                    main.post(() -> callback.callback(true, out, null));
                } catch (Throwable t) {
                    main.post(() -> callback.callback(false, null, t));
                }
            }, "tiny-compress").start();
        }

        private String compressNow() throws IOException {
            Bitmap source = bitmap;
            if (source == null) {
                if (file == null || !file.isFile()) throw new IOException("no such file: " + file);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inPreferredConfig = options.config;
                decode.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / (decode.inSampleSize * 2) >= MAX_SIDE) {
                    decode.inSampleSize *= 2;
                }
                source = BitmapFactory.decodeFile(file.getPath(), decode);
                if (source == null) throw new IOException("not an image: " + file);
            }
            Bitmap scaled = source;
            int side = Math.max(source.getWidth(), source.getHeight());
            if (side > MAX_SIDE) {
                scaled = Bitmap.createScaledBitmap(source, source.getWidth() * MAX_SIDE / side,
                        source.getHeight() * MAX_SIDE / side, true);
            }
            File out = File.createTempFile("tiny-", ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!scaled.compress(Bitmap.CompressFormat.JPEG, options.quality, os)) {
                    throw new IOException("compress failed");
                }
            }
            if (scaled != source) scaled.recycle();
            if (source != bitmap) source.recycle();
            return out.getPath();
        }
    }
}
