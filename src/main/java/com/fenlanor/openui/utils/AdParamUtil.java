/*
 * Fixed ad request settings: a bidding switch that stays off, new default load parameters for each
 * request, and the rule that decides whether an interstitial may be shown.
 */
package com.fenlanor.openui.utils;

import com.qq.e.comm.constants.LoadAdParams;

/**
 * Request settings shared by the YLH ad pages.
 */
public class AdParamUtil {
    /**
     * Whether a bid price is set on loaded ads (server-side bidding); off.
     */
    private static final boolean BID_ENABLED = false;

    public static boolean isBidEnabled() {
        return BID_ENABLED;
    }

    /**
     * Load parameters of one ad request; scene names the kind of ad ("native_express",
     * "reward_video").
     */
    public static LoadAdParams buildLoadAdParams(String scene) {
        return new LoadAdParams();
    }

    /**
     * The interstitial is shown only while enabled, while it is still valid, and if no feed ad
     * has been shown already.
     */
    public static boolean shouldShowInterstitial(boolean feedShown, boolean adValid, boolean enabled) {
        // All three must line up for true. For example, enabled and valid with a feed ad already
        // shown gives false.
        return enabled && adValid && !feedShown;
    }
}
