// Plain stand-in for the ByteDance CSJ ad SDK (no real ads): every load reports "no ad".
// The settings are taken and dropped: there is no ad to play.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    /**
     * The setters drop their arguments, unlike the SDK's builder.
     */
    public static class Builder {
        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
