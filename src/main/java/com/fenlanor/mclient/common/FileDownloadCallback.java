/*
 * Adapts an OkGo FileCallback to a ZghlFileListener, forwarding download progress, failures and
 * the finished file, and skipping each report when the listener is null.
 */
package com.fenlanor.mclient.common;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.fenlanor.mclient.client.ZghlFileListener;

import java.io.File;

public class FileDownloadCallback extends FileCallback {
    private ZghlFileListener fileListener;

    public FileDownloadCallback(String destFileDir, String destFileName, ZghlFileListener fileListener) {
        super(destFileDir, destFileName);
        this.fileListener = fileListener;
    }

    /**
     * Leaves the destination to FileCallback's no-argument constructor.
     */
    public FileDownloadCallback(ZghlFileListener fileListener) {
        this.fileListener = fileListener;
    }

    @Override
    public void downloadProgress(Progress progress) {
        super.downloadProgress(progress);
        if (fileListener != null) {
            // The third argument is always 0; fraction is the share downloaded so far.
            fileListener.inProgress(progress.fraction, progress.totalSize, 0);
        }
    }

    @Override
    public void onError(Response<File> response) {
        super.onError(response);
        if (fileListener != null) {
            fileListener.onError("", response.code(), response.getException().getMessage());
        }
    }

    @Override
    public void onSuccess(Response<File> response) {
        // The listener hears only about a file that exists on disk, always with code 200 and an
        // empty first argument; in any other case success is silent.
        if (fileListener != null && response != null && response.body() != null && response.body().exists()) {
            fileListener.onSuccess("", 200, response.body());
        }
    }
}
