// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
// Set on ads that may download apps; this stand-in delivers no ads, so it is never called.
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
