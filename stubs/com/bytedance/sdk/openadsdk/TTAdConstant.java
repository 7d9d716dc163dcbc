// Plain stand-in for the ByteDance CSJ ad SDK (no real ads): every load reports "no ad".
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
}
