// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener l) {
    }

    /**
     * Always reports no ad on the main thread, whereas the SDK requests one from its server and
     * calls onADReceive when it arrives.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.noAd()));
    }

    // Nothing was loaded, so there is nothing to show or close.
    public void show(Activity activity) {
    }

    public void close() {
    }

    public void destroy() {
    }

    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getAdPatternType() {
        return 0;
    }

    public Map<String, Object> getExtraInfo() {
        return new HashMap<>();
    }
}
