/*
 * Compresses images and uploads them to Qiniu cloud storage or to a private upload endpoint,
 * depending on whether configure has switched on private mode. compressImage first copies the
 * image into the app's external "image" directory when needed, on a background thread, and then
 * compresses it with Tiny. uploadFile and uploadBatch first ask ZghlMClient for upload tokens and
 * pass them to the caller's onToken or onTokens. Each file is then uploaded under the file name
 * its token carries, and the local file is deleted after a successful upload. The shared singleton
 * holds the endpoint ids, the private-mode flag and a lazily built UploadManager, so configure has
 * to run before uploads for private mode to apply.
 */
package com.fenlanor.openui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.ThreadUtil;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 上传文件 */
public class ImageUploader {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ImageUploader instance;
    /**
     * Endpoint id for single-file token requests in private mode; empty until configure accepts a
     * set of values.
     */
    private String privateId;
    /**
     * Endpoint id for batch token requests in private mode.
     */
    private String privateListId;
    /**
     * Endpoint id that receives the file bytes in private mode, used by both the single and the
     * batch path.
     */
    private String privateUploadId;
    private Configuration uploadConfig;
    private UploadManager uploadManager;
    /**
     * Starts false and is set to true only by configure. Nothing in this class sets it back, so
     * once it is on, every later upload takes the private route.
     */
    private boolean privateMode;

    /**
     * The constructor is public, so instances other than the singleton can exist, each with its
     * own configuration and flag.
     */
    public ImageUploader() {
        privateId = "";
        privateListId = "";
        privateUploadId = "";
    }

    private String copyToPrivateDir(Context context, String uri) {
        try {
            Uri picUri = uri.startsWith("content://")
                    ? Uri.parse(uri)
                    : DensityUtil.getUriFromPath(context, uri);
            if (picUri == null) return "";

            // getExternalFilesDir can return null if external storage is unavailable. The
            // resulting exception is caught below and becomes the empty-string result.
            File targetDir = context.getExternalFilesDir("image");
            if (!targetDir.exists()) targetDir.mkdirs();
            File targetFile = new File(targetDir, System.currentTimeMillis() + ".jpg");

            try (InputStream is = context.getContentResolver().openInputStream(picUri);
                    FileOutputStream fos = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // The loop ends when read returns -1 at end of stream, and also if a read returns
                // 0.
                while ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                return targetFile.getAbsolutePath();
            }
        } catch (Exception e) {
            LogUtil.e("copy2PrivateDir", "Error copying file" + e);
            return "";
        }
    }

