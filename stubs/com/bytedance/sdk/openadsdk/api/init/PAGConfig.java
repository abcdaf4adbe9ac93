// Stand-in for Pangle's PAGConfig: the app id and settings given to PAGSdk.init.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;

    private PAGConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * appIcon, setGDPRConsent and debugLog drop their values here, unlike Pangle's builder,
         * which keeps them.
         */
        public Builder appIcon(int resId) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
