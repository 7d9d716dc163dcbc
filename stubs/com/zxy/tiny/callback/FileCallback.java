// Stand-in for the Tiny image compression library's FileCallback (com.zxy.tiny, not on Maven
// Central): result of one compression, delivered on the main thread.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
