// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
// The ad view type; this stand-in never delivers one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.pi.AdData;

public abstract class NativeExpressADView extends FrameLayout {
    protected NativeExpressADView(Context context) {
        super(context);
    }

    public abstract AdData getBoundData();

    public abstract int getECPM();

    public abstract void render();

    public abstract void preloadVideo();

    public abstract void destroy();

    public abstract void setBidECPM(int price);

    public abstract void setMediaListener(NativeExpressMediaListener listener);

    public abstract void setNegativeFeedbackListener(NegativeFeedbackListener listener);

    public abstract void setDownloadConfirmListener(DownloadConfirmListener listener);
}
