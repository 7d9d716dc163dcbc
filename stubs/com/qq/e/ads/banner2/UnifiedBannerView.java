// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
    /**
     * An empty layout that never shows a banner.
     */
    public UnifiedBannerView(Context context) {
        super(context);
    }
}
