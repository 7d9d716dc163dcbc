/*
 * Writes one debug log line for each ad result: the eCPM price of a ready express ad or a loaded
 * reward ad, and, for a failed reward ad, whether the SDK still reports it valid.
 */
package com.fenlanor.openui.utils;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

/**
 * Common handling of loaded YLH ads: logs each with its price.
 */
public class AdViewHelper {
    private static final String TAG = "AdViewHelper";

    public static void setupAdView(NativeExpressADView adView) {
        LogUtil.d(TAG, "express ad ready, ecpm=" + adView.getECPM());
    }

    public static void reportLoaded(RewardVideoAD ad) {
        LogUtil.d(TAG, "reward ad loaded, ecpm=" + ad.getECPM());
    }

    public static void reportLoadFailed(RewardVideoAD ad) {
        LogUtil.d(TAG, "reward ad failed, valid=" + ad.isValid());
    }
}
