// Stand-in for OkGo 3's FileCallback (com.lzy.okgo, not on Maven Central): saves the body to a
// file, reporting progress on the main thread. Defaults: <external storage>/download and the last
// segment of the URL.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback implements Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String dir = destFileDir != null ? destFileDir
                : Environment.getExternalStorageDirectory().getPath() + "/download";
        // OkGo looks at the Content-Disposition header first, but this stub takes the name only
        // from the last URL segment and falls back to "download".
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
            if (name.isEmpty()) name = "download";
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) throw new java.io.IOException("cannot create " + dir);
        File file = new File(folder, name);
        ResponseBody body = response.body();
        if (body == null) throw new java.io.IOException("empty body");
        final Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= 200 || progress.currentSize == progress.totalSize) {
                    lastReport = now;
                    report(progress);
                }
            }
        }
        return file;
    }

    private void report(Progress progress) {
        final Progress p = new Progress();
        p.totalSize = progress.totalSize;
        p.currentSize = progress.currentSize;
        p.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(p));
    }
}
