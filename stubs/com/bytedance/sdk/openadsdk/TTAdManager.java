// Plain stand-in for the ByteDance CSJ ad SDK (no real ads): every load reports "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
