// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void setNegativeFeedbackListener(NegativeFeedbackListener l) {
    }

    public void setDownloadConfirmListener(DownloadConfirmListener l) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    public void setBidECPM(int price) {
    }

    /**
     * Fails through onError and never calls onADLoad; the SDK fetches an ad and calls onADLoad
     * when it arrives.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(AdError.noAd()));
    }

    // Nothing was loaded, so there is nothing to show.
    public void showAD() {
    }

    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return 0;
    }

    public int getRewardAdType() {
        return 0;
    }
}
