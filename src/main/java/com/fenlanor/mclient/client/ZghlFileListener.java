/*
 * Callback set for a file download keyed by requestId: subclasses must handle success with the
 * saved file and failure with a message, and progress reports are dropped unless inProgress is
 * overridden.
 */
package com.fenlanor.mclient.client;

import java.io.File;

/**
 * Download callback. inProgress is optional to override.
 */
public abstract class ZghlFileListener {
    public abstract void onSuccess(Object data, int requestId, File file);

    public abstract void onError(Object data, int requestId, String msg);

    public void inProgress(float progress, long total, int requestId) {
    }
}
