// Stand-in for OkGo 3's Progress (com.lzy.okgo, not on Maven Central): how far a download is.
package com.lzy.okgo.model;

public class Progress {
    /** currentSize / totalSize, 0..1; 0 while the total is unknown. */
    public float fraction;
    /** Content length in bytes, -1 when the server does not say. */
    public long totalSize;
    public long currentSize;
}
