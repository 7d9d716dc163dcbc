// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