    /**
     * Copying runs on a ThreadUtil worker so file I/O stays off the caller's thread. A failed copy
     * reports onResult(false, "", null), with no throwable. A successful copy is compressed with
     * deleteSource set to true, so the temporary copy is removed once Tiny finishes.
     */
    private void copyAndCompress(Context context, String path, CompressCallback callback) {
        ThreadUtil.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String localPath = ImageUploader.this.copyToPrivateDir(context, path);
                        if (TextUtils.isEmpty(localPath)) {
                            if (callback != null) callback.onResult(false, "", null);
                        } else {
                            ImageUploader.this.compressFile(true, localPath, callback);
                        }
                    }
                });
    }

    /**
     * The null check runs twice, once outside and once inside the class lock, so that two threads
     * racing on the first call cannot both construct an instance.
     */
    public static ImageUploader getInstance() {
        if (instance == null) {
            synchronized (ImageUploader.class) {
                if (instance == null) instance = new ImageUploader();
            }
        }
        return instance;
    }

    /**
     * Built once and cached. 524288 bytes is 512 KiB and 1048576 bytes is 1 MiB.
     */
    private Configuration getConfiguration() {
        if (uploadConfig == null) {
            uploadConfig =
                    new Configuration.Builder()
                            .chunkSize(524288)
                            .putThreshhold(1048576)
                            .connectTimeout(30)
                            .useHttps(true)
                            .responseTimeout(60)
                            .build();
        }
        return uploadConfig;
    }

    /**
     * Lazily created from the cached configuration and reused for every Qiniu upload.
     */
    private UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(getConfiguration());
        }
        return uploadManager;
    }

    /**
     * Uploads the file with fileName as the storage key. On success the callback receives the key
     * and the local file is deleted. On failure the file is kept, and the callback receives the
     * key, the ResponseInfo and the response body joined by ",\r\n ". The trailing null passes no
     * upload options.
     */
    private void uploadToQiniu(
            final String file, String fileName, String token, final UploadCallback callback) {
        final File file1 = new File(file);
        getUploadManager()
                .put(
                        file1,
                        fileName,
                        token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(
                                    String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    if (callback != null) {
                                        callback.onUploaded(key);
                                    }
                                    if (file1.exists()) {
                                        LogUtil.e("qiniu", "上传图片成功,删除本地图片");
                                        file1.delete();
                                    }
                                } else {
                                    LogUtil.e("qiniu", " 上传图片到七牛失败 ");
                                    if (callback != null) {
                                        callback.onUploadFailed(
                                                key
                                                        + ",\r\n "
                                                        + info
                                                        + ",\r\n "
                                                        + response);
                                    }
                                }
                                // Logged for every completion, whether it succeeded or failed.
                                LogUtil.e(
                                        "qiniu",
                                        key
                                                + ",\r\n "
                                                + info
                                                + ",\r\n "
                                                + response
                                                + "  key: "
                                                + key
                                                + "  qiniuName: "
                                                + fileName);
                            }
                        },
                        null);
    }

    /**
     * Requests a single token with type "3" from the privateId endpoint. If the reply parses to a
     * token, the token goes to onToken first, then the local file is renamed and sent to the
     * private endpoint. If parsing yields null, no callback method is called at all.
     */
    private void uploadPrivate(final String file, final TokenCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        ZghlMClient.getInstance()
                .getPrivateToken(
                        privateId,
                        params,
                        new ZghlStateListener() {
                            @Override
                            public void onSuccess(int state, String msg) {
                                QiNiuToken qiNiuToken =
                                        NetDataFormat.getDataByT(QiNiuToken.class, msg);
                                if (qiNiuToken != null) {
                                    if (callback != null) callback.onToken(qiNiuToken);
                                    File localFile = new File(file);
                                    // oldName is the part of the file name before the first dot.
                                    // Example: for "/d/1234.jpg" and a token fileName of "abc",
                                    // oldName is "1234" and the new file is "/d/abc.jpg".
                                    String oldName = localFile.getName().split("\\.")[0];
                                    File newFile =
                                            new File(
                                                    file.replace(
                                                            oldName, qiNiuToken.fileName));
                                    // The return value of renameTo is ignored, and the upload
                                    // proceeds with the new path either way.
                                    localFile.renameTo(newFile);
                                    ImageUploader.this.uploadToPrivateCloud(
                                            newFile.getPath(),
                                            qiNiuToken.getFileName(),
                                            qiNiuToken.getToken(),
                                            callback);
                                }
                            }

                            @Override
                            public void onError(int state, String msg) {
                                if (callback != null) callback.onTokenFailed(state, msg);
                            }
                        });
    }

    /**
     * Same flow as uploadPrivate, but the token comes from getFaceQiNiuToken without an endpoint
     * id, and the file goes to Qiniu through uploadToQiniu.
     */
    private void uploadFace(final String file, final TokenCallback callback) {
        ZghlMClient.getInstance()
                .getFaceQiNiuToken(
                        new ZghlStateListener() {
                            @Override
                            public void onSuccess(int state, String msg) {
                                QiNiuToken qiNiuToken =
                                        NetDataFormat.getDataByT(QiNiuToken.class, msg);
                                if (qiNiuToken != null) {
                                    if (callback != null) callback.onToken(qiNiuToken);
                                    File localFile = new File(file);
                                    String oldName = localFile.getName().split("\\.")[0];
                                    File newFile =
                                            new File(
                                                    file.replace(
                                                            oldName, qiNiuToken.fileName));
                                    localFile.renameTo(newFile);
                                    ImageUploader.this.uploadToQiniu(
                                            newFile.getPath(),
                                            qiNiuToken.getFileName(),
                                            qiNiuToken.getToken(),
                                            callback);
                                }
                            }

                            @Override
                            public void onError(int state, String msg) {
                                if (callback != null) callback.onTokenFailed(state, msg);
                            }
                        });
    }

    /**
     * The callback's onUploaded receives the server's message here, not the storage key as it does
     * in uploadToQiniu.
     */
    private void uploadToPrivateCloud(
            String file, String qiniuName, String token, UploadCallback callback) {
        // The storage key and the token travel as form parameters next to the file. The local file
        // is deleted only after onSuccess and is left in place on error.
        Map<String, String> params = new HashMap<>();
        params.put("key", qiniuName);
        params.put("token", token);
        File localFile = new File(file);
        ZghlMClient.getInstance()
                .uploadFile2Private(
                        privateUploadId,
                        params,
                        localFile,
                        new ZghlStateListener() {
                            @Override
                            public void onSuccess(int state, String msg) {
                                if (callback != null) callback.onUploaded(msg);
                                if (localFile.exists()) {
                                    LogUtil.e("uploadPrivateCloud", "上传图片成功,删除本地图片");
                                    localFile.delete();
                                }
                            }

                            @Override
                            public void onError(int state, String msg) {
                                if (callback != null) callback.onUploadFailed(msg);
                            }
                        });
    }

    /**
     * Requests as many tokens as there are paths, with type "1". Tokens are paired with paths by
     * index, and the loop runs over the token list. If fewer tokens come back, the trailing paths
     * are not uploaded. The server must not return more tokens than there are paths, or paths.get
     * goes out of range.
     */
    private void uploadListPrivate(final List<String> paths, final TokenListCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("size", "" + paths.size());
        params.put("type", "1");
        ZghlMClient.getInstance()
                .getPrivateTokenList(
                        privateListId,
                        params,
                        new ZghlStateListener() {
                            @Override
                            public void onSuccess(int state, String msg) {
                                List<QiNiuToken> list =
                                        NetDataFormat.getDataByTArray(
                                                msg, QiNiuToken.class);
                                // An empty or unparseable token list ends the flow silently:
                                // neither onTokens nor onTokensFailed fires.
                                if (list != null && list.size() > 0) {
                                    // onTokens fires once for the batch. onUploaded or onUploadFailed
                                    // then fires separately for each file.
                                    if (callback != null) callback.onTokens(list);
                                    for (int i = 0; i < list.size(); i++) {
                                        ImageUploader.this.uploadToPrivateCloud(
                                                paths.get(i),
                                                list.get(i).getFileName(),
                                                list.get(i).getToken(),
                                                callback);
                                    }
                                }
                            }

                            @Override
                            public void onError(int state, String msg) {
                                if (callback != null) callback.onTokensFailed(state, msg);
                            }
                        });
    }

    /**
     * Qiniu counterpart of uploadListPrivate. The path count goes straight to getQiNiuToken, and
     * each file goes through uploadToQiniu, with the same index pairing.
     */
    private void uploadListQiniu(final List<String> paths, final TokenListCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("size", "" + paths.size());
        ZghlMClient.getInstance()
                .getQiNiuToken(
                        paths.size(),
                        new ZghlStateListener() {
                            @Override
                            public void onSuccess(int state, String msg) {
                                List<QiNiuToken> list =
                                        NetDataFormat.getDataByTArray(
                                                msg, QiNiuToken.class);
                                if (list != null && list.size() > 0) {
                                    if (callback != null) callback.onTokens(list);
                                    for (int i = 0; i < list.size(); i++) {
                                        ImageUploader.this.uploadToQiniu(
                                                paths.get(i),
                                                list.get(i).getFileName(),
                                                list.get(i).getToken(),
                                                callback);
                                    }
                                }
                            }

                            @Override
                            public void onError(int state, String msg) {
                                if (callback != null) callback.onTokensFailed(state, msg);
                            }
                        });
    }

    public void compressImage(Context context, String srcPath, CompressCallback callback) {
        if (Build.VERSION.SDK_INT >= 29) {
            copyAndCompress(context, srcPath, callback);
        } else if (srcPath.startsWith("content://")) {
            copyAndCompress(context, srcPath, callback);
        } else {
            try {
                compressFile(false, srcPath, callback);
            } catch (Exception e) {
                LogUtil.e("compressImageFile", "Compression failed" + e);
                callback.onResult(false, "", e);
            }
        }
    }

    /**
     * Uses the same options as compressFile, RGB_565 at quality 50, and passes Tiny's result
     * straight through. The callback must be non-null.
     */
    public void compressBitmap(Bitmap bitmap, final CompressCallback callback) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.quality = 50;
        Tiny.getInstance()
                .source(bitmap)
                .asFile()
                .withOptions(options)
                .compress(
                        new FileCallback() {
                            @Override
                            public void callback(boolean isSuccess, String outfile, Throwable t) {
                                callback.onResult(isSuccess, outfile, t);
                            }
                        });
    }

    /**
     * deleteSource is true only for temporary copies made by copyAndCompress. The source is
     * deleted whether or not compression succeeded, and the deletion happens before the callback
     * runs.
     */
    public void compressFile(
            final boolean deleteSource, String localPath, final CompressCallback callback) {
        final File sourceFile = new File(localPath);
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.quality = 50;
        Tiny.getInstance()
                .source(sourceFile)
                .asFile()
                .withOptions(options)
                .compress(
                        new FileCallback() {
                            @Override
                            public void callback(boolean isSuccess, String outfile, Throwable t) {
                                if (deleteSource && sourceFile.exists()) sourceFile.delete();
                                callback.onResult(isSuccess, outfile, t);
                            }
                        });
    }

    /**
     * The values are stored only if uploadUrl is non-empty and at least one token endpoint is
     * non-empty. For example, ("f", "", "u") turns private mode on with an empty batch endpoint,
     * while ("f", "l", "") is ignored and keeps the earlier settings.
     */
    public void configure(String faceTokenUrl, String fileTokenUrl, String uploadUrl) {
        if ((!TextUtils.isEmpty(faceTokenUrl) || !TextUtils.isEmpty(fileTokenUrl))
                && !TextUtils.isEmpty(uploadUrl)) {
            privateId = faceTokenUrl;
            privateListId = fileTokenUrl;
            privateUploadId = uploadUrl;
            privateMode = true;
        }
    }

    /**
     * Routes a batch to the private or Qiniu flow, based on the flag configure set.
     */
    public void uploadBatch(List<String> paths, TokenListCallback callback) {
        if (privateMode) {
            uploadListPrivate(paths, callback);
        } else {
            uploadListQiniu(paths, callback);
        }
    }

    /**
     * Routes a single file to the private or Qiniu flow, based on the same flag.
     */
    public void uploadFile(String path, TokenCallback callback) {
        if (privateMode) {
            uploadPrivate(path, callback);
        } else {
            uploadFace(path, callback);
        }
    }

    /**
     * Reports whether compression succeeded and the output file path. On a failed copy, outfile is
     * empty and t is null.
     */
    public interface CompressCallback {
        void onResult(boolean isSuccess, String outfile, Throwable t);
    }

    /**
     * The public callbacks extend this interface, so implementers still get the per-file
     * onUploaded and onUploadFailed.
     */
    private interface UploadCallback {
        void onUploaded(String msg);

        void onUploadFailed(String msg);
    }

    /**
     * onTokensFailed fires only when the token request itself reports an error. Failures of
     * individual uploads arrive through onUploadFailed.
     */
    public interface TokenListCallback extends UploadCallback {
        void onTokens(List<QiNiuToken> data);

        void onTokensFailed(int state, String msg);
    }

    /**
     * onTokenFailed covers only the token request. The upload outcome arrives through onUploaded
     * or onUploadFailed.
     */
    public interface TokenCallback extends UploadCallback {
        void onToken(QiNiuToken data);

        void onTokenFailed(int state, String msg);
    }
}
