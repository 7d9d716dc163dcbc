// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onNoAD(AdError error);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);
    }

    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    /**
     * Ignores count and params and reports no ad; the SDK hands up to count views to onADLoaded.
     */
    public void loadAD(int count, LoadAdParams params) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.noAd()));
    }
}
