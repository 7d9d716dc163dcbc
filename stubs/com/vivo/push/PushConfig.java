// Stand-in for the vivo push SDK's PushConfig (not on Maven Central).
package com.vivo.push;

public class PushConfig {
    public static class Builder {
        /**
         * The choice is ignored here; the SDK keeps it in the config.
         */
        public Builder agreePrivacyStatement(boolean agree) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
