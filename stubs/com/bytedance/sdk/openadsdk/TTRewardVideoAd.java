// Plain stand-in for the ByteDance CSJ ad SDK (no real ads): every load reports "no ad".
// The reward video ad type; this stand-in never delivers one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Map;

public interface TTRewardVideoAd {
    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    MediationBaseManager getMediationManager();

    int getInteractionType();

    Map<String, Object> getMediaExtraInfo();
}
