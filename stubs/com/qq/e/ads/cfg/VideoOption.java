// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
// The settings are taken and dropped: there is no ad to play.
package com.qq.e.ads.cfg;

public class VideoOption {
    /**
     * The setters ignore their arguments, unlike the SDK's builder.
     */
    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
